package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene effect 2: a field of falling dots (Trail) that wrap around the area. They move as they
 * are painted, since overlays are painted but not updated.
 */
public final class ParticleField extends SceneNode implements Scene {
    private int width;
    private int height;
    private int color = 16777215;
    private Trail[] trails = new Trail[0];

    public ParticleField(int width, int height) {
        this.width = width;
        this.height = height;
        Trail.setWorld(width, height);
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setParticleCount(int count) {
        trails = new Trail[count];
        for (int i = 0; i < count; i++) {
            trails[i] = new Trail(Util.randomIndex(width), Util.randomIndex(height));
        }
    }

    public final void paint(Graphics g) {
        g.setColor(color);
        for (int i = 0; i < trails.length; i++) {
            trails[i].update(0, 0);
            trails[i].drawIfVisible(g, 0, 0, width, height);
        }
        super.paint(g);
    }
}
