/*
 * Shows a dialog box at the bottom of the screen, driven by a DataNode that gives the head
 * animation file, the box height and a list of entries. Each entry holds a head id, a head side, a
 * speaker name and content. The constructor loads the sprites and calls advanceDialog to show
 * entry 1, wrapped to the screen width. Each paint draws the framed translucent box, the animated
 * head and the speaker name, then reveals the page's rows a little further. Key 2 or 53 first
 * completes the reveal, then turns the page or entry; after the last entry the screen detaches
 * itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingDialogScreen extends SceneNode implements Scene {
   private static int margin = 23;
   private static int tileSize = 8;
   /**
    * Vertical padding inside the box, subtracted twice when counting lines per page.
    */
   private static int inset = 3;
   private int[] cornerFrames = new int[]{36, 37, 38, 39};
   private int[] edgeFrames = new int[]{8, 9, 10, 11};
   private int cornerFrame;
   private int edgeFrame;
   private SpriteSet sprite;
   private SpriteSet headAnimation;
   private int headId;
   private int headFrame;
   private String[] lines;
   private int dialogHeight;
   private DataNode dialog;
   private int linesPerPage;
   /**
    * One-based position of the current entry in dialog; advanceDialog detaches once it passes
    * dialog.size().
    */
   private int dialogIndex;
   /**
    * Index into lines of the first row shown on the current page.
    */
   private int lineOffset;
   private int headAlign;
   private String speakerName;
   /**
    * Pixels of text revealed so far across the page's rows; advanceDialog resets it to 0 for each
    * later page.
    */
   private int scrollPixels = 20;
   
   public ScrollingDialogScreen(DataNode data) {
      setUpdateStart(false);
      headAnimation = SpriteSet.load(Numbers.asString(data.get("Animation")));
      dialogHeight = (int)Numbers.asNumber(data.get("Height")).longValue();
      dialog = (DataNode)data.get("dialog");
      // One line height is kept back for the speaker name: with Height 100 and a line height of
      // 16, (100 - 6 - 16) / 16 = 4 rows.
      linesPerPage = (dialogHeight - (inset << 1) - ScreenMetrics.LINE_HEIGHT) / ScreenMetrics.LINE_HEIGHT;
      sprite = SpriteSet.load("Menu.xani");
      cornerFrame = sprite.firstCell(cornerFrames[0], 0);
      edgeFrame = sprite.firstCell(edgeFrames[0], 0);
      advanceDialog();
   }
   
   private void advanceDialog() {
      boolean pageChanged = false;
      // The first call, from the constructor, loads entry 1 without touching scrollPixels.
      if (lines == null) {
         dialogIndex = 1;
         lineOffset = 0;
         pageChanged = true;
      } else {
         scrollPixels = 0;
         lineOffset = lineOffset + (int)linesPerPage;
         // Once the page offset passes the last wrapped line, the next entry is loaded.
         if (lineOffset >= lines.length) {
            dialogIndex++;
            if (dialogIndex > dialog.size()) {
               detach();
               return;
            }
            lineOffset = 0;
            pageChanged = true;
         }
      }
      if (pageChanged) {
         DataNode entry = (DataNode)dialog.get(dialogIndex);
         headId = (int)Numbers.asNumber(entry.get("Head_id")).longValue();
         headFrame = headAnimation.firstCell(headId, 0);
         headAlign = (int)Numbers.asNumber(entry.get("Head_align")).longValue();
         speakerName = Numbers.asString(entry.get("name"));
         lines = ScreenMetrics.wrapText(Numbers.asString(entry.get("content")), 240 - (ScreenMetrics.SIDE_PADDING << 1), ScreenMetrics.FONT);
      }
   }
   
   public final void onPointer(int key, int type) {
      // Presses of types 1 and 3 are ignored.
      if (type == 1 || type == 3) {
         return;
      }
      switch (key) {
         case 2:
         case 53: {
            // Reveal width for a full page; a first press jumps scrollPixels there, and a second
            // press turns the page.
            int maxScroll = (240 - (ScreenMetrics.SIDE_PADDING << 1)) * linesPerPage;
            if (scrollPixels < maxScroll) {
               scrollPixels = maxScroll;
            } else {
               advanceDialog();
            }
         }
         default:
            break;
      }
   }
   
   public final void paint(Graphics g) {
      super.paint(g);
      Graphics canvas = g;
      DefaultRenderer renderer = DefaultRenderer.getInstance();
      Util.fillAlphaRect(canvas, 0, 320 - dialogHeight, 240, dialogHeight, 1316900, 70);
      
      int i = 0;
      // Edge tiles are counted by rounding up: 240 - 46 = 194, 194 % 8 = 2, so 25 top and bottom
      // tiles.
      if (((240 - (margin << 1)) % tileSize) == 0) {
         i = (240 - (margin << 1)) / tileSize;
      } else {
         i = (240 - (margin << 1)) / tileSize + 1;
      }
      for (int j = 0; j < i; j++) {
         sprite.draw(renderer, canvas, margin + j * tileSize, 320 - dialogHeight, edgeFrames[0], edgeFrame, 0, false);
         sprite.draw(renderer, canvas, margin + j * tileSize, 320, edgeFrames[1], edgeFrame, 0, false);
      }
      
      int k = 0;
      if (((dialogHeight - (margin << 1)) % tileSize) == 0) {
         k = (dialogHeight - (margin << 1)) / tileSize;
      } else {
         k = (dialogHeight - (margin << 1)) / tileSize + 1;
      }
      for (int m = 0; m < k; m++) {
         sprite.draw(renderer, canvas, 0, 320 - dialogHeight + margin + m * tileSize, edgeFrames[2], edgeFrame, 0, false);
         sprite.draw(renderer, canvas, 240, 320 - dialogHeight + margin + m * tileSize, edgeFrames[3], edgeFrame, 0, false);
      }
      
      // Corners are drawn after the edges, so where they overlap the corners are on top.
      sprite.draw(renderer, canvas, 0, 320 - dialogHeight, cornerFrames[0], cornerFrame, 0, false);
      sprite.draw(renderer, canvas, 240, 320 - dialogHeight, cornerFrames[1], cornerFrame, 0, false);
      sprite.draw(renderer, canvas, 0, 320, cornerFrames[2], cornerFrame, 0, false);
      sprite.draw(renderer, canvas, 240, 320, cornerFrames[3], cornerFrame, 0, false);
      
      // The head animation advances one cell per paint.
      headFrame = headAnimation.nextCell(headId, headFrame);
      // Align 4 puts the head at the left edge; any other value puts it at x 240 with the last
      // draw flag set.
      if (headAlign == 4) {
         headAnimation.draw(renderer, canvas, 0, 320 - dialogHeight, headId, headFrame, 0, false);
      } else {
         headAnimation.draw(renderer, canvas, 240, 320 - dialogHeight, headId, headFrame, 0, true);
      }
      
      canvas.setFont(ScreenMetrics.FONT);
      canvas.setColor(16777215);
      canvas.drawString(speakerName, ScreenMetrics.SIDE_PADDING, 320 - dialogHeight + ScreenMetrics.LINE_HEIGHT / 2, 0);
      
      // text is revealed gradually, one row width at a time
      scrollPixels = scrollPixels + ScreenMetrics.SIDE_PADDING;
      int maxRowWidth = 240 - (ScreenMetrics.SIDE_PADDING << 1);
      // For example, with a row width of 220 and scrollPixels 250, row 0 is drawn whole and row 1
      // is clipped to 30 pixels.
      int currentRow = scrollPixels / maxRowWidth;
      
      for (int row = 0; row < linesPerPage && lineOffset + row < lines.length && row <= currentRow; row++) {
         int rowY = 320 - dialogHeight + ScreenMetrics.LINE_HEIGHT / 2 + (row + 1) * ScreenMetrics.LINE_HEIGHT;
         // Clipping applies only while the reveal is unfinished; beyond the full-page width every
         // row is drawn whole.
         if (currentRow == row && scrollPixels <= linesPerPage * maxRowWidth) {
            canvas.setClip(ScreenMetrics.SIDE_PADDING, rowY, scrollPixels % maxRowWidth, ScreenMetrics.LINE_HEIGHT);
         }
         canvas.drawString(lines[lineOffset + row], ScreenMetrics.SIDE_PADDING, rowY, 0);
         // Restores the full-screen clip before the next row.
         canvas.setClip(0, 0, 240, 320);
      }
   }
   
   /**
    * Releases both sprite sets; paint would find them gone afterwards.
    */
   public final void dispose() {
      if (lines != null) {
         for (int index = 0; index < lines.length; index++) {
            lines[index] = null;
         }
         lines = null;
      }
      if (sprite != null) {
         sprite.release();
         sprite = null;
      }
      if (headAnimation != null) {
         headAnimation.release();
         headAnimation = null;
      }
      reset();
   }
}
