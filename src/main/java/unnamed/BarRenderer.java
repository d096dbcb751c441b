package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A .xmod model: frame i is the region (sx, sy, w, h) of one PNG. Shared by refCount like
 * SpriteSet.
 */
public final class BarRenderer {
    private Image image;
    private short[] frameX;
    private short[] frameY;
    private short[] frameW;
    private short[] frameH;

    private int refCount;

    private BarRenderer() {
    }

    /**
     * Draws frame at x, y with the transform's own anchor. The anchor argument places the frame's
     * box by hand (HCENTER alone is no legal image anchor): RIGHT moves it left by w, HCENTER by
     * w/2, BOTTOM up by h, VCENTER by h/2.
     */
    public final void drawFrame(Renderer renderer, Graphics g, int x, int y, int frame, int transform, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= frameW[frame];
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= frameW[frame] >> 1;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= frameH[frame];
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= frameH[frame] >> 1;
        }
        renderer.draw(g, image, frameX[frame], frameY[frame], frameW[frame], frameH[frame], transform, x, y, renderer.getAnchor(transform), 240, 320);
    }

    public final void draw(Renderer renderer, Graphics g, int x, int y, int frame, int anchor) {
        drawFrame(renderer, g, x, y, frame, 0, anchor);
    }

    /**
     * Data is freed only when the last holder releases; the PNG is dropped from the cache too.
     */
    public final void release() {
        refCount--;

        if (refCount > 0) {
            return;
        }

        refCount = 0;
        frameX = frameY = frameW = frameH = null;

        if (image != null) {
            ResourceCache.removeCachedValue(image);
            image = null;
        }

        ResourceCache.removeCachedValue(this);
    }

    /**
     * Returns the cached model with one more reference, or reads a new one with count 1. Any read
     * error gives null and nothing is cached.
     */
    public static BarRenderer load(String key) {
        DataInputStream in = null;

        try {
            BarRenderer model;

            if ((model = (BarRenderer) ResourceCache.lookup(key)) != null) {
                model.refCount++;
                return model;
            }

            in = ResourceCache.getInstance().openStream(key);

            // Layout, big-endian: one ignored byte, a length-prefixed PNG name, a frame count,
            // then sx, sy, w, h per frame.
            in.readByte();
            byte[] str = new byte[in.readUnsignedByte()];
            in.readFully(str);
            model = new BarRenderer();
            model.image = ResourceCache.getImage(new String(str, 0, str.length));

            int count = in.readShort();
            model.frameX = new short[count];
            model.frameY = new short[count];
            model.frameW = new short[count];
            model.frameH = new short[count];

            for (int i = 0; i < count; ++i) {
                model.frameX[i] = in.readShort();
                model.frameY[i] = in.readShort();
                model.frameW[i] = in.readShort();
                model.frameH[i] = in.readShort();
            }

            model.refCount++;
            ResourceCache.cacheValue(key, model);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
