package unnamed;

public final class DialogViewer extends BaseScreen implements TouchListener{
	private static int gap = 23;
	private static int spacing = 8;
	private static int margin = 6;

	private int[] cornerIcons = new int[]{36, 37, 38, 39};
	private int[] edgeIcons = new int[]{8, 9, 10, 11};
	private int cornerSprite;
	private int edgeSprite;
	private SpriteAnimation sprites;
	private SpriteAnimation headImage;

	private String lines[];
	private int height;
	private XmlNode dialog;
	private int visibleLines;

	private int pageIndex;
	private int lineIndex;

	private int headId;
	private int headFrame;
	private int headAlign;
	private String title;

	private int scrollY = 20;
	private long textColor;


	public DialogViewer(XmlNode source) {
		textColor = 0xFFFFFFL;
		setFlag(false);

		String aniPath = Values.getString(source.child("Animation"));
		if(aniPath != null && !aniPath.trim().equals("")) {
			headImage = SpriteAnimation.load(aniPath);
		}

		height = (int)Values.getLong(source.child("Height")).longValue();
		dialog = (XmlNode)source.child("dialog");
		// Lines that fit below the title row inside the margins: height 100, margin 6 and
		// lineHeight 16 give (100-12-16)/16 = 4.
		visibleLines = (height - (margin << 1) - TextRenderer.lineHeight) / TextRenderer.lineHeight;
		init();
	}

	private void init() {
		sprites = SpriteAnimation.load("Menu.xani");
		cornerSprite = sprites.findFrame(cornerIcons[0], 0);
		edgeSprite = sprites.findFrame(edgeIcons[0], 0);

		advance();
	}

	private void advance() {
		boolean bChange = false;

		// On the first call, lines is null, so page 1 is loaded; page indices into dialog run from
		// 1 to childCount().
		if(lines == null) {
			pageIndex = 1;
			lineIndex = 0;
			bChange = true;
		} else {
			// Resetting scrollY starts the reveal animation over for the next screenful.
			scrollY = 0;

			// Each call moves one screenful ahead; once past the last line it goes to the next
			// page, and it closes after the last page.
			lineIndex += visibleLines;
			if(lineIndex >= lines.length) {
				++pageIndex;
				if(pageIndex > dialog.childCount()) {
					close();
					return;
				}

				lineIndex = 0;
				bChange = true;
			}
		}

		if(bChange) {
			XmlNode page = (XmlNode)dialog.child(pageIndex);
			if(headImage != null) {
				headId = (int)Values.getLong(page.child("Head_id")).longValue();
				headFrame = headImage.findFrame(headId, 0);
				headAlign = (int)Values.getLong(page.child("Head_align")).longValue();
			}

			title = Values.getString(page.child("name"));
			lines = TextRenderer.wrap(Values.getString(page.child("content")), 320 - (TextRenderer.textPadding << 1));
		}
	}

	public final void handleTouch(int code, final int gesture) {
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
				int totalWidth = 320 - (TextRenderer.textPadding << 1);
				// scrollY counts revealed pixels across all visible lines together, so a full
				// screen equals visibleLines times the line width.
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

		g.fillRect(0, 240-height, 320, height, 0x141824, 70);

		int pendingDist = 0;
		if(((320 - (gap << 1)) % spacing) == 0) {
			pendingDist = (320 - (gap << 1)) / spacing;
		} else {
			pendingDist = (320 - (gap << 1)) / spacing + 1;
		}
		for(int i = 0; i < pendingDist; ++i) {
			sprites.draw(g, gap + i*spacing, 240-height, edgeIcons[0], edgeSprite, 0, false);
			sprites.draw(g, gap + i*spacing, 240, edgeIcons[1], edgeSprite, 0, false);
		}
		if(((height - (gap << 1)) % spacing) == 0) {
			pendingDist = (height - (gap << 1)) / spacing;
		} else {
			pendingDist = (height - (gap << 1)) / spacing + 1;
		}
		for(int i = 0; i < pendingDist; ++i) {
			sprites.draw(g, 0, 240-height + gap + i*spacing, edgeIcons[2], edgeSprite, 0, false);
			sprites.draw(g, 320, 240-height + gap + i*spacing, edgeIcons[3], edgeSprite, 0, false);
		}
		sprites.draw(g, 0, 240-height, cornerIcons[0], cornerSprite, 0, false);
		sprites.draw(g, 320, 240-height, cornerIcons[1], cornerSprite, 0, false);
		sprites.draw(g, 0, 240, cornerIcons[2], cornerSprite, 0, false);
		sprites.draw(g, 320, 240, cornerIcons[3], cornerSprite, 0, false);

		if(headImage != null) {
			headFrame = headImage.advanceFrame(headId, headFrame);
			// Head_align 4 puts the portrait at the left corner; any other value draws it mirrored
			// at the right edge.
			if(headAlign == 4) {
				headImage.draw(g, 0, 240-height, headId, headFrame, 0, false);
			} else {
				headImage.draw(g, 320, 240-height, headId, headFrame, 0, true);
			}
		}

		TextRenderer.drawText(g, title, TextRenderer.textPadding, 240-height + (TextRenderer.lineHeight>>1), textColor, 0);

		// Each frame reveals textPadding more pixels; rollLine is the line currently being
		// revealed, and lines after it aren't drawn yet.
		scrollY += TextRenderer.textPadding;
		int cellSize = 320 - (TextRenderer.textPadding << 1);
		int rollLine = scrollY / cellSize;

		for(int i=0; i<visibleLines; i++) {
			if(i >= visibleLines || lineIndex + i >= lines.length ) {
				break;
			}

			if(i > rollLine) {
				break;
			}

			int left = TextRenderer.textPadding;
			int top = 240-height + (TextRenderer.lineHeight>>1) + (i+1)*TextRenderer.lineHeight;

			//the line being revealed is clipped to the scrolled width
			if(rollLine == i && scrollY <= visibleLines * cellSize) {
				// Only the line being revealed is clipped, to scrollY % cellSize pixels; lines
				// above it are drawn in full.
				g.setClip(left, top, scrollY %cellSize , TextRenderer.lineHeight);
			}

			// textColor carries over between lines and frames because drawText returns the colour
			// left in effect.
			textColor = TextRenderer.drawText(g, lines[lineIndex + i], left, top, textColor, 0);
			g.resetClip();
		}
	}

	public final void release() {
		if(lines != null) {
			for(int i=0; i<lines.length; i++) {
				lines[i] = null;
			}

			lines = null;
		}

		if(sprites != null) {
			sprites.dispose();
			sprites = null;
		}

		if(headImage != null) {
			headImage.dispose();
			headImage = null;
		}

		destroy();
	}
}
