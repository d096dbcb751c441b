/*
 * Keeps a fixed pool of ten particles drawn in one color. Each paint first draws the particles
 * that are alive and visible. It then spawns up to count particles in slots that report not alive,
 * using the current phase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleLayer extends SceneNode implements Scene
{
    private int color;
    private int clipWidth;
    private int clipHeight;
    private Particle[] sprites;
    private int phase;
    private int count;
    
    /**
     * Only a real change of phase resets every particle; setting the current phase again leaves
     * them running.
     */
    public final void setPhase(final int n) 
    {
        if (phase == n) {
            return;
        }
        
        phase = n;
        for (final Particle sprite : sprites) 
            sprite.reset();
    }
    
    public final void setColor(final int color) 
    {
        this.color = color;
    }
    
    public final void setCount(final int count) 
    {
        this.count = count;
    }
    
    public ParticleLayer(final int clipWidth, final int clipHeight) 
    {
        super();
        // the requested size is ignored; the layer always covers the 240x320 screen
        this.clipWidth = 240;
        this.clipHeight = 320;
        Particle.setScreenSize(240, 320);
        color = 16777215;
        phase = 0;
        count = 1;
        final Particle[] sprites = new Particle[10];
        for (int i = 0; i < 10; ++i) 
            sprites[i] = new Particle();
        
        this.sprites = sprites;
    }
    
    public final void paint(final Graphics graphics) 
    {
        graphics.setClip(0, 0, clipWidth, clipHeight);
        graphics.setColor(color);
        // Drawing comes before spawning, so a particle spawned in this paint is first drawn on a
        // later one.
        for (final Particle sprite : sprites) 
        {
            if (sprite.isAlive() && sprite.isVisible()) 
                sprite.draw(graphics);
        }
        // Each pass takes the first particle that reports not alive, and the loop ends early as
        // soon as none does.
        for (int n = 0; n < count; ++n) 
        {
            Particle particle = null;
            for (final Particle candidate : sprites) 
            {
                if (!candidate.isAlive()) {
                    particle = candidate;
                    break;
                }
            }
            if (particle == null) {
                break;
            }
            particle.spawn(phase);
        }
    }
}
