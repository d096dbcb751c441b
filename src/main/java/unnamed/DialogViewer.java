/*
 * Shows a paged dialog panel along the bottom of a 320-wide, 240-high area, using the node's
 * Height, its dialog list of pages and an optional head animation. The constructor reads the
 * source, then init loads the frame sprites and calls advance to load page 1. From then on, paint
 * reveals the current block of wrapped lines a little at a time and draws the frame, head, title
 * and text. onPointer either finishes the reveal or calls advance, which moves to the next block
 * of lines or the next page and detaches the node after the last page. lines, lineIndex, pageIndex
 * and scrollY are the state shared by these methods.
 */
package unnamed;

public final class DialogViewer extends SceneNode implements Scene{
	/**
	 * gap is how far the edge tiles start from each corner, and spacing is the step between tiles;
	 * paint uses both to count the tiles.
	 */
	private static int gap = 23;
	private static int spacing = 8;
	private static int margin = 6;

	private int[] cornerIcons = new int[]{36, 37, 38, 39};
	private int[] edgeIcons = new int[]{8, 9, 10, 11};
	private int cornerSprite;
	private int edgeSprite;
	private SpriteSet sprites;
	private SpriteSet headImage;

	private String lines[];
	private int height;
	private DataNode dialog;
	private int visibleLines;

	private int pageIndex;
	private int lineIndex;

	private int headId;
	private int headFrame;
	private int headAlign;
	private String title;

	/**
	 * Reveal progress in pixels, counted across all visible lines. It starts at 20 for the first
	 * page, and advance resets it to 0 for every later block of lines.
	 */
	private int scrollY = 20;
	private long textColor;


	public DialogViewer(DataNode source) {
		textColor = 0xFFFFFFL;
		setUpdateStart(false);

		String aniPath = Numbers.asString(source.get("Animation"));
		if(aniPath != null && !aniPath.trim().equals("")) {
			headImage = SpriteSet.load(aniPath);
		}

		height = (int)Numbers.asNumber(source.get("Height")).longValue();
		dialog = (DataNode)source.get("dialog");
		// Lines that fit below the title row inside the margins: height 100, margin 6 and
		// LINE_HEIGHT 16 give (100-12-16)/16 = 4.
		visibleLines = (height - (margin << 1) - ScreenMetrics.LINE_HEIGHT) / ScreenMetrics.LINE_HEIGHT;
		init();
	}

	private void init() {
		sprites = SpriteSet.load("Menu.xani");
		cornerSprite = sprites.firstCell(cornerIcons[0], 0);
		edgeSprite = sprites.firstCell(edgeIcons[0], 0);

		advance();
	}

	/**
	 * Shows the next visibleLines lines of the current page, or loads the next page once the
	 * page's lines run out. Page data is read only when the page changes.
	 */
	private void advance() {
		boolean bChange = false;

		// On the first call, lines is null, so page 1 is loaded; page indices into dialog run from
		// 1 to size().
		if(lines == null) {
			pageIndex = 1;
			lineIndex = 0;
			bChange = true;
		} else {
			scrollY = 0;

			// With 10 wrapped lines and visibleLines 4, lineIndex goes 0, 4, 8, and then 12 moves
			// to the next page.
			lineIndex += visibleLines;
			if(lineIndex >= lines.length) {
				++pageIndex;
				// Going past the last page ends the dialog, and the node is detached without
				// loading anything else.
				if(pageIndex > dialog.size()) {
					detach();
					return;
				}

				lineIndex = 0;
				bChange = true;
			}
		}

		if(bChange) {
			DataNode page = (DataNode)dialog.get(pageIndex);
			if(headImage != null) {
				headId = (int)Numbers.asNumber(page.get("Head_id")).longValue();
				headFrame = headImage.firstCell(headId, 0);
				headAlign = (int)Numbers.asNumber(page.get("Head_align")).longValue();
			}

			title = Numbers.asString(page.get("name"));
			lines = ScreenMetrics.wrapText(Numbers.asString(page.get("content")), 320 - (ScreenMetrics.SIDE_PADDING << 1), ScreenMetrics.FONT);
		}
	}

	/**
	 * Gestures 1, 3 and 4 are ignored; every other gesture goes on to the key handling below.
	 */
	public final void onPointer(int code, final int gesture) {
		switch(gesture) {
		case 1:
		case 3:
		case 4:
			break;

		default:
			//a tap is handled like key code 53
			if(gesture == 2) {
				code = 53;
			}
			switch(code) {
			case 2:
			case 53:
				// scrolls is the scrollY value at which every visible line is fully revealed,
				// namely one full line width per visible line.
				int totalWidth = 320 - (ScreenMetrics.SIDE_PADDING << 1);
				int scrolls =  visibleLines * totalWidth;
				//first press reveals the whole page, the next one moves on
				if(scrollY < scrolls) {
					scrollY = scrolls;
				} else {
					advance();
				}
				break;
			default:
				break;
			}
		break;
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);

		Util.fillAlphaRect(g, 0, 240-height, 320, height, 0x141824, 70);

		int pendingDist = 0;
		// The number of edge tiles is rounded up, so the last tile reaches the corner. For
		// example, 320 minus two gaps of 23 is 274, and 274/8 is 34 remainder 2, so 35 tiles are
		// drawn.
		if(((320 - (gap << 1)) % spacing) == 0) {
			pendingDist = (320 - (gap << 1)) / spacing;
		} else {
			pendingDist = (320 - (gap << 1)) / spacing + 1;
		}
		for(int i = 0; i < pendingDist; ++i) {
			sprites.draw(DefaultRenderer.getInstance(), g, gap + i*spacing, 240-height, edgeIcons[0], edgeSprite, 0, false);
			sprites.draw(DefaultRenderer.getInstance(), g, gap + i*spacing, 240, edgeIcons[1], edgeSprite, 0, false);
		}
		if(((height - (gap << 1)) % spacing) == 0) {
			pendingDist = (height - (gap << 1)) / spacing;
		} else {
			pendingDist = (height - (gap << 1)) / spacing + 1;
		}
		for(int i = 0; i < pendingDist; ++i) {
			sprites.draw(DefaultRenderer.getInstance(), g, 0, 240-height + gap + i*spacing, edgeIcons[2], edgeSprite, 0, false);
			sprites.draw(DefaultRenderer.getInstance(), g, 320, 240-height + gap + i*spacing, edgeIcons[3], edgeSprite, 0, false);
		}
		sprites.draw(DefaultRenderer.getInstance(), g, 0, 240-height, cornerIcons[0], cornerSprite, 0, false);
		sprites.draw(DefaultRenderer.getInstance(), g, 320, 240-height, cornerIcons[1], cornerSprite, 0, false);
		sprites.draw(DefaultRenderer.getInstance(), g, 0, 240, cornerIcons[2], cornerSprite, 0, false);
		sprites.draw(DefaultRenderer.getInstance(), g, 320, 240, cornerIcons[3], cornerSprite, 0, false);

		// The head animation moves one cell per paint. With align 4 it sits at the left corner;
		// otherwise it is drawn at x 320 with the last draw flag set to true.
		if(headImage != null) {
			headFrame = headImage.nextCell(headId, headFrame);
			if(headAlign == 4) {
				headImage.draw(DefaultRenderer.getInstance(), g, 0, 240-height, headId, headFrame, 0, false);
			} else {
				headImage.draw(DefaultRenderer.getInstance(), g, 320, 240-height, headId, headFrame, 0, true);
			}
		}

		ScreenMetrics.drawText(g, title, ScreenMetrics.SIDE_PADDING, 240-height + (ScreenMetrics.LINE_HEIGHT>>1), textColor, 0);

		// Each frame reveals SIDE_PADDING more pixels; rollLine is the line currently being
		// revealed, and lines after it aren't drawn yet.
		scrollY += ScreenMetrics.SIDE_PADDING;
		int cellSize = 320 - (ScreenMetrics.SIDE_PADDING << 1);
		int rollLine = scrollY / cellSize;

		for(int i=0; i<visibleLines; i++) {
			if(i >= visibleLines || lineIndex + i >= lines.length ) {
				break;
			}

			if(i > rollLine) {
				break;
			}

			int left = ScreenMetrics.SIDE_PADDING;
			int top = 240-height + (ScreenMetrics.LINE_HEIGHT>>1) + (i+1)*ScreenMetrics.LINE_HEIGHT;

			//the line being revealed is clipped to the scrolled width
			if(rollLine == i && scrollY <= visibleLines * cellSize) {
				g.setClip(left, top, scrollY %cellSize , ScreenMetrics.LINE_HEIGHT);
			}

			// drawText returns a colour, which is kept in textColor, so a colour reached on one
			// line carries into the next line and the next frame.
			textColor = ScreenMetrics.drawText(g, lines[lineIndex + i], left, top, textColor, 0);
			// The full clip is restored after every line, so the partial clip applies only to the
			// line being revealed.
			g.setClip(0, 0, 320, 240);
		}
	}

	/**
	 * Clears the wrapped lines and releases both sprite sets before reset.
	 */
	public final void dispose() {
		if(lines != null) {
			for(int i=0; i<lines.length; i++) {
				lines[i] = null;
			}

			lines = null;
		}

		if(sprites != null) {
			sprites.release();
			sprites = null;
		}

		if(headImage != null) {
			headImage.release();
			headImage = null;
		}

		reset();
	}
}
