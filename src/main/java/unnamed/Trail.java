/*
 * A drifting dot kept in fixed point: update pulls its velocity toward a target point, moves it
 * and wraps it inside world bounds that setWorld sets for all trails, and drawIfVisible paints it
 * as a square.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Trail {
    private int posX;
    private int posY;
    private int velX;
    private int velY;
    private int damping;
    private int ySpread;
    private int dotSize;
    private static int worldWidth;
    private static int worldHeight;

    Trail(int x, int y) {
        // positions and velocities are fixed point with 10 fractional bits
        posX = x << 10;
        posY = y << 10;

        velX = 0;
        velY = 0;

        // weight is 3072 plus a random offset; e.g. 3072 gives dot size 1, ySpread 6144 and
        // damping 2^20 / 3072 = 341.
        int weight = 3072 + Util.randomIndex(6144);
        dotSize = weight / 3072;
        ySpread = (weight << 1);
        damping = 0x100000 / weight;
    }

    final void drawIfVisible(Graphics g, int offsetX, int offsetY, int width, int height) {
        offsetX = (posX >> 10) - offsetX;
        offsetY = (posY >> 10) - offsetY;

        // Positions at 0 on either axis are excluded; the dot is drawn only strictly inside the
        // area.
        if (offsetX > 0 && offsetX < width && offsetY > 0 && offsetY < height) {
            g.fillRect(offsetX, offsetY, dotSize, dotSize);
        }
    }

    final void update(int x, int y) {
        final int targetX = x << 10;
        final int targetY = y << 10;

        int forceX = (targetX - velX) * 3;
        int forceY = (targetY - velY) * 3 + ySpread;
        int accelX = (forceX * damping) >> 10;
        int accelY = (forceY * damping) >> 10;

        velX += accelX;
        velY += accelY;

        posX += velX;
        posY += velY;

        // Below 0 wraps up by the world size, and past it resets to 0.
        if (posX < 0) {
            posX += worldWidth;
        } else if (posX > worldWidth) {
            posX = 0;
        }

        if (posY < 0) {
            posY += worldHeight;
        } else if (posY > worldHeight) {
            posY = 0;
        }
    }

    static final void setWorld(int width, int height) {
        worldWidth = width << 10;
        worldHeight = height << 10;
    }
}
