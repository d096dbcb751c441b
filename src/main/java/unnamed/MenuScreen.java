/*
 * Runs a five-tab overlay menu drawn inside an animated tiled frame: a shop, the player's slots,
 * enabled tasks, honors, and a status text page. The lists come from Lua globals and the player
 * object. Input arrives through onPointer, which first turns pointer events into drag scrolling,
 * row selection or a rewritten key code. The key code then moves the selection, switches tabs,
 * confirms an action or detaches the screen. Each tab switch calls a loader that fills or reuses a
 * Vector and sets the shared activeItems, contentHeight and scrollOffset. paint reads that state
 * every frame, recomputes visibleRows and advances the marquee and description scroll counters.
 */
package unnamed;

import java.util.Vector;

public final class MenuScreen extends SceneNode implements Scene {
   /**
    * Pixel layout for a 320x240 screen. The frame spans x from leftMargin to rightEdge and y from
    * topMargin to bottomEdge. rightEdge - leftMargin - innerPad = 318 - 2 - 23 = 293 is the wrap
    * width used for every description.
    */
   private static int innerPad = 23;
   private static int topMargin = 32;
   private static int rowHeight = 24;
   private static int nameColumnWidth = 55;
   private static int tileSize = 8;
   private static int listPad = 5;
   private static int leftMargin = 2;
   private static int rightEdge = 318;
   private static int bottomEdge = 218;
   /**
    * Corner sprite ids in the order paint uses them: top-left, top-right, bottom-left,
    * bottom-right.
    */
   private int[] cornerTiles = new int[]{4, 5, 6, 7};
   /**
    * Edge sprite ids in the order top, bottom, left, right. Only the first id's animation cell is
    * tracked, and edgeAnim is reused for all four edges and for the separator lines.
    */
   private int[] edgeTiles = new int[]{8, 9, 10, 11};
   /**
    * Ranges from 0 to tabNames.length - 1. The switches in onPointer and paint map 0 to the shop,
    * 1 to slots, 2 to tasks, 3 to honors and 4 to the status text.
    */
   private int tabIndex = 0;
   /**
    * Absolute index into activeItems, not relative to scrollTop.
    */
   private int itemIndex = 0;
   /**
    * Index of the first list row on screen; paint draws rows scrollTop to scrollTop + visibleRows
    * - 1.
    */
   private int scrollTop = 0;
   /**
    * Written by the drawing code on each frame and read by input handling, so a key press sees the
    * value from the last paint.
    */
   private int visibleRows;
   /**
    * Vertical pixel offset of the selected row's description. It starts at 12 - contentHeight, so
    * the text begins below its window and scrolls up into view.
    */
   private int scrollOffset;
   /**
    * Horizontal marquee offset for a selected row whose text is wider than its clip. All tabs
    * share it, and it is reset when the selection moves.
    */
   private int textScroll;
   /**
    * Height of the description pane that sits above bottomEdge. Each loader sets its own value,
    * and a taller pane leaves fewer list rows.
    */
   private int contentHeight;
   private String[] tabNames;
   private int[] arrowTiles = new int[]{2, 3};
   private int titleTile = 12;
   private int cornerAnim;
   private int edgeAnim;
   private int titleAnim;
   private int arrowAnim;
   private SpriteSet tileSheet;
   private Vector shopItems;
   private Vector taskItems;
   private Vector honorItems;
   /**
    * Points at the list of the current tab and bounds selection and scrolling. paint reads the
    * tab-specific vector directly.
    */
   private Vector activeItems;
   /**
    * Created on the first visit to the status tab and reused afterwards. Up and down keys on that
    * tab are forwarded to it.
    */
   private ScreenMetrics messageBox;
   private Hero2 player;
   /**
    * dragStartY is the y of the last touch-down or of the last applied swipe step. dragging marks
    * a touch that may still become a row selection on release.
    */
   private int dragStartY;
   private boolean dragging;

   public MenuScreen() {
      // The sheet must be loaded before the firstCell calls below, which pick each animation's
      // starting cell.
      this.tileSheet = SpriteSet.load("Menu.xani");
      this.titleAnim = this.tileSheet.firstCell(this.titleTile, 0);
      this.arrowAnim = this.tileSheet.firstCell(this.arrowTiles[0], 0);
      this.player = GameCore.getInstance().getPlayer();
      // The number of labels sets the wrap-around in tab switching and decides which index is the
      // status page, namely the last one.
      this.tabNames = new String[]{GameCore.getText(22), GameCore.getText(23), GameCore.getText(24), GameCore.getText(25), GameCore.getText(26)};
      this.cornerAnim = this.tileSheet.firstCell(this.cornerTiles[0], 0);
      this.edgeAnim = this.tileSheet.firstCell(this.edgeTiles[0], 0);
      // Tab 0 is the shop, so its list is ready before the first paint.
      this.loadShop();
   }

   /**
    * Rewraps every slot name on each visit and stores the wrapped lines on each Weapon as the
    * description drawn under the selected row. The other loaders build their list only once.
    */
   private void loadBuildings() {
      for(int index = 0; index < this.player.getSlots().size(); ++index) {
         Weapon building;
         (building = (Weapon)this.player.getSlots().elementAt(index)).setExtraArgs(ScreenMetrics.wrapText(building.getName(), rightEdge - leftMargin - innerPad, ScreenMetrics.FONT));
      }

      this.contentHeight = 60;
      // 12 - 60 = -48 places the description just below its 48-pixel window (contentHeight - 12),
      // so it scrolls in from the bottom.
      this.scrollOffset = 12 - this.contentHeight;
      this.activeItems = this.player.getSlots();
   }

   /**
    * Builds shopItems once from GAME_SHOP, a one-based Lua array of item ids; later visits only
    * reselect the list. If the global is missing, the shop stays empty.
    */
   private void loadShop() {
      if(this.shopItems == null) {
         this.shopItems = new Vector(2, 2);
         DataNode shop;
         if((shop = (DataNode)GameCore.getInstance().getLuaState().getGlobals().get("GAME_SHOP")) != null) {
            int count = shop.size();

            for(int index = 1; index <= count; ++index) {
               // The result of Item.findById is used without a null check, so every id listed in
               // GAME_SHOP must resolve to an item.
               int itemId = (int)Numbers.asNumber(shop.get(index)).longValue();
               Item item;
               (item = Item.findById(itemId)).setExtraArgs(ScreenMetrics.wrapText(item.getName(), rightEdge - leftMargin - innerPad, ScreenMetrics.FONT));
               this.shopItems.addElement(item);
            }
         }
      }

      // A 45-pixel pane gives a 33-pixel text window and a starting scrollOffset of -33.
      this.contentHeight = 45;
      this.scrollOffset = 12 - this.contentHeight;
      this.activeItems = this.shopItems;
   }

   /**
    * Builds taskItems once, from the player's enabled tasks only. Each task's name and
    * current-level text come from the GAME_TASKS table.
    */
   private void loadTasks() {
      if(this.taskItems == null) {
         this.taskItems = new Vector(2, 2);
         DataNode tasks = (DataNode)GameCore.getInstance().getLuaState().getGlobals().get("GAME_TASKS");

         for(int index = 0; index < this.player.getTasks().size(); ++index) {
            FrameData task;
            if((task = (FrameData)this.player.getTasks().elementAt(index)).isEnabled()) {
               DataNode taskNode;
               // Task ids are zero-based while Lua arrays are one-based, hence id + 1: task id 0
               // reads entry 1.
               if(tasks != null && (taskNode = (DataNode)tasks.get(task.getId() + 1)) != null) {
                  task.setName(Numbers.asString(taskNode.get("name")));
                  // Each status entry pairs a level (element 1) with a text (element 2). Every
                  // entry whose level equals the task's level is wrapped, so when levels repeat
                  // the last match wins.
                  DataNode statusList = (DataNode)taskNode.get("status");

                  for(int statusIndex = 1; statusIndex <= statusList.size(); ++statusIndex) {
                     DataNode status;
                     if(Numbers.asNumber((status = (DataNode)statusList.get(statusIndex)).get(1)).longValue() == task.getLevel()) {
                        task.setItems(ScreenMetrics.wrapText(Numbers.asString(status.get(2)), rightEdge - leftMargin - innerPad, ScreenMetrics.FONT));
                     }
                  }
               }

               // Tasks still without a name are left out, so indices in taskItems need not match
               // indices in the player's task list.
               if(task.getName() != null) {
                  this.taskItems.addElement(task);
               }
            }
         }
      }

      // A 70-pixel pane gives a 58-pixel window, and scrollOffset starts at -58.
      this.contentHeight = 70;
      this.scrollOffset = 12 - this.contentHeight;
      this.activeItems = this.taskItems;
   }

   /**
    * Follows the shop pattern, reading item ids from GAME_HONOR. Whether an honor is earned is not
    * stored here; drawHonors tests it against the player's flags.
    */
   private void loadHonors() {
      if(this.honorItems == null) {
         this.honorItems = new Vector(2, 2);
         DataNode honors;
         if((honors = (DataNode)GameCore.getInstance().getLuaState().getGlobals().get("GAME_HONOR")) != null) {
            int count = honors.size();

            for(int index = 1; index <= count; ++index) {
               int itemId = (int)Numbers.asNumber(honors.get(index)).longValue();
               Item item;
               (item = Item.findById(itemId)).setExtraArgs(ScreenMetrics.wrapText(item.getName(), rightEdge - leftMargin - innerPad, ScreenMetrics.FONT));
               this.honorItems.addElement(item);
            }
         }
      }

      this.contentHeight = 70;
      this.scrollOffset = 12 - this.contentHeight;
      this.activeItems = this.honorItems;
   }

   /**
    * Concatenates fixed text ids 27 to 36 with player values into one string and lays it out in
    * messageBox. Rank and unlock counts are shown one-based, so a rank level of 0 reads as 1/17.
    * The text is rebuilt on each entry to the status tab, not while the tab stays open.
    */
   private void buildStatusText() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(GameCore.getText(27));
      buffer.append(this.player.getCountdown());
      buffer.append(GameCore.getText(28));
      buffer.append(this.player.getInitialCountdown());
      buffer.append(GameCore.getText(29));
      buffer.append(this.player.getWaitTime());
      buffer.append(GameCore.getText(30));
      buffer.append(this.player.getDefaultWait());
      buffer.append(GameCore.getText(31));
      buffer.append(this.player.getRankTitle());
      buffer.append(GameCore.getText(32));
      buffer.append(this.player.getRankLevel() + 1);
      buffer.append("/17");
      buffer.append(GameCore.getText(33));
      buffer.append(this.player.getExperience());
      buffer.append(GameCore.getText(34));
      buffer.append(this.player.getScore());
      buffer.append(GameCore.getText(35));
      buffer.append(this.player.countUnlocked() + 1);
      buffer.append("/16");
      buffer.append(GameCore.getText(36));
      buffer.append(this.player.countAvailableSlots());
      buffer.append("/8");
      // The style is set only when the box is created; later calls only rerun layout with the new
      // text.
      if(this.messageBox == null) {
         this.messageBox = new ScreenMetrics();
         this.messageBox.setStyle(4, 0, 12632256);
         this.messageBox.setItems(0, new Long(0L), 4, 0, new Long(12632256L), 4);
      }

      // Layout box: x 17, y 39, width 318 - 2 - 30 = 286, height 218 - 32 - 23 = 163.
      this.messageBox.layout(buffer.toString(), leftMargin + 15, topMargin + 7, rightEdge - leftMargin - 30, bottomEdge - topMargin - innerPad, ScreenMetrics.FONT, false);
   }

   /**
    * Handles both pointer events and key presses. Types 2, 3 and 4 carry packed coordinates in key
    * and are handled first; type 1 is dropped. The resulting key value then goes through the key
    * switch. A pointer event that is not rewritten keeps its packed value, and the key switch
    * compares that value against key codes.
    */
   public final void onPointer(int key, int type) {
      if(type == 1) {
         return;
      }

      switch(type) {
      case 2: {
         // touch events carry x in the high 16 bits and y in the low 16 bits
         int x = key >> 16 & 0xffff;
         int y = key & 0xffff;
         // Kept as the starting point for swipe detection in type 4.
         this.dragStartY = y;
         // Touch-down regions on the 320x240 screen: a bottom strip 1.5 text lines high acts as
         // soft keys, where the left 4*margin pixels become key 0 (confirm) and the right 4*margin
         // pixels become key 1 (close). The rewritten key then falls through to the key switch
         // below.
         if(y > 240 - ScreenMetrics.LINE_HEIGHT * 3 / 2) {
            if(x <= ScreenMetrics.margin << 2) {
               key = 0;
               break;
            }

            if(x >= 320 - (ScreenMetrics.margin << 2)) {
               key = 1;
            }
            break;
         }

         // The top strip up to y 35 works as tab arrows. The left third (x under 106) gives key
         // 52, handled like 3 (previous tab). The right third (x over 213) gives key 54, handled
         // like 4 (next tab).
         if(y <= 35) {
            if(x < 106) {
               key = 52;
               break;
            }

            if(x > 213) {
               key = 54;
            }
            break;
         }

         // A touch inside the list area; the selection waits for release so that a swipe can
         // cancel it.
         this.dragging = true;
         break;
      }
      // Release turns y into a row: the list starts at 32 + 10 + 5 = 47 and each row is 24 pixels
      // high. For example, y 100 gives (100 - 47) / 24 = 2, plus scrollTop.
      case 3:
         if(this.dragging) {
            int y = key & 0xffff;
            int row = (y - (topMargin + (listPad << 1) + 5)) / rowHeight + this.scrollTop;
            // The shop list is drawn lower, below the experience line and separator, so one row is
            // taken off; y 100 in the shop selects scrollTop + 1.
            if(this.tabIndex == 0) {
               --row;
            }

            // Rows outside 0 to size - 1 leave the selection unchanged.
            if(row < this.activeItems.size() && row >= 0) {
               this.itemIndex = row;
            }
         }

         this.dragging = false;
         break;
      // Move: each swipe of more than 50 pixels shifts the list by one row. Dragging down lowers
      // scrollTop; dragging up raises it.
      case 4: {
         int y = key & 0xffff;
         if(y - this.dragStartY > 50) {
            if(this.scrollTop > 0) {
               --this.scrollTop;
            }

            // Restarting from the current y means another 50 pixels are needed for the next step.
            // Clearing dragging stops the release from also selecting a row.
            this.dragStartY = y;
            this.dragging = false;
            break;
         }

         if(this.dragStartY - y > 50) {
            // Stops once the last page is shown: with 6 items and 4 visible rows, scrollTop tops
            // out at 2.
            if(this.scrollTop + this.visibleRows < this.activeItems.size()) {
               ++this.scrollTop;
            }

            this.dragStartY = y;
            this.dragging = false;
         }
         break;
      }
      default:
         break;
      }

      keys:
      switch(key) {
      // Confirm keys act on the selected row of the shop or slot tab; on any other tab nothing
      // happens.
      case 0:
      case 2:
      case 53: {
         PopupMenu popup = null;
         switch(this.tabIndex) {
         case 0: {
            Item item = (Item)this.shopItems.elementAt(this.itemIndex);
            // Cost is paid in experience. Too little shows text 37, and nothing is bought.
            if(this.player.getExperience() < item.getCost()) {
               popup = new PopupMenu(20, 60, GameCore.getText(37), 0, 12632256);
               break;
            }

            String successText = GameCore.getText(43);
            String message;
            // A refusal sets its message and breaks out of this labeled block past the payment.
            // Only items that pass their type check are paid for and applied.
            purchase: {
               switch(item.getType()) {
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
               case 15:
               case 16: {
                  Weapon building;
                  // Types 10 to 16 are refused when the player's slot of that type exists and is
                  // already in use.
                  if((building = this.player.findSlot(item.getType())) != null && building.isUsed()) {
                     message = GameCore.getText(46);
                     break purchase;
                  }
                  break;
               }
               case 34:
                  // Type 34 can be bought only while it is not yet unlocked.
                  if(this.player.isUnlocked(34)) {
                     message = GameCore.getText(47);
                     break purchase;
                  }
                  break;
               case 50:
                  // Type 50 is refused when the countdown is already at or above its initial
                  // value.
                  if(this.player.getCountdown() >= this.player.getInitialCountdown()) {
                     message = GameCore.getText(44);
                     break purchase;
                  }
                  break;
               case 51:
                  // Type 51 is refused when the wait time is already at or above its default.
                  if(this.player.getWaitTime() >= this.player.getDefaultWait()) {
                     message = GameCore.getText(45);
                     break purchase;
                  }
                  break;
               default:
                  break;
               }

               // The cost moves from experience to score, and then the item's effect is applied to
               // the player.
               this.player.setExperience(this.player.getExperience() - item.getCost());
               this.player.setScore(this.player.getScore() + item.getCost());
               item.apply(this.player, true);
               message = successText;
            }

            if(message != null) {
               popup = new PopupMenu(20, 80, message, 0, 12632256);
            }
            break;
         }
         // Slot tab: an unused slot shows text 38, and type 13 only shows text 39. Other types are
         // selected on the player depending on the current phase.
         case 1: {
            Weapon building;
            if((building = (Weapon)this.player.getSlots().elementAt(this.itemIndex)) == null) {
               return;
            }

            if(!building.isUsed()) {
               popup = new PopupMenu(20, 80, GameCore.getText(38), 0, 12632256);
               break;
            }

            switch(building.getType()) {
            case 13:
               popup = new PopupMenu(20, 80, GameCore.getText(39), 0, 12632256);
               break;
            case 17:
               // Type 17 works only in phase 2 or 3. Every other type, handled below, works only
               // outside those phases. Both show text 41 on success.
               if(this.player.getPhase() != 3 && this.player.getPhase() != 2) {
                  popup = new PopupMenu(20, 80, GameCore.getText(40), 0, 12632256);
                  break;
               }

               this.player.selectSlot(building.getType(), true);
               popup = new PopupMenu(20, 80, GameCore.getText(41), 0, 12632256);
               break;
            default:
               if(this.player.getPhase() != 3 && this.player.getPhase() != 2) {
                  this.player.selectSlot(building.getType(), true);
                  popup = new PopupMenu(20, 80, GameCore.getText(41), 0, 12632256);
                  break;
               }

               popup = new PopupMenu(20, 80, GameCore.getText(42), 0, 12632256);
               break;
            }
            break;
         }
         default:
            break;
         }

         // The popup becomes a child of this node, and handling of the key ends here.
         if(popup != null) {
            this.insertChild(popup);
            return;
         }
         break;
      }
      // Keys 1 and 8 close the menu by detaching this node.
      case 1:
      case 8:
         this.detach();
         return;
      case 3:
      case 52:
         // Adding the length before subtracting keeps the result non-negative: from tab 0 it gives
         // (5 + 0 - 1) % 5 = 4, the status tab.
         this.tabIndex = (this.tabNames.length + this.tabIndex - 1) % this.tabNames.length;
         // Selection and scroll are reset before the loader runs, so the new list starts at its
         // top.
         this.itemIndex = 0;
         this.scrollTop = 0;
         switch(this.tabIndex) {
         case 0:
            this.loadShop();
            break keys;
         case 1:
            this.loadBuildings();
            break keys;
         case 2:
            this.loadTasks();
            break keys;
         case 3:
            this.loadHonors();
            break keys;
         case 4:
            // The status tab has no list; switching to it only rebuilds the message text.
            this.buildStatusText();
            break;
         default:
            break;
         }
         return;
      case 4:
      case 54:
         // From tab 4 this wraps to (4 + 1) % 5 = 0, the shop.
         this.tabIndex = (this.tabIndex + 1) % this.tabNames.length;
         this.itemIndex = 0;
         this.scrollTop = 0;
         switch(this.tabIndex) {
         case 0:
            this.loadShop();
            break keys;
         case 1:
            this.loadBuildings();
            break keys;
         case 2:
            this.loadTasks();
            break keys;
         case 3:
            this.loadHonors();
            break keys;
         case 4:
            this.buildStatusText();
            break;
         default:
            break;
         }
         return;
      case 5:
      case 50:
         // On the last tab (status), up and down scroll the message box instead of a list.
         if(this.tabIndex == this.tabNames.length - 1) {
            this.messageBox.onPointer(key, type);
            return;
         }

         --this.itemIndex;
         // Clamped at 0. scrollTop follows by one row when the selection rises above the visible
         // window.
         if(this.itemIndex <= 0) {
            this.itemIndex = 0;
         }

         if(this.itemIndex < this.scrollTop) {
            --this.scrollTop;
         }

         // Resetting both counters makes the new row's description and marquee start from their
         // initial positions.
         this.scrollOffset = 12 - this.contentHeight;
         this.textScroll = 0;
         return;
      case 6:
      case 56:
         if(this.tabIndex == this.tabNames.length - 1) {
            this.messageBox.onPointer(key, type);
            return;
         }

         ++this.itemIndex;
         // Clamped to the last item. scrollTop advances by one row when the selection passes the
         // bottom of the window.
         if(this.itemIndex >= this.activeItems.size()) {
            this.itemIndex = this.activeItems.size() - 1;
         }

         if(this.itemIndex >= this.scrollTop + this.visibleRows) {
            ++this.scrollTop;
         }

         this.scrollOffset = 12 - this.contentHeight;
         this.textScroll = 0;
         break;
      default:
         break;
      }
   }

   /**
    * Draws a 4-pixel track with a thumb of height / pages. The offset divides before it
    * multiplies: height 100, pages 3, maxScroll 5 and scroll 2 give a 33-pixel thumb at y + (67 /
    * 5) * 2 = y + 26. When scroll equals lastScroll the thumb is pinned at y + 67. Every caller
    * passes the same value for maxScroll and lastScroll.
    */
   private static void drawScrollBar(Graphics graphics, int x, int y, int width, int height, int pages, int maxScroll, int scroll, int lastScroll) {
      int thumbHeight = height / pages;
      int thumbY;
      if(scroll == lastScroll) {
         thumbY = y + height - thumbHeight;
      } else {
         thumbY = y + (height - thumbHeight) / maxScroll * scroll;
      }

      graphics.setColor(12632256);
      graphics.fillRect(x, thumbY, 4, thumbHeight);
      graphics.setColor(0);
      graphics.drawRect(x, y, 4, height);
   }

   /**
    * Draws the base node, dims the whole 320x240 screen with a translucent fill, then draws the
    * tiled frame, the tab header and the current tab's content. The back label comes last. Each
    * call advances the animation cells, so the frame animates at the paint rate.
    */
   public final void paint(Graphics graphics) {
      super.paint(graphics);
      Util.fillAlphaRect(graphics, 0, 0, 320, 240, 1188419, 70);
      this.cornerAnim = this.tileSheet.nextCell(this.cornerTiles[0], this.cornerAnim);
      this.edgeAnim = this.tileSheet.nextCell(this.edgeTiles[0], this.edgeAnim);
      this.arrowAnim = this.tileSheet.nextCell(this.arrowTiles[0], this.arrowAnim);
      int columns;
      int frameWidth;
      // The tile count rounds up. frameWidth 318 - 2 - 46 = 270 gives 33 tiles with 6 pixels left
      // over, so 34 tiles are drawn, spanning 272 pixels.
      if((frameWidth = rightEdge - leftMargin - (innerPad << 1)) % tileSize == 0) {
         columns = frameWidth / tileSize;
      } else {
         columns = frameWidth / tileSize + 1;
      }

      for(int column = 0; column < columns; ++column) {
         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin + innerPad + column * tileSize, topMargin, this.edgeTiles[0], this.edgeAnim, 0, false);
         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin + innerPad + column * tileSize, bottomEdge, this.edgeTiles[1], this.edgeAnim, 0, false);
      }

      int rows;
      int frameHeight;
      // frameHeight 218 - 32 - 46 = 140 gives 17 tiles with 4 pixels left over, so 18 rows.
      if((frameHeight = bottomEdge - topMargin - (innerPad << 1)) % tileSize == 0) {
         rows = frameHeight / tileSize;
      } else {
         rows = frameHeight / tileSize + 1;
      }

      for(int row = 0; row < rows; ++row) {
         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin, topMargin + innerPad + row * tileSize, this.edgeTiles[2], this.edgeAnim, 0, false);
         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, rightEdge, topMargin + innerPad + row * tileSize, this.edgeTiles[3], this.edgeAnim, 0, false);
      }

      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin, topMargin, this.cornerTiles[0], this.cornerAnim, 0, false);
      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, rightEdge, topMargin, this.cornerTiles[1], this.cornerAnim, 0, false);
      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin, bottomEdge, this.cornerTiles[2], this.cornerAnim, 0, false);
      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, rightEdge, bottomEdge, this.cornerTiles[3], this.cornerAnim, 0, false);
      this.titleAnim = this.tileSheet.nextCell(this.titleTile, this.titleAnim);
      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, 160, topMargin, this.titleTile, this.titleAnim, 0, false);
      // Header: the previous, current and next tab labels sit at x 80, 160 and 240, using the same
      // wrap-around as tab switching. The arrow tiles sit between them at x 112 and 208.
      int tabLabelY = topMargin / 2 - ScreenMetrics.LINE_HEIGHT / 3;
      ScreenMetrics.drawText(graphics, this.tabNames[(this.tabNames.length + this.tabIndex - 1) % this.tabNames.length], 80, tabLabelY, 6724044L, 8);
      ScreenMetrics.drawText(graphics, this.tabNames[this.tabIndex], 160, tabLabelY, 56515762388223L, 1);
      ScreenMetrics.drawText(graphics, this.tabNames[(this.tabIndex + 1) % this.tabNames.length], 240, tabLabelY, 6724044L, 4);
      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, 112, topMargin / 2, this.arrowTiles[0], this.arrowAnim, 0, false);
      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, 208, topMargin / 2, this.arrowTiles[1], this.arrowAnim, 0, false);
      switch(this.tabIndex) {
      // The shop is drawn inline. Only the shop shows an experience line above its list, so its
      // rows start LINE_HEIGHT * 3 / 2 lower than on the other list tabs.
      case 0: {
         String goldText = new StringBuffer().append(GameCore.getText(54)).append(this.player.getExperience()).toString();
         graphics.setColor(12632256);
         ScreenMetrics.drawText(graphics, goldText, 160, topMargin + listPad, 12632256L, 1);
         // (318 - 2 - 10) / 8 = 38 separator tiles above and below the list, plus one tile aligned
         // to the right end at x 318 + 1 - 5 - 8 = 306.
         int separatorTiles = (rightEdge - leftMargin - (listPad << 1)) / tileSize;

         for(int tile = 0; tile < separatorTiles; ++tile) {
            this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin - 1 + listPad + tile * tileSize, topMargin + ScreenMetrics.LINE_HEIGHT * 3 / 2, this.edgeTiles[0], this.edgeAnim, 0, false);
            this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin - 1 + listPad + tile * tileSize, bottomEdge - this.contentHeight, this.edgeTiles[0], this.edgeAnim, 0, false);
         }

         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, rightEdge + 1 - listPad - tileSize, topMargin + ScreenMetrics.LINE_HEIGHT * 3 / 2, this.edgeTiles[0], this.edgeAnim, 0, false);
         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, rightEdge + 1 - listPad - tileSize, bottomEdge - this.contentHeight, this.edgeTiles[0], this.edgeAnim, 0, false);
         // Counts the 24-pixel rows that fit between the header line and the description pane.
         // Input handling uses this value to clamp scrolling.
         this.visibleRows = (bottomEdge - topMargin - ScreenMetrics.LINE_HEIGHT * 3 / 2 - this.contentHeight - listPad * 3) / rowHeight;

         for(int row = 0; row < this.visibleRows && row + this.scrollTop < this.shopItems.size(); ++row) {
            Item item = (Item)this.shopItems.elementAt(row + this.scrollTop);
            if(row + this.scrollTop == this.itemIndex) {
               graphics.setColor(15897600);
            } else {
               graphics.setColor(12632256);
            }

            StringBuffer buffer;
            (buffer = new StringBuffer()).append(item.getName());
            buffer.append("        ");
            buffer.append(String.valueOf(item.getCost()));
            String rowText = buffer.toString();
            // The icon goes at x 2 + 24 + 5 = 31, with y at the bottom of its row. The text is
            // clipped to the name column, which starts at x 57 and is 318 - 2 - 25 - 55 = 236
            // pixels wide.
            item.drawAt(graphics, leftMargin + rowHeight + listPad, topMargin + ScreenMetrics.LINE_HEIGHT * 3 / 2 + (listPad << 1) + (row + 1) * rowHeight);
            graphics.setClip(leftMargin + nameColumnWidth, topMargin + ScreenMetrics.LINE_HEIGHT * 3 / 2 + (listPad << 1) + row * rowHeight, rightEdge - leftMargin - 25 - nameColumnWidth, rowHeight + 2);
            int stringWidth = ScreenMetrics.FONT.stringWidth(rowText);
            if(row + this.scrollTop == this.itemIndex && stringWidth > rightEdge - leftMargin - 25 - nameColumnWidth) {
               // the selected row scrolls horizontally when it is too wide
               graphics.drawString(rowText, leftMargin + nameColumnWidth - this.textScroll, topMargin + ScreenMetrics.LINE_HEIGHT * 3 / 2 + (listPad << 1) + 4 + row * rowHeight, 0);
               // Moves 2 pixels per frame. Once the whole text has passed, textScroll becomes -236
               // and the text re-enters at x 57 + 236 = 293, the right edge of the clip.
               this.textScroll += 2;
               if(this.textScroll >= stringWidth) {
                  this.textScroll = -(rightEdge - leftMargin - 25 - nameColumnWidth);
               }
            } else {
               graphics.drawString(rowText, leftMargin + nameColumnWidth, topMargin + ScreenMetrics.LINE_HEIGHT * 3 / 2 + (listPad << 1) + 4 + row * rowHeight, 0);
            }

            // The clip is restored to the full screen after each clipped draw so that later
            // drawing is not cut off.
            graphics.setClip(0, 0, 320, 240);
            if(row + this.scrollTop == this.itemIndex && item.getExtraArgs() != null) {
               int textHeight = item.getExtraArgs().length * ScreenMetrics.LINE_HEIGHT;
               // Advances one pixel per frame, and only for the selected row. Text taller than the
               // 33-pixel window scrolls until scrollOffset passes textHeight, then restarts from
               // -33. Shorter text stops at 0 and rests at the top of the window.
               ++this.scrollOffset;
               if(textHeight > this.contentHeight - 12) {
                  if(this.scrollOffset > textHeight) {
                     this.scrollOffset = 12 - this.contentHeight;
                  }
               } else if(this.scrollOffset >= 0) {
                  this.scrollOffset = 0;
               }

               // The pane top is 218 - 45 + 5 = 178 in the shop. Lines are LINE_HEIGHT apart and
               // shifted up by scrollOffset.
               int descriptionY = bottomEdge - this.contentHeight + 5;
               graphics.setClip(leftMargin + 7, descriptionY, rightEdge - leftMargin - (listPad << 1), this.contentHeight - 12);

               for(int line = 0; line < item.getExtraArgs().length; ++line) {
                  graphics.drawString(item.getExtraArgs()[line], leftMargin + 7, descriptionY + line * ScreenMetrics.LINE_HEIGHT - this.scrollOffset, 0);
               }

               graphics.setClip(0, 0, 320, 240);
            }
         }

         int pages;
         // The page count is the item count divided by visibleRows, rounded up: 7 items and 3 rows
         // give 3 pages. The bar is drawn only when there is more than one page.
         if((pages = this.shopItems.size() % this.visibleRows == 0 ? this.shopItems.size() / this.visibleRows : this.shopItems.size() / this.visibleRows + 1) > 1) {
            drawScrollBar(graphics, rightEdge - 11, topMargin + ScreenMetrics.LINE_HEIGHT * 3 / 2 + (listPad << 1) + 4, 4, bottomEdge - topMargin - this.contentHeight - innerPad - ScreenMetrics.LINE_HEIGHT * 3 / 2, pages, this.shopItems.size() - this.visibleRows, this.scrollTop, this.shopItems.size() - this.visibleRows);
         }

         // Bottom-left soft-key label; the slot tab draws text 53 in the same place.
         ScreenMetrics.drawText(graphics, GameCore.getText(52), 8, 240 - ScreenMetrics.LINE_HEIGHT, 13421772, 1513239, 0);
         break;
      }
      case 1:
         this.drawBuildings(graphics);
         break;
      case 2:
         this.drawTasks(graphics);
         break;
      case 3:
         this.drawHonors(graphics);
         break;
      case 4:
         this.messageBox.paint(graphics);
         break;
      default:
         break;
      }

      // Right-aligned 8 pixels from the screen edge, in the bottom strip whose right end onPointer
      // maps to key 1.
      String backText = GameCore.getText(51);
      ScreenMetrics.drawText(graphics, backText, 320 - ScreenMetrics.FONT.stringWidth(backText) - 8, 240 - ScreenMetrics.LINE_HEIGHT, 13421772, 1513239, 0);
   }

   /**
    * Uses the shop layout without the experience line, so text rows start at topMargin + 10 + 8.
    * With contentHeight 60, (218 - 32 - 60 - 15) / 24 = 4 rows fit.
    */
   private void drawBuildings(Graphics graphics) {
      // (306 + 2) / 8 = 38 tiles, drawn only along the top of the description pane.
      int separatorTiles = (rightEdge - leftMargin - (listPad << 1) + 2) / tileSize;

      for(int tile = 0; tile < separatorTiles; ++tile) {
         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin - 1 + listPad + tile * tileSize, bottomEdge - this.contentHeight, this.edgeTiles[0], this.edgeAnim, 0, false);
      }

      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, rightEdge + 1 - listPad - tileSize, bottomEdge - this.contentHeight, this.edgeTiles[0], this.edgeAnim, 0, false);
      int size = this.player.getSlots().size();
      this.visibleRows = (bottomEdge - topMargin - this.contentHeight - (5 + (listPad << 1))) / rowHeight;

      for(int row = 0; row < this.visibleRows && row + this.scrollTop < size; ++row) {
         Weapon building = (Weapon)this.player.getSlots().elementAt(row + this.scrollTop);
         if(row + this.scrollTop == this.itemIndex) {
            graphics.setColor(15897600);
         } else {
            graphics.setColor(12632256);
         }

         StringBuffer buffer;
         (buffer = new StringBuffer()).append(building.getName());
         buffer.append("    ");
         // Used slots get a blank gap and unused ones get text 55. Types 10 and 17 show two dashes
         // in place of a value.
         buffer.append(building.isUsed() ? "              " : GameCore.getText(55));
         buffer.append(building.getType() != 10 && building.getType() != 17 ? String.valueOf(building.getValue()) : "\u2014\u2014");
         String rowText = buffer.toString();
         // The icon sits at x 31; text rows are 3 pixels lower than the icon base offset, at
         // topMargin + 10 + 8.
         building.drawAt(graphics, leftMargin + rowHeight + listPad, topMargin + (listPad << 1) + 5 + (row + 1) * rowHeight);
         graphics.setClip(leftMargin + nameColumnWidth, topMargin + (listPad << 1) + 8 + row * rowHeight, rightEdge - leftMargin - 25 - nameColumnWidth, rowHeight + 2);
         int stringWidth = ScreenMetrics.FONT.stringWidth(rowText);
         if(row + this.scrollTop == this.itemIndex && stringWidth > rightEdge - leftMargin - 25 - nameColumnWidth) {
            graphics.drawString(rowText, leftMargin + nameColumnWidth - this.textScroll, topMargin + (listPad << 1) + 8 + row * rowHeight, 0);
            this.textScroll += 2;
            if(this.textScroll >= stringWidth) {
               this.textScroll = -(rightEdge - leftMargin - 25 - nameColumnWidth);
            }
         } else {
            graphics.drawString(rowText, leftMargin + nameColumnWidth, topMargin + (listPad << 1) + 8 + row * rowHeight, 0);
         }

         graphics.setClip(0, 0, 320, 240);
         // The description is the wrapped name lines from loadBuildings. The pane top is 218 - 60
         // + 5 = 163, and the window is 48 pixels tall.
         if(row + this.scrollTop == this.itemIndex && building.getExtraArgs() != null) {
            int textHeight = building.getExtraArgs().length * ScreenMetrics.LINE_HEIGHT;
            ++this.scrollOffset;
            if(textHeight > this.contentHeight - 12) {
               if(this.scrollOffset > textHeight) {
                  this.scrollOffset = 12 - this.contentHeight;
               }
            } else if(this.scrollOffset >= 0) {
               this.scrollOffset = 0;
            }

            int descriptionY = bottomEdge - this.contentHeight + 5;
            graphics.setClip(leftMargin + 8, descriptionY, rightEdge - leftMargin - (listPad << 1), this.contentHeight - 12);

            for(int line = 0; line < building.getExtraArgs().length; ++line) {
               graphics.drawString(building.getExtraArgs()[line], leftMargin + 8, descriptionY + line * ScreenMetrics.LINE_HEIGHT - this.scrollOffset, 0);
            }

            graphics.setClip(0, 0, 320, 240);
         }
      }

      int pages;
      // The bar starts at topMargin + 13 because there is no experience line above this list.
      if((pages = size % this.visibleRows == 0 ? size / this.visibleRows : size / this.visibleRows + 1) > 1) {
         drawScrollBar(graphics, rightEdge - 11, topMargin + 13, 4, bottomEdge - topMargin - this.contentHeight - listPad * 3 - ScreenMetrics.LINE_HEIGHT, pages, size - this.visibleRows, this.scrollTop, size - this.visibleRows);
      }

      ScreenMetrics.drawText(graphics, GameCore.getText(53), 8, 240 - ScreenMetrics.LINE_HEIGHT, 13421772, 1513239, 0);
   }

   /**
    * Tasks have no icon or value column, so names are clipped from leftMargin +
    * ScreenMetrics.margin rather than from the name column. With contentHeight 70, (218 - 32 - 70
    * - 10) / 24 = 4 rows fit.
    */
   private void drawTasks(Graphics graphics) {
      int separatorTiles = (rightEdge - leftMargin - (listPad << 1) + 2) / tileSize;

      for(int tile = 0; tile < separatorTiles; ++tile) {
         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin - 1 + listPad + tile * tileSize, bottomEdge - this.contentHeight, this.edgeTiles[0], this.edgeAnim, 0, false);
      }

      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, rightEdge + 1 - listPad - tileSize, bottomEdge - this.contentHeight, this.edgeTiles[0], this.edgeAnim, 0, false);
      this.visibleRows = (bottomEdge - topMargin - this.contentHeight - 10) / rowHeight;

      for(int row = 0; row < this.visibleRows && row + this.scrollTop < this.taskItems.size(); ++row) {
         FrameData task;
         // An entry that is null or unnamed is skipped, leaving its row blank.
         if((task = (FrameData)this.taskItems.elementAt(row + this.scrollTop)) != null && task.getName() != null) {
            if(row + this.scrollTop == this.itemIndex) {
               graphics.setColor(15897600);
            } else {
               graphics.setColor(12632256);
            }

            graphics.setClip(leftMargin + ScreenMetrics.margin, topMargin + (listPad << 1) + 8 + row * rowHeight, rightEdge - leftMargin - 25 - ScreenMetrics.margin, rowHeight + 2);
            int stringWidth = ScreenMetrics.FONT.stringWidth(task.getName());
            if(row + this.scrollTop == this.itemIndex && stringWidth > rightEdge - leftMargin - 25 - ScreenMetrics.margin) {
               graphics.drawString(task.getName(), leftMargin + ScreenMetrics.margin - this.textScroll, topMargin + (listPad << 1) + 8 + row * rowHeight, 0);
               this.textScroll += 2;
               if(this.textScroll >= stringWidth) {
                  this.textScroll = -(rightEdge - leftMargin - 25 - ScreenMetrics.margin);
               }
            } else {
               graphics.drawString(task.getName(), leftMargin + ScreenMetrics.margin, topMargin + (listPad << 1) + 8 + row * rowHeight, 0);
            }

            graphics.setClip(0, 0, 320, 240);
            // The description is the level text that loadTasks set. When no status entry matched
            // it is null, and no pane text is drawn.
            if(row + this.scrollTop == this.itemIndex && task.getItems() != null) {
               int textHeight = task.getItems().length * ScreenMetrics.LINE_HEIGHT;
               ++this.scrollOffset;
               if(textHeight > this.contentHeight - 12) {
                  if(this.scrollOffset > textHeight) {
                     this.scrollOffset = 12 - this.contentHeight;
                  }
               } else if(this.scrollOffset >= 0) {
                  this.scrollOffset = 0;
               }

               int descriptionY = bottomEdge - this.contentHeight + 5;
               graphics.setClip(leftMargin + 8, descriptionY, rightEdge - leftMargin - (listPad << 1), this.contentHeight - 12);

               for(int line = 0; line < task.getItems().length; ++line) {
                  graphics.drawString(task.getItems()[line], leftMargin + 8, descriptionY + line * ScreenMetrics.LINE_HEIGHT - this.scrollOffset, 0);
               }

               graphics.setClip(0, 0, 320, 240);
            }
         }
      }

      int pages;
      if((pages = this.taskItems.size() % this.visibleRows == 0 ? this.taskItems.size() / this.visibleRows : this.taskItems.size() / this.visibleRows + 1) > 1) {
         drawScrollBar(graphics, rightEdge - 11, topMargin + 13, 4, bottomEdge - topMargin - this.contentHeight - listPad * 3 - ScreenMetrics.LINE_HEIGHT, pages, this.taskItems.size() - this.visibleRows, this.scrollTop, this.taskItems.size() - this.visibleRows);
      }
   }

   /**
    * Follows the shop list, but each row ends with text 56 or 57 depending on whether the honor's
    * bit is set in the player's flags.
    */
   private void drawHonors(Graphics graphics) {
      int separatorTiles = (rightEdge - leftMargin - (listPad << 1) + 2) / tileSize;

      for(int tile = 0; tile < separatorTiles; ++tile) {
         this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, leftMargin - 1 + listPad + tile * tileSize, bottomEdge - this.contentHeight, this.edgeTiles[0], this.edgeAnim, 0, false);
      }

      this.tileSheet.draw(DefaultRenderer.getInstance(), graphics, rightEdge + 1 - listPad - tileSize, bottomEdge - this.contentHeight, this.edgeTiles[0], this.edgeAnim, 0, false);
      this.visibleRows = (bottomEdge - topMargin - this.contentHeight - 10) / rowHeight;

      for(int row = 0; row < this.visibleRows && row + this.scrollTop < this.honorItems.size(); ++row) {
         Item item = (Item)this.honorItems.elementAt(row + this.scrollTop);
         if(row + this.scrollTop == this.itemIndex) {
            graphics.setColor(15897600);
         } else {
            graphics.setColor(12632256);
         }

         StringBuffer buffer;
         (buffer = new StringBuffer()).append(item.getName());
         // By operator precedence the test reads as (1 << (type - 70)) & flags: type 72 checks bit
         // 2, value 4.
         buffer.append("    ");
         // honor ids start at 70; each one has a bit in the unlock mask
         buffer.append((1 << item.getType() - 70 & this.player.getFlags()) != 0 ? GameCore.getText(56) : GameCore.getText(57));
         String rowText = buffer.toString();
         // The icon x here is leftMargin + rowHeight + 4 = 30.
         item.drawAt(graphics, leftMargin + rowHeight + 4, topMargin + (listPad << 1) + 5 + (row + 1) * rowHeight);
         graphics.setClip(leftMargin + nameColumnWidth, topMargin + (listPad << 1) + 8 + row * rowHeight, rightEdge - leftMargin - 25 - nameColumnWidth, rowHeight + 2);
         int stringWidth = ScreenMetrics.FONT.stringWidth(rowText);
         if(row + this.scrollTop == this.itemIndex && stringWidth > rightEdge - leftMargin - 25 - nameColumnWidth) {
            graphics.drawString(rowText, leftMargin + nameColumnWidth - this.textScroll, topMargin + (listPad << 1) + 8 + row * rowHeight, 0);
            this.textScroll += 2;
            if(this.textScroll >= stringWidth) {
               this.textScroll = -(rightEdge - leftMargin - 25 - nameColumnWidth);
            }
         } else {
            graphics.drawString(rowText, leftMargin + nameColumnWidth, topMargin + (listPad << 1) + 8 + row * rowHeight, 0);
         }

         graphics.setClip(0, 0, 320, 240);
         if(row + this.scrollTop == this.itemIndex && item.getExtraArgs() != null) {
            int textHeight = item.getExtraArgs().length * ScreenMetrics.LINE_HEIGHT;
            ++this.scrollOffset;
            if(textHeight > this.contentHeight - 12) {
               if(this.scrollOffset > textHeight) {
                  this.scrollOffset = 12 - this.contentHeight;
               }
            } else if(this.scrollOffset >= 0) {
               this.scrollOffset = 0;
            }

            int descriptionY = bottomEdge - this.contentHeight + 5;
            graphics.setClip(leftMargin + 8, descriptionY, rightEdge - leftMargin - (listPad << 1), this.contentHeight - 12);

            for(int line = 0; line < item.getExtraArgs().length; ++line) {
               graphics.drawString(item.getExtraArgs()[line], leftMargin + 8, descriptionY + line * ScreenMetrics.LINE_HEIGHT - this.scrollOffset, 0);
            }

            graphics.setClip(0, 0, 320, 240);
         }
      }

      int pages;
      // Shown only with more than one page, using the same rounding as the other lists.
      if((pages = this.honorItems.size() % this.visibleRows == 0 ? this.honorItems.size() / this.visibleRows : this.honorItems.size() / this.visibleRows + 1) > 1) {
         drawScrollBar(graphics, rightEdge - 11, topMargin + 13, 4, bottomEdge - topMargin - this.contentHeight - listPad * 3 - ScreenMetrics.LINE_HEIGHT, pages, this.honorItems.size() - this.visibleRows, this.scrollTop, this.honorItems.size() - this.visibleRows);
      }
   }
}
