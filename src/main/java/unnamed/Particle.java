package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * エフェクト用のコンポーネント
 */
final class Particle {
    //目標位置へ向かう速度の係数(1/1024単位)
    private static final int GRAVITY = 614;
    //粒子の縮小率(1/1024単位)
    private static final int FRICTION = 910;
    //粒子が向かう目標位置
    private static int targetX;
    private static int targetY;
    //画面の大きさ(ParticleLayer用)
    private static int screenWidth;
    private static int screenHeight;
    //粒子の座標
    private int posX;
    private int posY;
    //粒子の大きさ
    private int size;
    //x軸速度
    private int velX;
    //y軸速度
    private int velY;



    /**
     * Positions, speeds and size use 10 fractional bits, so 1024 is one pixel.
     */
    static final void setTarget(int x, int y) {
        targetX = x << 10;
        targetY = y << 10;
    }

    Particle() {
        // About 16383 pixels, outside any drawn area until setPosition runs.
        posX = 0xffffff;
        posY = 0xffffff;
        velX = 0;
        velY = 0;
        size = 0;
    }

    final void setPosition(int x, int y) {
        y <<= 10;
        x <<= 10;
        posX = x ;
        posY = y;
        int k = (targetX - posX) * GRAVITY >> 10;
        int l = (targetY - posY) * GRAVITY >> 10;
        // Speed is distance*614/1024/16 per step, so 100 px gives 3.75 px.
        velX = k << 6 >> 10;
        velY = l << 6 >> 10;
        size = 5120;
    }

    final void step() {
        posX += velX;
        posY += velY;
        // Size starts at 5 px and rounds to 0 after 14 steps.
        size = size * FRICTION >> 10;
    }


    final void draw(Graphics g, int clipWidth, int clipHeight) {
        int x, y, s;
        x = posX >> 10;
        y = posY >> 10;
        s = size >> 10;
        if (x<=0 || x>=clipWidth || y<=0 || y>=clipHeight) {

        } else if (s==0) {} else
            g.fillRect(x, y, s, s);
    }

    static final void setScreenSize(int w, int h) {
        screenWidth = w << 10;
        screenHeight = h << 10;
    }

    /**
     * Puts the particle where the constructor does, off the screen, so it is not alive.
     */
    final void reset() {
        posX = 0xffffff;
        posY = 0xffffff;
        size = 0;
    }

    final boolean isAlive() {
        return posX >= 0 && posX < screenWidth && posY >= 0 && posY < screenHeight;
    }

    final boolean isVisible() {
        return size >> 10 != 0;
    }

    /**
     * Starts at a random x on the top edge, falling 1 to 3 px per frame and drifting phase/4 px
     * sideways (the script's wind).
     */
    final void spawn(int phase) {
        posX = Util.randomIndex(screenWidth >> 10) << 10;
        posY = 0;
        velX = phase << 8;
        velY = 1024 + Util.randomIndex(2048);
        size = 1024 + Util.randomIndex(2048);
    }

    /**
     * Moves one step, then draws; the step can take the particle off the screen.
     */
    final void draw(Graphics g) {
        posX += velX;
        posY += velY;
        g.fillRect(posX >> 10, posY >> 10, size >> 10, size >> 10);
    }

}
