/*
 * Sprinkles random sparks over a 240 by 320 view from a fixed pool used as a ring. The pool holds
 * count * 8 particles, and the constructor ignores its arguments and starts with a count of 2, so
 * there are 16 particles and each is repositioned once every 8 paints. Each paint places count
 * pooled particles at random points in a spawn area, then steps every pooled particle and draws it
 * clipped to the view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SparkEmitter extends SceneNode implements Scene {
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

    public SparkEmitter(int count, int spread) {
        int width = 320;
        int height = 240;
        SparkEmitter emitter = this;
        emitter.viewHeight = height;
        emitter.viewWidth = width;
        // The spawn area is twice the view and centred: 480 wide with origin (240 - 480) / 2 =
        // -120, and 640 high with origin -160, so three quarters of its area lies outside the
        // view.
        emitter.spreadX = emitter.viewHeight + emitter.viewHeight;
        emitter.spreadY = emitter.viewWidth + emitter.viewWidth;
        emitter.originX = (emitter.viewHeight - emitter.spreadX) >> 1;
        emitter.originY = (emitter.viewWidth - emitter.spreadY) >> 1;

        // Hands Particle the view centre, (120, 160), through a static call.
        Particle.setTarget(height >> 1, width >> 1);

        emitter.color = 16777215;
        emitter.count = 2;

        int size = emitter.count << 3;
        Particle[] pool = new Particle[size];

        for (int index = 0; index < size; ++index) {
            pool[index] = new Particle();
        }

        emitter.cursor = 0;
        emitter.particles = pool;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setCount(int count) {
        // Counts of zero or less and the current count are ignored. E.g. going from 2 to 5 keeps
        // the 16 particles and adds 24 to reach 40, and the cursor restarts at 0 so wrapping stays
        // exact.
        if (count > 0 && count != this.count) {
            int newSize = count << 3;
            Particle[] resized = new Particle[newSize];
            int oldSize = this.particles.length;
            System.arraycopy(this.particles, 0, resized, 0, Math.min(newSize, oldSize));
            int added = newSize - oldSize;

            for (int index = 0; index < added; ++index) {
                resized[oldSize + index] = new Particle();
            }

            this.count = count;
            this.particles = null;
            this.particles = resized;
            this.cursor = 0;
        }
    }

    public final void paint(Graphics g) {
        int originX = this.originX;
        int originY = this.originY;
        int spreadX = this.spreadX;
        int spreadY = this.spreadY;
        SparkEmitter emitter = this;
        Particle[] pool = this.particles;

        for (int index = 0; index < emitter.count; ++index) {
            int x = originX + Util.randomIndex(spreadX);
            int y = originY + Util.randomIndex(spreadY);
            Particle particle = pool[emitter.cursor++];
            particle.setPosition(x, y);
        }

        // Wraps only on exact equality, which holds because the pool is count * 8 long and the
        // cursor moves from 0 in steps of count.
        if (emitter.cursor == pool.length) {
            emitter.cursor = 0;
        }

        g.setClip(0, 0, this.viewHeight, this.viewWidth);

        g.setColor(this.color);
        pool = this.particles;
        int length = pool.length;
        int clipWidth = this.viewHeight;
        int clipHeight = this.viewWidth;

        for (int index = 0; index < length; ++index) {
            pool[index].step();
            pool[index].draw(g, clipWidth, clipHeight);
        }
    }
}
