/*
 * Draws the test sprite set and model on a blank screen image and reads pixels back to check where
 * each part lands. For the set it checks plain, mirrored and flipped drawing. For the model it
 * checks anchor handling and how it is shared while it is held. Each test first sets up the
 * headless device and loads the packed resources, which the image and resource calls depend on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** t_spr.xani: one group of two parts from t_spr.xmod (frame 0 = 8x8 red; frame 1 = 8x8, blue left half, green right). */
public class SpriteSetTest {
    /**
     * These carry no alpha, matching TestDevice.pixel, which masks it off.
     */
    private static final int RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00;

    /**
     * A mutable image starts white, so filling it black lets any pixel a part misses read as 0.
     */
    private static Image blank() throws Exception {
        final Image img = TestDevice.screen();
        final Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        return img;
    }

    @Test
    public void partsLandAtTheirOffsetsPlainAndMirrored() throws Exception {
        TestDevice.setUp();
        ResourceCache.getInstance().load(true);
        final SpriteSet set = SpriteSet.load("t_spr.xani");
        Image img = blank();
        // part 0: frame 0 at (+10, +20); part 1: frame 1 mirrored (transform 2) at (+40, +20), so it ends at x+40
        set.draw(DefaultRenderer.getInstance(), img.getGraphics(), 100, 100, 0, set.firstCell(0, 0), 0, false);
        assertEquals(RED, TestDevice.pixel(img, 110, 120));
        assertEquals(RED, TestDevice.pixel(img, 117, 127));
        // Frame 0 is 8 px wide at x 110, so it covers 110..117 and 118 is background.
        assertEquals(0, TestDevice.pixel(img, 118, 120));
        // Part 1 covers 132..139, ending before x 140. Mirroring puts its green right half on the
        // left, so 132 is green and 139 blue.
        assertEquals(GREEN, TestDevice.pixel(img, 132, 120));
        assertEquals(BLUE, TestDevice.pixel(img, 139, 127));
        assertEquals(0, TestDevice.pixel(img, 140, 120));
        // flipped: offsets negated, transforms swapped 0 <-> 2
        img = blank();
        // Flipped, part 0 moves to x 90 - 10 + 0 and covers 82..89. Part 1 moves to 60,
        // unmirrored, so it is blue at 60..63 and green at 64..67.
        set.draw(DefaultRenderer.getInstance(), img.getGraphics(), 100, 100, 0, 0, 0, true);
        assertEquals(RED, TestDevice.pixel(img, 82, 120));
        assertEquals(RED, TestDevice.pixel(img, 89, 127));
        assertEquals(0, TestDevice.pixel(img, 90, 120));
        assertEquals(BLUE, TestDevice.pixel(img, 60, 120));
        assertEquals(GREEN, TestDevice.pixel(img, 67, 120));
        // a frame past 31 finds its own rectangle bit
        assertArrayEquals(new int[] {1, 2, 4, 6}, set.getRectA(1, 40));
        assertNull(set.getRectA(1, 8));
        // After release, this set is not used again.
        set.release();
    }

    @Test
    public void modelDrawsWithAnchorAndIsSharedUntilLastRelease() throws Exception {
        TestDevice.setUp();
        ResourceCache.getInstance().load(true);
        final BarRenderer model = BarRenderer.load("t_spr.xmod");
        // A second load of the same name returns the instance already held.
        assertSame(model, BarRenderer.load("t_spr.xmod"));
        final Image img = blank();
        // HCENTER|VCENTER centres the 8x8 frame 0 on (50, 50), so it spans 46..53 in both axes and
        // 45 and 54 stay black.
        model.draw(DefaultRenderer.getInstance(), img.getGraphics(), 50, 50, 0, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(RED, TestDevice.pixel(img, 46, 46));
        assertEquals(RED, TestDevice.pixel(img, 53, 53));
        assertEquals(0, TestDevice.pixel(img, 45, 50));
        assertEquals(0, TestDevice.pixel(img, 54, 50));
        // With HCENTER alone, frame 1 spans x 96..103 and y 100..107: blue on its left half, green
        // on its right.
        model.draw(DefaultRenderer.getInstance(), img.getGraphics(), 100, 100, 1, Graphics.HCENTER);
        assertEquals(BLUE, TestDevice.pixel(img, 96, 100));
        assertEquals(GREEN, TestDevice.pixel(img, 103, 107));
        // Counting holds: two loads, then one release, one load and two releases bring the count
        // to zero. Only then does the next load build a new instance.
        model.release();
        assertSame(model, BarRenderer.load("t_spr.xmod"));
        model.release();
        model.release();
        assertNotSame(model, BarRenderer.load("t_spr.xmod"));
    }
}
