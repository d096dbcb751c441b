package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Paged text box. Supports an image/solid/sprite accent bar tracking page progress. */
public final class ScreenMetrics extends SceneNode implements Scene {
    // Text metrics.
    public static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Width of one CJK ideograph, used as a per-character width estimate.
     */
    public static final int CJK_WIDTH        = FONT.stringWidth("\u4e2d");
    public static final int LINE_HEIGHT      = FONT.getHeight();
    public static final int DOUBLE_LINE_HEIGHT = FONT.getHeight() << 1;

    // Layout constants: inset of a label or row, one CJK glyph wide; side inset of dialog text
    // (also its reveal speed in px per frame); padding of a text box that clears a title line above
    // and a prompt line below; top of the notice popup.
    public static final int margin           = CJK_WIDTH;
    public static final int SIDE_PADDING     = 10;
    public static final int PADDING          = LINE_HEIGHT + 12;
    public static final int screenWidth      = 240;

    // Wrapped-text state.
    private String[] lines;
    private int originX;
    private int originY;
    private int areaWidth;
    private int areaHeight;
    private int lineHeight;
    private int linesPerPage;
    private int pageCount;
    private int pageIndex;

    // Appearance.
    private Font  textFont;
    private int   textColor    = 0xFFFFFF;
    private byte  align;        // 1 = center, 8 = right, otherwise left
    private int   outlineColor;
    private int   shadowOffset; // 0 = outlined, 1 = plain, otherwise wave amplitude

    // Lifecycle
    private int     animTick;
    /** When set, {@code paint()} skips the text (the page bar is still drawn). */
    private boolean hidden      = false;

    // Right-side accent bar (drawn only when pageCount > 1)
    // aType selects the track's source: 0 = solid
    // colour ({@code aValue} is a {@link Long} RGB), 1 = image resource
    // name (loaded to an {@link Image}), 2 = {@link BarRenderer}
    // resource name, 3 = {@link SpriteSet} resource name ({@code aFrame} is its cell).
    // bType does the same for the page marker.
    private int aType;
    private Object aValue;
    private int aWidth; // track width (solid) / draw argument (bar, sprite)
    private int aFrame; // SpriteSet cell handle for aType=3
    private int bType;
    private Object bValue;
    private int bIndex; // draw argument for the marker (bar, sprite)
    private int bFrame; // SpriteSet cell handle for bType=3

    /**
     Configure layout and pagination. Wraps the text via
     {@link #wrapText(String, int, Font)} after splitting on
     explicit {@code \n}, recomputes page count, resets to page 0.
     */
    public final void layout(final String msg, final int x, final int y, final int maxWidth, final int maxHeight, final Font msgFont, final boolean msgPause) {
        this.originX = x;
        this.originY = y;
        this.areaWidth  = maxWidth;
        this.areaHeight = maxHeight;
        this.lineHeight = msgFont.getHeight();
        // maxHeight must be at least one font height. Otherwise this is 0 and the page-count
        // division below throws ArithmeticException. Example: 100 px at 16 px per line gives 6
        // lines per page.
        this.linesPerPage = maxHeight / msgFont.getHeight();
        this.textFont = msgFont;
        this.hidden = false;

        final int msgLen = msg.length();
        final Vector res = new Vector();

        int k, l, j = 0;
        String ch;
        // Splits on explicit newlines and keeps empty segments: "a\n\nb" gives "a", "", "b", and a
        // trailing newline adds a final "". An empty msg gives no lines and a page count of 0.
        for (k = 0, l = 0; k < msgLen; ) {
            ch = msg.substring(k, k + 1);
            if (ch.equals("\n")) {
                res.addElement(msg.substring(j, k));
                if (k == msgLen - 1) {
                    res.addElement("");
                }
                j = k + 1;
                k++;
            } else {
                if (++k >= msgLen ) {
                    res.addElement(msg.substring(j, k));
                }
            }
        }
        final Vector expanded = new Vector();
        final String[] rawLines = new String[res.size()];
        res.copyInto(rawLines);
        for (l = 0; l < rawLines.length; l++) {
            // Empty lines bypass wrapText, which returns no lines for empty text. This is how
            // blank lines survive as blank rows.
            if (rawLines[l].length() == 0) {
                expanded.addElement(rawLines[l]);
            } else {
                String[] wrapped = wrapText(rawLines[l], maxWidth, this.textFont);
                for (int m = 0; m < wrapped.length; m++ ) {
                    expanded.addElement(wrapped[m]);
                }
            }
        }
        this.lines = new String[expanded.size()];
        expanded.copyInto(this.lines);
        // Rounded-up division: 13 lines at 6 per page give 3 pages.
        this.pageCount = this.lines.length / this.linesPerPage;
        if (this.lines.length % this.linesPerPage != 0) {
            this.pageCount++;
        }
        this.pageIndex = 0;
    }

    /**
     Set alignment, colours and text effect.
     */
    public final void setStyle(final byte align, final int outline, final int color, final int shadow) {
        this.align = align;
        this.textColor = color;
        this.outlineColor = outline;
        this.shadowOffset = shadow;
    }

    public final void onPointer(final int key, final int action) {
        // Only action 1 is ignored here.
        if (action == 1) {
            return;
        }

        switch (key) {
            // Codes 4 and 5 and the characters '2' and '6' page back. Codes 3 and 6 and '4' and
            // '8' page forward. Both directions stop at the first and last page.
            case 4:   // previous page
            case 5:
            case '2':
            case '6':
                if (this.pageIndex > 0) {
                    this.pageIndex--;
                }
                break;

            case 3:   // next page
            case 6:
            case '4':
            case '8':
                if (this.pageIndex < this.pageCount - 1) {
                    this.pageIndex++;
                }
                break;
        }
    }

    /**
     Configure the right-side accent bar. Nothing happens unless both
     {@code first} and {@code third} are given. {@code aType} selects the
     track's source: 0 = solid color ({@code first} = RGB
     {@link Long}), 1 = image resource name, 2 = {@link BarRenderer}
     resource name, 3 = {@link SpriteSet} resource name; {@code second}
     is the width or draw argument. {@code bType}, {@code third} and
     {@code fourth} do the same for the page marker.
     */
    public final void setItems(final int aType, final Object first, final int second,
                           final int bType, final Object third, final int fourth) {
        // If either source is null the call is ignored and the previous bar settings remain.
        if (first != null && third != null) {
            this.aType = aType;
            this.aWidth = second;
            this.aValue = first;
            this.bType = bType;
            this.bValue = third;
            this.bIndex = fourth;

            switch (aType) {
                // Types 1 to 3 require String sources. Type 0 keeps the object as given, and paint
                // casts it to Long.
                case 1: this.aValue = ResourceCache.getImage((String) first); break;
                case 2: this.aValue = BarRenderer.load((String) first); break;
                case 3:
                    this.aValue = SpriteSet.load((String) first);
                    // For sprite tracks, second is both the index passed to firstCell and the draw
                    // argument stored in aWidth.
                    this.aFrame = ((SpriteSet) this.aValue).firstCell(second, 0);
                    break;
                default: break;
            }

            switch (bType) {
                case 1: this.bValue = ResourceCache.getImage((String) third); break;
                case 2: this.bValue = BarRenderer.load((String) third); break;
                case 3:
                    this.bValue = SpriteSet.load((String) third);
                    this.bFrame = ((SpriteSet) this.bValue).firstCell(fourth, 0);
                    break;
                default: break;
            }
        }
    }

    public final void paint(Graphics g) {
        // Text is drawn (and the frame counter advances) unless hidden;
        // the page bar is drawn either way.
        SpriteSet spriteSet;
        DefaultRenderer renderer;

        if (!this.hidden) {
            // Advances only while the text is visible.
            this.animTick++;

            // Draw text.
            if (this.lines != null) {
                g.setFont(this.textFont);
                int idx;
                int px;
                // The last page can be partial, so indices past the end are skipped.
                for (int i = 0; i < this.linesPerPage; i++) {
                    idx = this.linesPerPage * this.pageIndex + i;
                    if (idx >= this.lines.length) {
                        continue;
                    }
                    switch (this.align) {
                        // Centres the line in the area: width 200 with a 120-px line gives originX
                        // + 40.
                        case 1: px = this.originX + (this.areaWidth - this.textFont.stringWidth(this.lines[idx]) >> 1); break;
                        case 8: px = this.originX + this.areaWidth - this.textFont.stringWidth(this.lines[idx]); break;
                        default: px = this.originX; break;
                    }
                    String line = this.lines[idx];
                    int py = this.originY + this.lineHeight * i;
                    if (this.shadowOffset == 0) {
                        ScreenMetrics.drawText(g, line, px, py,
                                           this.textColor, this.outlineColor, 0);
                    } else if (this.shadowOffset == 1) {
                        drawPlain(g, line, px, py, this.textColor, 0);
                    } else {
                        // Wavy text: glyphs are shifted by -n, 0, n, 0 in turn.
                        int[] offsets = { -this.shadowOffset, 0, this.shadowOffset, 0 };
                        for (int c = 0; c < line.length(); c++) {
                            // Each glyph is placed at the width of the text before it, so the
                            // shifted glyphs keep normal spacing.
                            int width = this.textFont.substringWidth(line, 0, c);
                            drawPlain(g, line.substring(c, c + 1), px + width, py + offsets[c & 3], this.textColor, 0);
                        }
                    }
                }
            }
        }

        // Draw gutter progress bar at the right edge of the
        // panel when the message spans more than one page.
        if (this.pageCount > 1) {
            int barHeight = this.areaHeight;
            // The bar sits 3 px right of the text area.
            int barX = this.originX + this.areaWidth + 3;
            int barY = this.originY;
            int cellHeight;


            // The marker is drawn before the track, so the track art lies over it.
            switch (this.bType) {
                case 0: // solid color — filled cell for the current page
                    // Rounded-up cell height: 100 px over 3 pages gives 34. The track then grows
                    // to 102 so it holds exactly 3 cells.
                    if (barHeight % this.pageCount == 0) {
                        cellHeight = barHeight / this.pageCount;
                    } else {
                        cellHeight = barHeight / this.pageCount + 1;
                    }
                    // Round the track up to whole cells
                    if (barHeight % cellHeight != 0) {
                        barHeight = (barHeight / cellHeight + 1) * cellHeight;
                    }
                    if (barHeight / cellHeight < this.pageCount) {
                        // Rounding can leave fewer cells than pages: 10 px over 7 pages gives
                        // cells of 2, only 5 of them. In that case the track becomes 320 - 2 *
                        // originY plus one cell tall.
                        barHeight = (320 - (this.originY << 1)) + cellHeight;
                    }
                    g.setColor((int) ((Long) this.bValue).longValue());
                    // The filled cell uses the track width so it fits the outline.
                    g.fillRect(barX, barY + cellHeight * this.pageIndex, this.aWidth, cellHeight);
                    break;
                case 1: // image marker, stepped down the track per page
                    if (this.pageCount == 1) {
                        cellHeight = barHeight;
                    } else {
                        // Steps span pageCount - 1 so the last page lands at the track bottom. 100
                        // px over 5 pages gives 25-px steps, putting page 4 at barY + 100.
                        cellHeight = barHeight / (this.pageCount - 1);
                    }
                    g.drawImage((Image) this.bValue, barX, barY + cellHeight * this.pageIndex, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 2: // bar renderer marker, stepped down the track per page
                    if (this.pageCount == 1) {
                        cellHeight = barHeight;
                    } else {
                        cellHeight = barHeight / (this.pageCount - 1);
                    }
                    ((BarRenderer) this.bValue).draw(DefaultRenderer.getInstance(), g, barX, barY + cellHeight * this.pageIndex, this.bIndex, 1);
                    break;
                case 3: // sprite marker, stepped down the track per page
                    if (this.pageCount == 1) {
                        cellHeight = barHeight;
                    } else {
                        cellHeight = barHeight / (this.pageCount - 1);
                    }
                    spriteSet = (SpriteSet) this.bValue;
                    renderer = DefaultRenderer.getInstance();
                    spriteSet.draw(renderer, g, barX, barY + cellHeight * this.pageIndex, this.bIndex, this.bFrame, 0, false);
                    break;
                default:
                    break;
            }
            // Draw track
            switch (this.aType) {
                case 0:
                    // Outline of the track, sized from setItems()
                    g.setColor((int) ((Long) this.aValue).longValue());
                    // barHeight here is the rounded value only when the marker is solid; with
                    // other markers it is the raw area height. drawRect covers one pixel more than
                    // the given width and height.
                    g.drawRect(barX, barY, this.aWidth, barHeight);
                    break;
                case 1:
                    // Draw image at track top
                    g.drawImage((Image) this.aValue, barX, barY, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    // Draw bar renderer at track top
                    ((BarRenderer) this.aValue).draw(DefaultRenderer.getInstance(), g, barX, barY, this.aWidth, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    // Draw sprite cell at track top
                    ((SpriteSet) this.aValue).draw(DefaultRenderer.getInstance(), g, barX, barY, this.aWidth, this.aFrame, 0, false);
                    break;
                default:
                    // Take no actions
                    break;
            }
        }
    }

    /**
     Greedy word-wrap to a pixel width, breaking after the last space
     of a line when there is one.
     */
    public static String[] wrapText(final String text, final int maxWidth, final Font font) {
        // Empty text yields an empty array.
        int textLen = text.length();
        int charWidth;
        int charX;
        int charY;
        int lastSpace;
        charX = charY = lastSpace = 0;
        final Vector res = new Vector();

        int k;
        for (k = 0; k < textLen; k++) {
            int tmp = 0;
            boolean csrY = false;
            char ch = text.charAt(k);
            // The last character always closes the current line, whatever its width.
            if (k != textLen - 1) {
                if (ch == ' ') {
                    lastSpace = k;
                }
                // Width of the current line including this character.
                charWidth = font.substringWidth(text, charX, k - charX + 1);
                // A line breaks when its width reaches maxWidth, not only when it exceeds it.
                if (charWidth >= maxWidth) {
                    if (ch != ' ') {
                        // Prefer breaking just after the last space in this line; that space stays
                        // at the end of the line. With no space, break before this character.
                        if (lastSpace > charX) {
                            charY = lastSpace + 1;
                        } else {
                            charY = k;
                            tmp = 1;
                        }
                    } else {
                        // A space that overflows stays on the current line.
                        charY = k + 1;
                    }
                    csrY = true;
                }
            } else {
                charY = k + 1;
                csrY = true;
            }
            if (csrY) {
                String s = text.substring(charX, charY);
                if (tmp != 0) {
                    s = new StringBuffer().append(s).append("").toString();
                }
                res.addElement(s);
                charX = charY;
            }
        }
        String[] str = new String[res.size()];
        res.copyInto(str);
        return str;
    }

    public static void drawText(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
        // A negative outline colour turns the outline off.
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            // Eight copies offset by one pixel in every direction form a one-pixel outline under
            // the main text.
            g.drawString(text, x - 1, y - 1, anchor);
            g.drawString(text, x    , y - 1, anchor);
            g.drawString(text, x + 1, y - 1, anchor);
            g.drawString(text, x - 1, y    , anchor);
            g.drawString(text, x + 1, y    , anchor);
            g.drawString(text, x - 1, y + 1, anchor);
            g.drawString(text, x    , y + 1, anchor);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    private static void drawPlain(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }
}
