/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves. The returned
 * DirectGraphics maps a Nokia manipulation onto a MIDP 2.0 Sprite transform and draws a transformed
 * copy of the image (drawRegion is 1 px off for some transforms in MicroEmulator).
 */
package com.nokia.mid.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private static final Hashtable copies = new Hashtable();

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(final Image img, final int x, final int y, final int anchor, final int manipulation) {
                final int t = toTransform(manipulation);
                g.drawImage(t == Sprite.TRANS_NONE ? img : copy(img, t), x, y, anchor);
            }
        };
    }

    /** Nokia rotations are counter-clockwise; MIDP's ROT values are clockwise. */
    static int toTransform(final int manipulation) {
        final boolean h = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
        final boolean v = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
        final int rot = (manipulation & 0x1FFF) % 360;
        int t = rot == 90 ? Sprite.TRANS_ROT270 : rot == 180 ? Sprite.TRANS_ROT180 : rot == 270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE;
        if (v) {
            t = rot == 90 ? Sprite.TRANS_MIRROR_ROT270 : rot == 0 ? Sprite.TRANS_MIRROR_ROT180 : t;
        } else if (h) {
            t = rot == 90 ? Sprite.TRANS_MIRROR_ROT90 : rot == 0 ? Sprite.TRANS_MIRROR : t;
        }
        return t;
    }

    private static Image copy(final Image img, final int t) {
        final Hashtable byImage;
        synchronized (copies) {
            Hashtable h = (Hashtable) copies.get(img);
            if (h == null) {
                copies.put(img, h = new Hashtable());
            }
            byImage = h;
        }
        final Integer key = new Integer(t);
        Image c = (Image) byImage.get(key);
        if (c == null) {
            c = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), t);
            byImage.put(key, c);
        }
        return c;
    }
}
