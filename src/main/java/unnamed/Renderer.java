package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a region of an image with one of the eight MIDP transforms (Sprite.TRANS_* numbers) and
 * resets the clip to clipW x clipH afterwards.
 */
public interface Renderer {
    void draw(Graphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor, int clipW, int clipH);

    /**
     * Returns the anchor that goes with a transform.
     */
    int getAnchor(int transform);
}
