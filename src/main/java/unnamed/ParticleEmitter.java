/*
 * Draws a field of particles, white unless setColor changes it, over a 240 by 320 area. Each paint
 * repositions count particles taken from a pool used as a ring, then steps and draws every
 * particle in the pool. The pool holds count * 16 particles and the cursor advances by count per
 * paint, so each particle is repositioned once every 16 paints. The constructor ignores both
 * arguments and starts with a count of 1, and setCount resizes the pool later.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleEmitter extends SceneNode implements Scene {
    private int viewHeight;
    private int viewWidth;
    private int originX;
    private int originY;
    private int spreadX;
    private int spreadY;
    private int count;
    private Particle[] particles;
    private int cursor;
    private int color;

    public ParticleEmitter(int count, int spread) {
        int width = 320;
        int height = 240;
        ParticleEmitter pem = this;
        pem.viewHeight = height;
        pem.viewWidth = width;
        // The spawn area is a quarter larger than the view and centred on it: 240 + 60 = 300 wide
        // with origin (240 - 300) / 2 = -30, and 320 + 80 = 400 high with origin -40.
        pem.spreadX = pem.viewHeight + (pem.viewHeight >> 2);
        pem.spreadY = pem.viewWidth + (pem.viewWidth >> 2);
        pem.originX = (pem.viewHeight - pem.spreadX) >> 1;
        pem.originY = (pem.viewWidth - pem.spreadY) >> 1;

        // Hands Particle the view centre, (120, 160), through a static call.
        Particle.setTarget(height >> 1, width >> 1);

        color = 0xFFFFFF;
        this.count = 1;

        int size = this.count << 4;
        Particle[] pool = new Particle[size];

        for (int index = 0; index < size; index++) {
            pool[index] = new Particle();
        }

        pem.cursor = 0;
        pem.particles = pool;
    }

    public final void setColor(int newColor) {
        color = newColor;
    }

    public final void setCount(int count) {
        // Non-positive or unchanged counts are ignored. Growing from 1 to 3 keeps the 16 existing
        // particles and adds 32. Shrinking keeps only the first count * 16, since added is then
        // negative and the loop does not run.
        if (count > 0 && count != this.count) {
            int newSize = count << 4;
            Particle[] particle = new Particle[newSize];
            int oldSize = this.particles.length;
            System.arraycopy(this.particles, 0, particle, 0, Math.min(newSize, oldSize));
            int added = newSize - oldSize;

            for (int index = 0; index < added; ++index) {
                particle[oldSize + index] = new Particle();
            }

            this.count = count;
            this.particles = null;
            this.particles = particle;
            this.cursor = 0;
        }
    }

    public final void paint(Graphics graphics) {
        int originX = this.originX;
        int originY = this.originY;
        int spreadX = this.spreadX;
        int spreadY = this.spreadY;
        ParticleEmitter emitter = this;
        Particle[] pool = this.particles;

        for (int index = 0; index < emitter.count; ++index) {
            int x = originX + Util.randomIndex(spreadX);
            int y = originY + Util.randomIndex(spreadY);
            Particle particle = pool[emitter.cursor++];
            particle.setPosition(x, y);
        }

        // The pool length is a multiple of count and setCount resets the cursor, so the cursor
        // lands exactly on the end and wraps here.
        if (emitter.cursor == pool.length) {
            emitter.cursor = 0;
        }

        graphics.setClip(0, 0, this.viewHeight, this.viewWidth);

        graphics.setColor(this.color);
        pool = this.particles;
        int length = pool.length;
        int clipWidth = this.viewHeight;
        int clipHeight = this.viewWidth;

        for (int index = 0; index < length; ++index) {
            pool[index].step();
            pool[index].draw(graphics, clipWidth, clipHeight);
        }
    }
}
