package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Painter backed by a MIDP Graphics instance.
 * Transformed images are drawn through Nokia's DirectGraphics.
 * @see unnamed.Painter
 **/
public final class GraphicsCanvas implements Painter {
	/**
	 * The Graphics instance all drawing goes to
	 **/
	private Graphics device;

	/**
	 * Width used when resetting the clip
	 **/
	private int clipWidth;
	/**
	 * Height used when resetting the clip
	 **/
	private int clipHeight;

	/**
	 * Stores the display size used for resetting the clip
	 * @param _x The width of the display
	 * @param _y The height of the display
	 **/
	public GraphicsCanvas(int _x, int _y) {
		this.clipWidth = _x;
		this.clipHeight = _y;
	}

	/**
	 * Sets the Graphics instance to draw on
	 * @param graphics The native Graphics handle
	 **/
	public final void setGraphics(Graphics graphics) {
		this.device = graphics;
	}

	/**
	 * Draws a region of an image with one of eight transforms,
	 * clipped to the size of the region
	 **/
	public final void drawRotated(Image image, int destX, int destY, int width, int height, int flip, int anchorX, int anchorY, int anchor) {
		// Offset the anchor point by the offset x/y
        int transX = 0;
        int transY = 0;
        int xPos = 0;
        int yPos = 0;
        int clipX = 0;
        int clipY = 0;
		// This is where transformations to the clipping rectangle are defined
		switch(flip) {
            default:
                break;
			// Transforms 0 to 3 keep the region's orientation. Transforms 4 to 7 rotate it, so the
			// clip takes height as its width and width as its height.
			case 0:
				xPos = -destX;
				yPos = -destY;
				clipX = width;
				clipY = height;
				break;
			// When an axis is mirrored, the clip extends back from the anchor by the region size
			// and the image offset changes sign. Example: transform 1 with height 16 clips from
			// anchorY - 16 to anchorY.
			case 1:
				xPos = -destX;
				yPos = destY;
				clipX = width;
				clipY = height;
				transY = -height;
				break;
			case 2:
				xPos = destX;
				yPos = -destY;
				clipX = width;
				clipY = height;
				transX = -width;
				break;
			case 3:
				xPos = destX;
				yPos = destY;
				clipX = width;
				clipY = height;
				transX = -width;
				transY = -height;
				break;
			case 4:
				xPos = -destY;
				yPos = -destX;
				clipX = height;
				clipY = width;
				break;
			case 5:
				xPos = destY;
				yPos = -destX;
				clipX = height;
				clipY = width;
				transX = -height;
				break;
			case 6:
				xPos = -destY;
				yPos = destX;
				clipX = height;
				clipY = width;
				transY = -width;
				break;
			case 7:
				xPos = destY;
				yPos = destX;
				clipX = height;
				clipY = width;
				transX = -height;
				transY = -width;
				break;
		}
		device.setClip(anchorX + transX, anchorY + transY, clipX, clipY);
		// Transform 0 needs no flags, so it uses the plain Graphics call. Every other transform
		// goes through DirectGraphics.
		if (flip == 0)
		device.drawImage(image, anchorX + xPos, anchorY + yPos, anchor);
		else {
			int num = 0;
			// DirectGraphics flip and rotation flags for each transform
			switch (flip) {
				case 0:
					num = 0;
					break;
				case 1:
					num = 16384;
					break;
				case 2:
					num = 8192;
					break;
				case 3:
					num = 180;
					break;
				case 4:
					num = 16474;
					break;
				case 5:
					num = 270;
					break;
				case 6:
					num = 90;
					break;
				case 7:
					num = 8282;
					break;
				default:
					num = 0;
			}
			DirectUtils.getDirectGraphics(this.device).drawImage(image, anchorX + xPos, anchorY + yPos, anchor, num);
		}
		// Restores the full-display clip so later drawing is not cut to this region.
		resetClip();
	}

	/**
	 * Returns the width of the display
	 */
	public final int getWidth() {
		return clipWidth;
	}
	/**
	 * Returns the height of the display
	 */
	public final int getHeight() {
		return clipHeight;
	}
	/**
	 * Sets the current drawing color
	 */
	public final void setColor(int rgb) {
		device.setColor(rgb);
	}
	/**
	 * Set the current font.
	 */
	public final void setFont(Font font) {
		device.setFont(font);
	}

	/**
	 * Draws the image after moving it by the horizontal and vertical part of the anchor
	 */
	public final void drawImageAligned(Image image, int x, int y, int anchor) {
		int drawX = x;
		int drawY = y;
		// Bits are the MIDP Graphics anchors: RIGHT (8) wins over HCENTER (1), and BOTTOM (32)
		// over VCENTER (2). Example: a 40-pixel-wide image anchored RIGHT at x 100 is drawn from x
		// 60.
		if ((anchor & 0x8) != 0) 
			drawX = x - image.getWidth();
		else if ((anchor & 0x1) != 0) 
			drawX = x - (image.getWidth() >> 1);
		if ((anchor & 0x20) != 0) 
			drawY = y - image.getHeight();
		else if ((anchor & 0x2) != 0) 
			drawY = y - (image.getHeight() >> 1);
		// The position is already adjusted, so the image is drawn with anchor 0, top left.
		device.drawImage(image, drawX, drawY, 0);
	}
	
	/**
	 * Pass-on to Graphics
	 **/
	public final void drawRect(int x, int y, int width, int height) {
		device.drawRect(x, y, width, height);
	}

	/**
	 * Pass-on to Graphics
	 **/
	public final void fillRect(int x, int y, int width, int height) {
		device.fillRect(x, y, width, height);
	}

	/**
	 * Pass-on to Graphics
	 **/
	public final void drawString(String string, int x, int y, int anchor) {
		device.drawString(string, x, y, anchor);
	}

	/**
	 * Pass-on to Graphics
	 **/
	public final void drawLine(int x1, int y1, int x2, int y2) {
		device.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Pass-on to Graphics
	 **/
	public final void setClip(int x, int y, int width, int height) {
		device.setClip(x, y, width, height);
	}
	/**
	 * Fades the whole 208x208 screen to black by the given percentage
	 **/
	public final void fillTranslucentRect(int x, int y, int width, int height, int color, int percent) {
		int alpha = percent > 100 ? 100 : percent;
		// Alpha goes in the top byte over RGB 0. Example: 50 percent gives 50 * 255 / 100 = 127,
		// which is 0x7F000000. Anything over 100 percent is capped at 255.
		int alphaColor = 0x0 | alpha * 255 / 100 << 24;
		// A new 208 * 208 = 43,264-entry buffer is filled on every call.
		int[] pixData = new int[208 * 208];
		int p = 0;
		int l = pixData.length;
		while(p < l) {
			pixData[p] = alphaColor;
			p++;
		}
		device.drawRGB(pixData, 0, 208, 0, 0, 208, 208, true);
	}

	/**
	 * Pass-on to Graphics
	 **/
	public final void fillArc(int x, int y, int width, int height, int startangle, int arcangle) {
		device.fillArc(x, y, width, height, startangle, arcangle);
	}
	/**
	 * Resets the clip to the whole display
	 **/
	public final void resetClip() {
		// Uses the size passed to the constructor. setGraphics must have been called before any
		// drawing.
		device.setClip(0, 0, clipWidth, clipHeight);
	}

	/**
	 * Returns the Graphics anchor that goes with the given transform index
	 **/
	public static int frameSizeFor(int gameboard) {
		// Transform indices map in pairs (0/4, 1/6, 2/5, 3/7) to 20, 36, 24 and 40. Any other
		// index gives 20.
		switch(gameboard) {
		case 0:
		case 4:
			return 20;
		case 1:
		case 6:
			return 36;
		case 2:
		case 5:
			return 24;
		case 3:
		case 7:
			return 40;
		default:
			return 20;
		}
	}
}
