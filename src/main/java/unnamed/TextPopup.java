/*
 * Shows a framed text popup that either closes by itself after a countdown or waits for the user
 * to pick the left or right label. Constructors wrap the text and call init, and setText can
 * replace the text and timer later. paint decrements the countdown every frame and detaches at
 * zero. In mode 0 it slides the box in from posX 168 toward left, while any other mode skips the
 * box and blinks the text. onPointer turns a tap into label 0 or 1, using the posX and boxHeight
 * computed by paint, and reports the choice through notify.
 */
package unnamed;

public final class TextPopup extends SceneNode implements Scene{
	private static int gap = 23;
	private static int spacing = 8;
	private static int margin = 5;

	private int[] cornerIcons = new int[]{36, 37, 38, 39};
	private int[] edgeIcons = new int[]{8, 9, 10, 11};

	private int cornerSprite;
	private int edgeSprite;
	private SpriteSet sprites;

	private String lines[];
	private int textColor;

	private int left;
	private int top;

	private int posX;
	private int boxHeight;

	private int countdown;    //倒数计数器
	private int mode; //闪烁模式

	private String leftLabel = null;
	private String rightLabel = null;


	public TextPopup(int x, int y, String text, int duration, int color) {
		left = x;
		top = y;
		textColor = color;
		// The wrap width leaves x on both sides and four margins. For example, x 10 gives 320 - 20
		// - 20 = 280.
		lines = ScreenMetrics.wrapText(text, 320 - (x << 1) - (margin << 2), ScreenMetrics.FONT);
		mode = duration;

		// duration becomes the blink mode, and the timed popup lasts 30 paint calls.
		countdown = 30;
		init();
	}

	public TextPopup(int x, int y, String text, String label_left, String label_right, int color) {
		left = x;
		top = y;
		leftLabel = label_left;
		rightLabel = label_right;
		textColor = color;
		lines = ScreenMetrics.wrapText(text, 320 - (x << 1) - (margin << 2), ScreenMetrics.FONT);

		countdown = 0; //show until user click
		init();
	}

	public final void setText(String text, long displayTime) {
		lines = ScreenMetrics.wrapText(text, 320 - (left << 1) - (margin << 2), ScreenMetrics.FONT);
		// One countdown step is used per 80 units of displayTime, so 2000 gives 25 paint calls. A
		// value under 80 gives 0, which drops to -1 on the first paint and never meets the zero
		// test.
		countdown = (int) (displayTime / 80);
	}

	private void init() {
		sprites = SpriteSet.load("Menu.xani");
		cornerSprite = sprites.firstCell(cornerIcons[0], 0);
		edgeSprite = sprites.firstCell(edgeIcons[0], 0);
		// posX is the starting left edge of the slide-in; paint moves it 20 pixels per frame until
		// it reaches left.
		posX = 168;
	}

	public final void onPointer(int code, final int gesture) {
		switch(gesture) {
			case 1:
			case 3:
			case 4:
				break;

			default:
				// A popup without labels closes on any gesture that isn't ignored.
				if(leftLabel == null && rightLabel == null) {
					detach();
					break;
				}
				if(gesture == 2) { //hit test of the label row, 0: left label 1: right label
					// Tap coordinates arrive packed, with x in the high 16 bits and y in the low
					// 16.
					int x = (code >> 16) & 0xffff;
					int y = code & 0xffff;
					// Hits count only in the bottom two line heights of the box. With posX 10, the
					// left zone is x 10 to 60 and the right zone is x 261 to 310.
					if(y > top + boxHeight - (ScreenMetrics.LINE_HEIGHT << 1) && y <= top + boxHeight) {
						if(x <= posX + 50 && x >= posX) {
							code = 0;
						} else if(x > 320 - posX - 50 && x <= 320 - posX) {
							code = 1;
						}
					}
				}

				switch(code) {
					case 0:
						if(leftLabel != null) {
							// A selection is reported only if that label exists; the popup then
							// detaches.
							notify(1, this, new Integer(code));
							detach();
						}
					break;
					case 1:
						if(rightLabel != null) {
							notify(1, this, new Integer(code));
							detach();
						}
					break;
					default:
					break;
				}
				break;
		}
	}

	public final void paint(Graphics g) {
		// A countdown that starts at 0 becomes -1 here, so label popups stay open until a label is
		// picked.
		countdown--;
		if(countdown == 0) {
			detach();
			return;
		}

		super.paint(g);

		// posX and boxHeight change only in this branch, so in other modes the tap test keeps posX
		// 168 and boxHeight 0.
		if(mode == 0) {
			if(posX - 20 < left) {
				posX = left;
			} else {
				posX -= 20;
			}

			// There is one row per text line plus one extra, and a double line is added when a
			// label row is needed.
			boxHeight = (lines.length + 1) * ScreenMetrics.LINE_HEIGHT;
			if(leftLabel != null || rightLabel != null) {
				boxHeight += ScreenMetrics.DOUBLE_LINE_HEIGHT;
			}

			Util.fillAlphaRect(g, posX, top, 320 - (posX << 1), boxHeight, 0x141824, 80);

			int pendingDist = 0;
			if(((320 - (posX << 1) - (gap << 1)) % spacing) == 0) {
				pendingDist = (320 - (posX << 1) - (gap << 1)) / spacing;
			} else {
				pendingDist = (320 - (posX << 1) - (gap << 1)) / spacing + 1;
			}
			for(int i = 0; i < pendingDist; ++i) {
				sprites.draw(DefaultRenderer.getInstance(), g, gap + i*spacing + posX, top, edgeIcons[0], edgeSprite, 0, false);
				sprites.draw(DefaultRenderer.getInstance(), g, gap + i*spacing + posX, top + boxHeight, edgeIcons[1], edgeSprite, 0, false);
			}
			if(((boxHeight - (gap << 1)) % spacing) == 0) {
				pendingDist = (boxHeight - (gap << 1)) / spacing;
			} else {
				pendingDist = (boxHeight - (gap << 1)) / spacing + 1;
			}
			for(int j = 0; j < pendingDist; ++j) {
				sprites.draw(DefaultRenderer.getInstance(), g, posX, top + gap + j*spacing, edgeIcons[2], edgeSprite, 0, false);
				sprites.draw(DefaultRenderer.getInstance(), g, 320 - posX, top + gap + j*spacing, edgeIcons[3], edgeSprite, 0, false);
			}
			sprites.draw(DefaultRenderer.getInstance(), g, posX, top, cornerIcons[0], cornerSprite, 0, false);
			sprites.draw(DefaultRenderer.getInstance(), g, 320 - posX, top, cornerIcons[1], cornerSprite, 0, false);
			sprites.draw(DefaultRenderer.getInstance(), g, posX, top + boxHeight, cornerIcons[2], cornerSprite, 0, false);
			sprites.draw(DefaultRenderer.getInstance(), g, 320 - posX, top + boxHeight, cornerIcons[3], cornerSprite, 0, false);
		}

		// With mode 0 the text appears once the slide-in ends; otherwise it blinks, hidden on
		// frames where getFrameCount() % mode == 1.
		if(((mode == 0 && posX == left) || (mode != 0 && ((GameCore.getFrameCount() % mode) != 1)))) {
			long color = textColor;
			// A single line is drawn at x 160 with anchor 1. Several lines start 8 pixels in from
			// left, and each line carries the returned colour into the next.
			if(lines.length == 1) {
				ScreenMetrics.drawText(g, lines[0], 320>>1, top + (ScreenMetrics.LINE_HEIGHT>>1), color, 1);
			} else {
				for(int i=0; i<lines.length; i++) {
					color = ScreenMetrics.drawText(g, lines[i], left + 8, top + (i*ScreenMetrics.LINE_HEIGHT) + (ScreenMetrics.LINE_HEIGHT>>1), color, 0);
				}
			}

			g.setColor(textColor);
			if(leftLabel != null) {
				g.drawString(leftLabel, left + 8, top + boxHeight - ScreenMetrics.LINE_HEIGHT - margin, 0);
			}

			if(rightLabel != null) {
				// The right label ends 8 pixels short of the box's right side at 320 - left.
				int right = ScreenMetrics.FONT.stringWidth(rightLabel) + 8;
				g.drawString(rightLabel, 320 - left - right, top + boxHeight - ScreenMetrics.LINE_HEIGHT - margin, 0);
			}
		}
	}


	public final void dispose() {
		reset();
	}
}
