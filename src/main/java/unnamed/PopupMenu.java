package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * PopupMenu: animated auto-dismiss text popup or prompt, with decorative
 * corner/edge tiles from {@code Menu.xani}.
 */
public final class PopupMenu extends SceneNode implements Scene {
    // Decorative tile constants.
    private static int BORDER_INSET    = 23; // edge tiles start this far from each corner
    private static int TILE_SIZE       = 8;  // edge tile step (px)
    private static int PADDING         = 5;  // text/panel margin

    // Sprite-cell indices of the decorative corner and edge tiles.
    private int[] cornerFrames = { 36, 37, 38, 39 };
    private int[] edgeFrames   = {  8,  9, 10, 11 };

    // Live frame indices into {@code animation} (computed from cornerFrames/edgeFrames).
    private int cornerCell;
    private int edgeCell;

    private SpriteSet animation;
    private String[]  lines;
    private int textColor;
    private int outlineColor;

    // Layout state.
    private int margin;       // horizontal inset
    private int top;          // top edge y-pixel
    private int panelX;       // current (animated) left edge; eases toward margin
    private int panelHeight;  // computed from line count at draw time
    private int timer;        // counts down frames; reaching 0 dismisses the popup
    private int mode;         // 0 = slide; otherwise flash period in frames

    // Interactive prompt
    private String yesLabel = null;
    private String noLabel = null;

    /**
     * Modeless message popup. With {@code framesPerBeat} of 0 the decorative
     * panel slides in; otherwise the text flashes with that period.
     * Dismisses itself after 30 frames.
     */
    public PopupMenu(int margin, int top,
                     String  message,
                     int framesPerBeat,
                     int textColor,
                     int outlineColor) {
        this.margin = margin;
        this.top = top;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        // Wrap width leaves the margin on both sides of the 240-px screen, plus two paddings per
        // side. A margin of 10 gives 240 - 20 - 20 = 200 px.
        this.lines = ScreenMetrics.wrapText(message, 240 - (margin << 1) - (PADDING << 2), ScreenMetrics.FONT);
        this.mode = framesPerBeat;
        // paint decrements before it tests, so 30 gives 29 drawn frames and the popup detaches on
        // the 30th paint.
        this.timer = 30;
        this.init();
    }

    /**
     * Interactive prompt with two labels. Pressing an active button notifies
     * with event 1 and the {@link Integer} key as payload, then dismisses.
     * Doesn't auto-dismiss — the user must choose.
     */
    public PopupMenu(int margin, int top,
                     String  prompt,
                     String  yesLabel,
                     String  noLabel,
                     int textColor,
                     int outlineColor) {
        this.margin = margin;
        this.top = top;
        this.yesLabel = yesLabel;
        this.noLabel = noLabel;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.lines = ScreenMetrics.wrapText(prompt, 240 - (margin << 1) - (PADDING << 2), ScreenMetrics.FONT);
        // A timer of 0 goes negative on the first paint, so the == 0 test never fires and the
        // prompt stays until a key answers it.
        this.timer = 0;
        this.init();
    }

    public final void setText(String text, long durationMs) {
        this.lines = ScreenMetrics.wrapText(text, 240 - (this.margin << 1) - (PADDING << 2), ScreenMetrics.FONT);
        // Converts milliseconds to frames at 80 ms per frame, so 2000 ms gives 25. Anything under
        // 80 ms gives 0, which disables auto-dismiss the same way as for prompts.
        this.timer = (int) (durationMs / 80L);
    }

    private void init() {
        this.animation = SpriteSet.load("Menu.xani");
        this.cornerCell = this.animation.firstCell(this.cornerFrames[0], 0);
        this.edgeCell   = this.animation.firstCell(this.edgeFrames[0], 0);
        // The panel starts at 128 and moves 20 px per frame. With margin 10 it goes 128, 108, ...,
        // 28 and then snaps to 10, so the slide takes six frames.
        this.panelX = 128;
    }

    public final void onPointer(int key, int action) {
        // Actions 1 and 3 are ignored. Any other action code counts as a press.
        if ((action == 1) || (action == 3)) {
            return;
        }

        // A plain message popup has no choices, so any accepted key dismisses it.
        if ((this.yesLabel == null) && (this.noLabel == null)) {
            this.detach();
            return;
        }

        // Only keys 0 and 1 answer a prompt, and only when the matching label exists. Other keys
        // leave it open.
        switch (key) {
            case 0:
                if (this.yesLabel != null) {
                    this.notify(1, this, new Integer(key));
                    this.detach();
                }
                break;

            case 1:
                if (this.noLabel != null) {
                    this.notify(1, this, new Integer(key));
                    this.detach();
                }
                break;

            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        // Count down and dismiss when the timer runs out.
        this.timer--;
        // The comparison is exact, so a timer that has gone negative never dismisses here.
        if (this.timer == 0) {
            this.detach();
            return;
        }
        super.paint(g);

        // Background (mode 0).
        if (this.mode == 0) {
            this.drawMenuBackground(g);
        }

        // Text (only if fully slid in OR  not flashing OFF this beat)
        if ((this.mode == 0 && this.panelX == this.margin) ||
            (this.mode != 0 && GameCore.getFrameCount() % this.mode != 1)
           ) {
            this.drawMenuText(g);
        }
    }

    /** Mode-0 tile-frame background — slides into place and tiles the corner/edge art around the panel. */
    private void drawMenuBackground(Graphics g) {
        int i;

        // Ease the panel inward by 20 px per frame until it reaches the margin.
        if (this.panelX - 20 < this.margin) {
            this.panelX = this.margin;
        } else {
            this.panelX -= 20;
        }
        DefaultRenderer renderer = DefaultRenderer.getInstance();

        // Panel height = one text-line per content line plus a bit of headroom.
        this.panelHeight = (this.lines.length + 1) * ScreenMetrics.LINE_HEIGHT;
        // Two-line gap when an interactive prompt has labels.
        if (this.yesLabel != null || this.noLabel != null) {
            this.panelHeight += ScreenMetrics.DOUBLE_LINE_HEIGHT;
        }

        // Backdrop: translucent dark fill behind the popup.
        Util.fillAlphaRect(g, this.panelX, this.top, 240 - (this.panelX << 1), this.panelHeight, 0x141824, 80);

        // Top/bottom edge tiles between the corners.
        int colHoriAmt;
        // Rounded-up tile count for the span between the two 23-px corner insets. With panelX 10
        // the span is 240 - 20 - 46 = 174 px: 21 whole tiles plus one partial, so 22. Early in the
        // slide the span is negative and the count is zero or less, so no edge tiles are drawn.
        if ((240 - (this.panelX << 1) - (BORDER_INSET << 1)) % TILE_SIZE == 0) {
            colHoriAmt = (240 - (this.panelX << 1) - (BORDER_INSET << 1)) / TILE_SIZE;
        }
        else {
            colHoriAmt = (240 - (this.panelX << 1) - (BORDER_INSET << 1)) / TILE_SIZE + 1;
        }

        for (i = 0; i < colHoriAmt; i++) {
            // Top edge.
            this.animation.draw(renderer, g, this.panelX + BORDER_INSET +  i * TILE_SIZE ,
                                this.top, this.edgeFrames[0], this.edgeCell, 0, false);

            // Bottom edge.
            this.animation.draw(renderer, g, this.panelX + BORDER_INSET + i * TILE_SIZE,
                                this.top + this.panelHeight , this.edgeFrames[1], this.edgeCell, 0, false);
        }

        // Side edges.
        int rowVertiAmt;
        // Same rounded-up count for the side edges between the corner insets.
        if ((this.panelHeight - (BORDER_INSET << 1)) % TILE_SIZE == 0) {
            rowVertiAmt = (this.panelHeight - (BORDER_INSET << 1)) / TILE_SIZE;
        }
        else {
            rowVertiAmt = (this.panelHeight - (BORDER_INSET << 1)) / TILE_SIZE + 1;
        }

        for (i = 0; i < rowVertiAmt; i++) {
            // Left edge.
            this.animation.draw(renderer, g, this.panelX,
                                this.top + BORDER_INSET + i * TILE_SIZE, this.edgeFrames[2], this.edgeCell, 0, false);

            // Right edge.
            this.animation.draw(renderer, g, 240 - this.panelX,
                                this.top + BORDER_INSET + i * TILE_SIZE, this.edgeFrames[3], this.edgeCell, 0, false);
        }

        // Corners (per declared corner indices 0..3).
        this.animation.draw(renderer, g, this.panelX   , this.top                , this.cornerFrames[0], this.cornerCell, 0, false);
        this.animation.draw(renderer, g, 240 - this.panelX, this.top                , this.cornerFrames[1], this.cornerCell, 0, false);
        this.animation.draw(renderer, g, this.panelX   , this.top + this.panelHeight, this.cornerFrames[2], this.cornerCell, 0, false);
        this.animation.draw(renderer, g, 240 - this.panelX, this.top + this.panelHeight, this.cornerFrames[3], this.cornerCell, 0, false);
    }

    /** Renders the popup text — centered lines, plus the two labels for prompts. */
    private void drawMenuText(Graphics g) {
        int i;
        g.setFont(ScreenMetrics.FONT);
        for (i = 0; i < this.lines.length; i++) {
            // x 120 is the screen centre, and anchor 0x21 is BOTTOM | HCENTER. Line i therefore
            // ends at top + (i + 1.5) line heights, which leaves the first line height as
            // headroom.
            ScreenMetrics.drawText(g, this.lines[i], 120,
                                this.top + (i + 1) * ScreenMetrics.LINE_HEIGHT + ScreenMetrics.LINE_HEIGHT / 2,
                                this.textColor, this.outlineColor, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // Interactive prompt
        if (this.yesLabel != null) {
            // Both labels share one row, a line height plus padding above the panel bottom.
            ScreenMetrics.drawText(g, this.yesLabel ,
                                this.margin + 8,
                                this.top + this.panelHeight - ScreenMetrics.LINE_HEIGHT - PADDING,
                                this.textColor, this.outlineColor, 0);
        }
        if (this.noLabel != null) {
            // The label width is estimated as one CJK glyph per character plus 8 px. That estimate
            // is used to right-align the label against the margin.
            i = this.noLabel.length() * ScreenMetrics.CJK_WIDTH + 8;
            ScreenMetrics.drawText(g, this.noLabel,
                                240 - this.margin - i,
                                this.top + this.panelHeight - ScreenMetrics.LINE_HEIGHT - PADDING,
                                this.textColor, this.outlineColor, 0);
        }
    }

    public final void dispose() {
        this.reset();
    }
}
