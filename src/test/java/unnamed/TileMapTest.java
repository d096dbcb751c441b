/*
 * Loads the three-by-two test map, checks its size of 24 by 16 pixels, and draws it at offset
 * zero. It then draws it again scrolled right by one tile. Pixels sampled inside the cells show
 * which tile image was drawn in each grid position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** t_map.map: 2 tiles down, 3 across, 8x8 tiles from t_tiles.png (0 red, 1 blue / 2 green, 3 yellow). */
public class TileMapTest {
    @Test
    public void mapLoadsAndDrawsItsTilesWhereTheGridSays() throws Exception {
        final Image img = TestDevice.screen();
        ResourceCache.getInstance().load(true);
        final TileMap map = TileMap.load("t_map.map");
        assertEquals(24, map.getPixelWidth());
        assertEquals(16, map.getPixelHeight());
        map.init(1, false, null, DefaultRenderer.getInstance());
        map.setOffset(0, 0);
        map.draw(img.getGraphics());
        // rows: 0 1 -1 / 2 3 0
        final int[][] expected = {{0xFF0000, 0x0000FF}, {0x00FF00, 0xFFFF00}};
        for (int down = 0; down < 2; down++) {
            for (int across = 0; across < 2; across++) {
                // Sampling at +1 across and +6 down keeps each check inside its 8x8 cell, away
                // from tile edges.
                assertEquals(expected[down][across], TestDevice.pixel(img, across * 8 + 1, down * 8 + 6));
            }
        }
        // x 20 and y 12 fall in column 2 of row 1, which holds tile 0, so red.
        assertEquals(0xFF0000, TestDevice.pixel(img, 20, 12));
        // scrolled one tile right: column 1 comes to x 0
        map.setPosition(8, 0);
        map.draw(img.getGraphics());
        // Scrolled by 8, screen x 1 lies in column 1 of row 0 (blue). Screen x 12 becomes map x
        // 20, column 2 of row 1 (red).
        assertEquals(0x0000FF, TestDevice.pixel(img, 1, 1));
        assertEquals(0xFF0000, TestDevice.pixel(img, 12, 12));
        map.dispose();
    }
}
