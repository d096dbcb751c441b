/*
 * Adapts a MIDP Graphics to the game's Painter interface, adding sprite-sheet drawing with flips
 * and quarter turns through Nokia's DirectGraphics, manual anchor placement and translucent fills.
 * setGraphics must supply the current MIDP context before any drawing call, because every method
 * forwards to it. The width and height given at construction fix the area that resetClip restores.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class CanvasGraphics implements Painter {

    private javax.microedition.lcdui.Graphics graphics;
    private int width;
    private int height;

    public CanvasGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGraphics(javax.microedition.lcdui.Graphics g) {
        graphics = g;
    }

    /**
     * Draws the texWidth×texHeight region at (texX, texY) of a sheet. It clips to the destination
     * rectangle and draws the whole sheet offset so that region lands inside the clip. Transforms
     * 4-7 swap the clip's width and height, and flipped cases move the clip left or up by sx and
     * sy. Example, transform 0 with region (16, 0, 16, 16) at (100, 50): clip (100, 50, 16, 16),
     * sheet drawn at (84, 50).
     */
    public void drawRotated(Image sprite, int texX, int texY, int texWidth, int texHeight, int transform, int x, int y, int anchor) {
        int transX = 0;
        int transY = 0;
        int sx = 0;
        int sy = 0;
        int clipW = 0;
        int clipH = 0;

        switch(transform) {
        case 0: // '\0'
            transX = -texX;
            transY = -texY;
            clipW = texWidth;
            clipH = texHeight;
            break;

        case 1: // '\001'
            transX = -texX;
            transY = texY;
            clipW = texWidth;
            clipH = texHeight;
            sy = -texHeight;
            break;

        case 2: // '\002'
            transX = texX;
            transY = -texY;
            clipW = texWidth;
            clipH = texHeight;
            sx = -texWidth;
            break;

        case 3: // '\003'
            transX = texX;
            transY = texY;
            clipW = texWidth;
            clipH = texHeight;
            sx = -texWidth;
            sy = -texHeight;
            break;

        case 4: // '\004'
            transX = -texY;
            transY = -texX;
            clipW = texHeight;
            clipH = texWidth;
            break;

        case 5: // '\005'
            transX = texY;
            transY = -texX;
            clipW = texHeight;
            clipH = texWidth;
            sx = -texHeight;
            break;

        case 6: // '\006'
            transX = -texY;
            transY = texX;
            clipW = texHeight;
            clipH = texWidth;
            sy = -texWidth;
            break;

        case 7: // '\007'
            transX = texY;
            transY = texX;
            clipW = texHeight;
            clipH = texWidth;
            sx = -texHeight;
            sy = -texWidth;
            break;
        }
        // The clip is computed from x and y alone; anchor plays no part in it.
        graphics.setClip(x + sx, y + sy, clipW, clipH);
        // Transform 0 skips DirectGraphics and uses the plain MIDP drawImage.
        if(transform == 0) graphics.drawImage(sprite, x + transX, y + transY, anchor);
        else
        // map the transform to Nokia DirectGraphics flip/rotate flags
        switch(transform) {
        default:
            DirectUtils.getDirectGraphics(graphics).drawImage(sprite, x + transX, y + transY, anchor, 0);
            break;

        case 1: // '\001'
            DirectUtils.getDirectGraphics(graphics).drawImage(sprite, x + transX, y + transY, anchor, 16384);
            break;

        case 2: // '\002'
            DirectUtils.getDirectGraphics(graphics).drawImage(sprite, x + transX, y + transY, anchor, 8192);
            break;

        case 3: // '\003'
            DirectUtils.getDirectGraphics(graphics).drawImage(sprite, x + transX, y + transY, anchor, 180);
            break;

        case 4: // '\004'
            DirectUtils.getDirectGraphics(graphics).drawImage(sprite, x + transX, y + transY, anchor, 16474);
            break;

        case 5: // '\005'
            DirectUtils.getDirectGraphics(graphics).drawImage(sprite, x + transX, y + transY, anchor, 270);
            break;

        case 6: // '\006'
            DirectUtils.getDirectGraphics(graphics).drawImage(sprite, x + transX, y + transY, anchor, 90);
            break;

        case 7: // '\007'
            DirectUtils.getDirectGraphics(graphics).drawImage(sprite, x + transX, y + transY, anchor, 8282);
            break;
        }
        // Restores the full width×height clip, so any clip the caller had set before this call is
        // lost.
        resetClip();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setColor(int color) {
        graphics.setColor(color);
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }

    /**
     * Works out the top-left corner itself and then draws with anchor 0. Bit 8 subtracts the full
     * width, otherwise bit 1 subtracts half. Bit 32 subtracts the full height, otherwise bit 2
     * subtracts half. A 20×10 sprite at (100, 50) lands at (80, 40) with 8|32 and at (90, 45) with
     * 1|2.
     */
    public void drawImageAligned(Image sprite, int x, int y, int anchor) {
        int sx = x;
        int sy = y;
        if((anchor & 8) != 0) sx -= sprite.getWidth();
        else
        if((anchor & 1) != 0) sx -= sprite.getWidth() >> 1;
        if((anchor & 32) != 0) sy -= sprite.getHeight();
        else
        if((anchor & 2) != 0) sy -= sprite.getHeight() >> 1;
        graphics.drawImage(sprite, sx, sy, 0);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void drawString(String text, int x, int y, int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    // alpha is a percentage (0-100) scaled to the 0-255 alpha channel
    public void fillTranslucentRect(int x, int y, int width, int height, int color, int alpha) {
        // Values over 100 are clamped. At 50 percent the top byte is 50 * 255 / 100 = 127, OR'd
        // with the colour's low 24 bits, and every pixel gets that same value.
        int a = alpha > 100 ? 100 : alpha;
        // A new width×height int array is allocated on every call: 76800 ints for a full 320×240
        // fill.
        int buffer[] = new int[width * height];
        int i = 0;
        for(int l = buffer.length; i < l; i++) buffer[i] = a * 255 / 100 << 24 | color & 16777215;

        // The final true makes drawRGB blend using each pixel's alpha byte.
        graphics.drawRGB(buffer, 0, width, x, y, width, height, true);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void resetClip() {
        graphics.setClip(0, 0, width, height);
    }

    /**
     * Types pair up (0/4, 2/5, 1/6, 3/7) and each pair shares a size. Any unlisted type falls back
     * to 20.
     */
    public static int frameSizeFor(int type) {
        switch(type) {
        case 0: // '\0'
        case 4: // '\004'
        default:
            return 20;

        case 2: // '\002'
        case 5: // '\005'
            return 24;

        case 3: // '\003'
        case 7: // '\007'
            return 40;

        case 1: // '\001'
        case 6: // '\006'
            return 36;
        }
    }
}
