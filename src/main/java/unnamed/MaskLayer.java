package unnamed;

/**
 * The mask grid of a tile map, one byte per tile, filled by TileMap.load.
 */
final class MaskLayer {
    short tileHeight;
    short tileWidth;
    short mapCols;
    short mapRows;
    byte[][] tileGrid;
}
