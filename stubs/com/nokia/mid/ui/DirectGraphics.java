/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves. It holds only
 * what the game calls: drawImage with a flip or rotation, drawn through plain MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;

    /** Draws img at (x, y) with the anchor, flipped and/or rotated (degrees counter-clockwise) by manipulation. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
