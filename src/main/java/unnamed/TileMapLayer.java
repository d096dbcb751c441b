package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders a single tile map layer with optional wrapping.
 *
 * <p>In wrapping mode the tiles are drawn into the map view's buffer image,
 * which is then copied to the 240x320 screen in four pieces. Otherwise the
 * visible tiles are drawn to the screen one by one.</p>
 */
final class TileMapLayer {
    /** First dimension of the tile grid */
    short mapCols;
    /** Second dimension of the tile grid */
    short mapRows;
    /** Tile height in pixels */
    short tileHeight;
    /** Tile width in pixels */
    short tileWidth;
    /** 2D tile grid: the low 12 bits hold the tileset index, bits 12-15 the transform; negative entries are empty */
    short[][] tileGrid;
    /** Reference to parent TileMap for viewport state, renderer, and graphics */
    TileMap mapView;
    /** Tileset image containing tile graphics */
    Image tileset;
    /** X scroll position in pixels */
    private int scrollX;
    /** Y scroll position in pixels */
    private int scrollY;
    /** Current horizontal offset for wrapping mode */
    private int offsetX;
    /** Current vertical offset for wrapping mode */
    private int offsetY;
    /** Number of tiles per row in the tileset image */
    private int tilesPerRow;
    /** Whether this layer uses toroidal wrapping */
    protected boolean wrapping = false;

    /**
     * Sets the viewport for this layer. If wrapping is enabled, precomputes
     * tile offsets and populates all four regions of the wrapped display.
     */
    final void setViewport(int x, int y) {
        try {
	    // Tiles per row of the tileset image, needed by tileSourceX/tileSourceY before any tile is
	    // drawn. Example: a 128-pixel-wide tileset with 16-pixel tiles gives 8.
	    this.tilesPerRow = this.tileset.getWidth() / this.tileWidth;
            this.scrollX = x;
            this.scrollY = y;
            if (this.wrapping) {
                // Snaps to the tile boundary one tile before the tile holding x - 1. Example: x =
                // 100 and tileWidth = 16 give (99 / 16 - 1) * 16 = 80.
                this.offsetX = ((x - 1) / this.tileWidth - 1) * this.tileWidth;
                this.offsetY = ((y - 1) / this.tileHeight - 1) * this.tileHeight;
                // Near the origin the snap goes negative (x = 10 gives -16), so it is clamped to
                // 0; without this, getFirstColumn would index before the grid.
                this.offsetX = this.offsetX < 0 ? 0 : this.offsetX;
                this.offsetY = this.offsetY < 0 ? 0 : this.offsetY;

		int rowCount = this.getVisibleRows(), colCount = this.getVisibleColumns();

                int row;
		int col;
		int tileX;
                // The first of four passes fills the buffer from the wrapped offset to its right
                // and bottom edges. The first argument of drawTile indexes the grid's first
                // dimension.
                for (row = 0; row < rowCount; ++row) {
                    for (col = 0; col < colCount; ++col) {
                        tileX = col * this.tileWidth + this.getOffsetX();
                        int tileY = row * this.tileHeight + this.getOffsetY();
                        this.drawTile(this.getFirstRow() + row, this.getFirstColumn() + col, tileX, tileY);
                    }
                }

		// The second pass puts the tiles past the right buffer edge at buffer x = 0, wrapping them
		// round horizontally.
		rowCount = this.getVisibleRows();
                colCount = this.mapView.getTilesAcross() - this.getVisibleColumns();

                for (int edgeRow = 0; edgeRow < rowCount; ++edgeRow) {
                    for (int edgeCol = 0; edgeCol < colCount; ++edgeCol) {
                        tileX = edgeCol * this.tileWidth;
                        int tileY = edgeRow * this.tileHeight + this.getOffsetY();
                        this.drawTile(this.getFirstRow() + edgeRow, this.getFirstColumn() + this.getVisibleColumns() + edgeCol, tileX, tileY);
                    }
                }

		// The third pass puts the tiles past the bottom buffer edge at buffer y = 0, wrapping them
		// round vertically.
		rowCount = this.mapView.getTilesDown() - this.getVisibleRows();
                colCount = this.getVisibleColumns();

                for (int bottomRow = 0; bottomRow < rowCount; ++bottomRow) {
                    for (int bottomCol = 0; bottomCol < colCount; ++bottomCol) {
                        tileX = bottomCol * this.tileWidth + this.getOffsetX();
                        int tileY = bottomRow * this.tileHeight;
                        this.drawTile(this.getFirstRow() + this.getVisibleRows() + bottomRow, this.getFirstColumn() + bottomCol, tileX, tileY);
                    }
                }

		// The fourth pass fills the corner that wraps on both axes. Together the passes cover
		// getTilesAcross by getTilesDown tiles.
		rowCount = this.mapView.getTilesDown() - this.getVisibleRows();
                colCount = this.mapView.getTilesAcross() - this.getVisibleColumns();

                for (row = 0; row < rowCount; ++row) {
                    for (col = 0; col < colCount; ++col) {
                        tileX = col * this.tileWidth;
                        int tileY = row * this.tileHeight;
                        this.drawTile(this.getFirstRow() + this.getVisibleRows() + row, this.getFirstColumn() + this.getVisibleColumns() + col, tileX, tileY);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the tile layer. In wrapping mode, copies the map view's buffer
     * image to the screen in four wrapped pieces. In non-wrapping mode, draws
     * tiles individually with their transform.
     */
    final void paint(Graphics g) {
        if (this.wrapping) {
            int visW, visX;
            int sx = 0;
            int sy = 0;
            int w = 0;
            int h = 0;
            int dx = 0;
            int dy = 0;
            // Scroll position modulo the buffer size, moved into [0, size) because Java's % keeps
            // the sign. Example: scrollX = -10 with a 256-wide buffer gives 246.
            visW = (visX = this.scrollX % this.mapView.getImageWidth()) < 0 ? visX + this.mapView.getImageWidth() : visX;
            int rawY;
            int visY = (rawY = this.scrollY % this.mapView.getImageHeight()) < 0 ? rawY + this.mapView.getImageHeight() : rawY;
            // The first piece runs from (visW, visY) to the buffer's right and bottom edges and
            // goes to the screen's top-left corner.
            sx = visW;
            sy = visY;
            w = this.mapView.getImageWidth() - visW;
            h = this.mapView.getImageHeight() - visY;
            dx = 0;
            dy = 0;
            drawClipped(g, this.mapView.getImage(), sx, sy, w, h, dx, dy);
            sx = 0;
            sy = visY;
            // The second piece fills the rest of the 240-pixel screen width from buffer x = 0.
            // Example: buffer width 256 and visW 200 give a 56-wide first piece, so this piece is
            // 184 wide and goes at x = 56.
            w = 240 - w;
            h = this.mapView.getImageHeight() - visY;
            dx = this.mapView.getImageWidth() - visW;
            dy = 0;
            drawClipped(g, this.mapView.getImage(), sx, sy, w, h, dx, dy);
            sx = visW;
            sy = 0;
            w = this.mapView.getImageWidth() - visW;
            // The third piece fills the rest of the 320-pixel screen height from buffer y = 0.
            h = 320 - (this.mapView.getImageHeight() - visY);
            dx = 0;
            dy = this.mapView.getImageHeight() - visY;
            drawClipped(g, this.mapView.getImage(), sx, sy, w, h, dx, dy);
            sx = 0;
            sy = 0;
            // The fourth piece is the corner that wraps on both axes. drawClipped skips any piece
            // with no width or height.
            w = 240 - (this.mapView.getImageWidth() - visW);
            h = 320 - (this.mapView.getImageHeight() - visY);
            dx = this.mapView.getImageWidth() - visW;
            dy = this.mapView.getImageHeight() - visY;
            drawClipped(g, this.mapView.getImage(), sx, sy, w, h, dx, dy);
        } else {
            // Pixel offset of the first partial tile. For a non-negative scroll it lies in
            // (-tileWidth, 0].
            int drawX = -this.scrollX % this.tileWidth;
            int drawY = -this.scrollY % this.tileHeight;
            int startRow = this.scrollY / this.tileHeight;
            int startCol = this.scrollX / this.tileWidth;
            int cols, rows;
            // Rounds up so that a partial tile at the right edge is still drawn. Example:
            // tileWidth 16 and scrollX 5 give drawX = -5, and 245 / 16 rounds up to 16 columns.
            if ((240 - drawX) % this.tileWidth != 0) {
                cols = (240 - drawX) / this.tileWidth + 1;
            } else {
                cols = (240 - drawX) / this.tileWidth;
            }

            if ((320 - drawY) % this.tileHeight != 0) {
                rows = (320 - drawY) / this.tileHeight + 1;
            } else {
                rows = (320 - drawY) / this.tileHeight;
            }

	    int row = startRow;

	    while(true) {
	      if(row >= rows + startRow) {
		break;
	      }

	      // tileX goes back to the left edge for every row, while drawY keeps counting down the
	      // screen.
	      int tileX = -this.scrollX % this.tileWidth;

	      int col;
	      for(col = startCol; col < cols + startCol; ++col) {
		int savedCol;
		int savedRow;
		// row and col are replaced by wrapped values below and restored after the tile, so the
		// loop counters stay unaffected.
		savedCol = col;
		savedRow = row;
		int srcX;
		int srcY;
		// When flipped, indices wrap modulo the grid size. A negative index stays negative under %
		// and is dropped by the bounds check.
		if(this.mapView.isFlipped() != false) {
		  row %= this.mapCols;
		  col %= this.mapRows;
		}

		if(row >= 0 && row < this.mapCols && col >= 0 && col < this.mapRows && this.tileGrid[row][col] >= 0) {
		  srcX = this.tileSourceX(row, col);
		  srcY = this.tileSourceY(row, col);
		  // Bits 12-15 of a grid entry hold the transform.
		  int transform = this.tileGrid[row][col] >> 12 & 15;
		  int anchor = this.mapView.getRenderer().getAnchor(transform);
		  Renderer renderer = this.mapView.getRenderer();
		  Graphics target = g;
		  Image image = this.tileset;
		  int width = this.tileWidth;
		  int height = this.tileHeight;
		  int destX;

		  // Transform bit 2 moves the destination one tile right and bit 1 one tile down, the same
		  // as in drawTile.
		  if((transform & 2) == 0) {
		    destX = tileX;
		  } else {
		    destX = tileX + this.tileWidth;
		  }

		  int destY;

		  if((transform & 1) == 0) {
		    destY = drawY;
		  } else {
		    destY = drawY + this.tileHeight;
		  }

		  renderer.draw(target, image, srcX, srcY, width, height, transform, destX, destY, anchor, 240, 320);
		}

		col = savedCol;
		row = savedRow;
		tileX += this.tileWidth;
	      }

	      row++;
	      drawY += this.tileHeight;
	    }
        }
    }

    /**
     * Scrolls to a new position. In wrapping mode, checks whether a new column
     * or row of tiles needs to be drawn and delegates to drawRow/drawColumn.
     */
    final void scrollTo(int newX, int newY) {
	this.scrollX = newX;
	this.scrollY = newY;
	if (this.wrapping) {
	    // A new column is drawn only after scrolling more than tileWidth * scale past offsetX.
	    // Each axis moves offsetX or offsetY by at most one tile per call.
	    if (newX > this.offsetX + this.tileWidth * this.mapView.getScale()) {
		// The column entering on the right is drawn into the buffer slot at getOffsetX(), which
		// the column leaving on the left is giving up. It is drawn before offsetX advances.
		this.drawColumn((this.offsetX + this.mapView.getImageWidth()) / this.tileWidth, this.getFirstRow(), this.getVisibleRows(), this.getOffsetX(), this.getOffsetY());
		this.offsetX += this.tileWidth;
	    }

	    if (newX < this.offsetX) {
		// When scrolling left, the offset moves back first, so the newly exposed first column is
		// drawn at the new offset.
		this.offsetX -= this.tileWidth;
		this.drawColumn(this.getFirstColumn(), this.getFirstRow(), this.getVisibleRows(), this.getOffsetX(), this.getOffsetY());
	    }

	    if (newY > this.offsetY + this.tileHeight * this.mapView.getScale()) {
		// The row entering at the bottom reuses the buffer slot of the row leaving at the top. It
		// is drawn before offsetY advances.
		this.drawRow(this.getFirstColumn(), (this.offsetY + this.mapView.getImageHeight()) / this.tileHeight, this.getVisibleColumns(), this.getOffsetX(), this.getOffsetY());
		this.offsetY += this.tileHeight;
	    }

	    if (newY < this.offsetY) {
		this.offsetY -= this.tileHeight;
		this.drawRow(this.getFirstColumn(), this.getFirstRow(), this.getVisibleColumns(), this.getOffsetX(), this.getOffsetY());
	    }
	}
    }

    /** Extracts the source X pixel coordinate of a tile from the tileset. */
    private int tileSourceX(int col, int row) {
	// The low 12 bits are the tileset index, laid out row by row. Example: index 19, 8 tiles per
	// row and 16-pixel tiles give x = 3 * 16 = 48.
	return (this.tileGrid[col][row] & 4095) % this.tilesPerRow * this.tileWidth;
    }

    /** Extracts the source Y pixel coordinate of a tile from the tileset. */
    private int tileSourceY(int col, int row) {
	// Example: index 19 with 8 tiles per row and 16-pixel tiles gives y = 2 * 16 = 32.
	return (this.tileGrid[col][row] & 4095) / this.tilesPerRow * this.tileHeight;
    }

    /** Draws a region of the image, clamped to the screen size (240x320), if it is not empty. */
    private void drawClipped(Graphics graphics, Image image, int srcX, int srcY, int srcW, int srcH, int destX, int destY) {
	// Pieces with no width or height are skipped, which happens whenever the scroll lines up with
	// a buffer edge.
	if (srcW <= 0 || srcH <= 0) {
	    return;
	}
	if (srcW > 240) {
	    srcW = 240;
	}
	if (srcH > 320) {
	    srcH = 320;
	}
	// Drawn with no transform. An anchor of 0 counts as TOP|LEFT in MIDP.
	graphics.drawRegion(image, srcX, srcY, srcW, srcH, 0, destX, destY, 0);
    }

    /**
     * Draws a column of tiles during scrolling. Handles vertical wrapping by
     * drawing tiles from both ends of the visible column range.
     */
    private void drawColumn(int col, int startRow, int visibleRows,
                            int xPos, int yOffset) {
        int i, tileX, tileRow, tileY;
        for (i = 0; i < visibleRows; ++i) {
            tileRow = startRow + i;
            tileX = xPos;
            // Rows from yOffset downward wrap round the buffer height through %.
            tileY = (i * this.tileHeight + yOffset) % this.mapView.getImageHeight();
            this.drawTile(tileRow, col, tileX, tileY);
        }

        // The remaining rows down to getTilesDown start again at buffer y = 0.
        for (i = visibleRows; i < this.mapView.getTilesDown(); ++i) {
            tileRow = startRow + i;
            tileX = xPos;
            tileY = (i - visibleRows) * this.tileHeight;
            this.drawTile(tileRow, col, tileX, tileY);
        }
    }

    /**
     * Draws a row of tiles during scrolling. Handles horizontal wrapping by
     * drawing tiles from both ends of the visible row range.
     */
    private void drawRow(int startCol, int row, int visibleCols,
                         int xOffset, int yPos) {
        int i, tileCol, tileX;
        for (i = 0; i < visibleCols; ++i) {
            tileCol = startCol + i;
            // Columns from xOffset to the right wrap round the buffer width through %.
            tileX = (i * this.tileWidth + xOffset) % this.mapView.getImageWidth();
            this.drawTile(row, tileCol, tileX, yPos);
        }

        for (i = visibleCols; i < this.mapView.getTilesAcross(); ++i) {
            tileCol = startCol + i;
            tileX = (i - visibleCols) * this.tileWidth;
            this.drawTile(row, tileCol, tileX, yPos);
        }
    }

    /**
     * Draws a single tile at the given map coordinates into the map view's
     * buffer. Transform bit 2 shifts the tile right by one tile width and
     * bit 1 shifts it down by one tile height.
     */
    private void drawTile(int col, int row, int varX, int varY) {
        if (this.mapView.isFlipped()) {
            col %= this.mapCols;
            row %= this.mapRows;
        }

        // Out-of-range map coordinates are skipped, so the edges of a non-wrapping map stay
        // undrawn.
        if (col < 0 || col >= this.mapCols || row < 0 || row >= this.mapRows) {
            return;
        }

        // Negative grid entries mark empty cells.
        if (this.tileGrid[col][row] < 0) {
            return;
        }
        int[] source = new int[]{this.tileSourceX(col, row), this.tileSourceY(col, row)};
        // Bits 12-15 hold the transform. Bit 1 shifts the destination by one tile height and bit 2
        // by one tile width.
        int transform = this.tileGrid[col][row] >> 12 & 15;
        if ((transform & 1) != 0) {
            varY += this.tileHeight;
        }
        if ((transform & 2) != 0) {
            varX += this.tileWidth;
        }

        int anchor = this.mapView.getRenderer().getAnchor(transform);
        Renderer renderer = this.mapView.getRenderer();
        // Draws into the map view's buffer graphics, not to the screen, clipped to the buffer
        // size.
        Graphics target = this.mapView.getGraphics();
        Image image = this.tileset;
        int srcX = source[0];
        int srcY = source[1];
        int width = this.tileWidth;
        int height = this.tileHeight;
        int drawTransform = transform;
        int destX = varX;
        int destY = varY;
        renderer.draw(target, image, srcX, srcY, width, height, drawTransform, destX, destY, anchor,
                this.mapView.getImageWidth(), this.mapView.getImageHeight());
    }

    /** Returns the first visible tile column. */
    private int getFirstColumn() {
        return this.offsetX / this.tileWidth;
    }

    /** Returns the first visible tile row. */
    private int getFirstRow() {
        return this.offsetY / this.tileHeight;
    }

    /** Returns the wrapped X offset within the image width. */
    private int getOffsetX() {
        int wrapped;
        if ((wrapped = this.offsetX % this.mapView.getImageWidth()) < 0) {
            wrapped += this.mapView.getImageWidth();
        }

        return wrapped;
    }

    /** Returns the wrapped Y offset within the image height. */
    private int getOffsetY() {
        int wrapped;
        if ((wrapped = this.offsetY % this.mapView.getImageHeight()) < 0) {
            wrapped += this.mapView.getImageHeight();
        }

        return wrapped;
    }

    /** Returns the number of tile rows from the wrapped Y offset to the bottom of the buffer, capped at the buffer's tile count. */
    private int getVisibleRows() {
        int count;
        // Example: buffer height 352, offsetY 80 and tileHeight 16 give (352 - 80) / 16 = 17 rows,
        // capped at getTilesDown.
        return (count = (this.mapView.getImageHeight() - this.offsetY % this.mapView.getImageHeight()) / this.tileHeight) > this.mapView.getTilesDown() ? this.mapView.getTilesDown() : count;
    }

    /** Returns the number of tile columns from the wrapped X offset to the right edge of the buffer, capped at the buffer's tile count. */
    private int getVisibleColumns() {
        int count;
        // Example: buffer width 256, offsetX 80 and tileWidth 16 give (256 - 80) / 16 = 11
        // columns, capped at getTilesAcross.
        return (count = (this.mapView.getImageWidth() - this.offsetX % this.mapView.getImageWidth()) / this.tileWidth) > this.mapView.getTilesAcross() ? this.mapView.getTilesAcross() : count;
    }
}
