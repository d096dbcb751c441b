/*
 * Shows a five-tab in-game menu (support shop, weapons, tasks, medals and status) inside a tiled
 * sprite frame, and turns key presses into purchases, weapon selection, row movement and tab
 * changes. Each show method builds or refreshes the list for its tab, word-wraps every entry's
 * description into a string array held by the entry, and sets panelHeight, scrollPixel and
 * currentList. paint then switches on tabIndex to a per-tab drawer. The drawers write visibleRows
 * and advance marqueeOffset and scrollPixel on every frame, and onPointer reads and resets those
 * same fields, so key handling uses the values left by the last paint. The shop, task and medal
 * lists are read from Lua globals on first visit and cached; the weapon list is the player's own
 * slot vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Is both a scene node, so it can insert popups as children and detach itself, and a Scene that
 * receives key events and paints.
 */
public final class ShopScreen extends SceneNode
        implements Scene {
    /**
     * Frame geometry in pixels on the 240x320 canvas that paint clears. The border runs from x 2
     * to 238 and from y 32 to 298, with 23-pixel corner pieces and 8-pixel edge tiles. These
     * fields are static but not final, and every layout formula below reads them.
     */
    private static int cornerSize = 23;
    private static int frameTop = 32;
    /**
     * Height of one list row. It is also reused as the icon's x inset, so icons sit at frameLeft +
     * 24 + padding.
     */
    private static int rowHeight = 24;
    /**
     * Left inset of the row label. It leaves a label column 238 - 2 - 25 - 55 = 156 pixels wide,
     * which is the clip width and the marquee limit.
     */
    private static int textOffset = 55;
    private static int tileSize = 8;
    private static int padding = 5;
    private static int frameLeft = 2;
    private static int frameRight = 238;
    private static int frameBottom = 298;
    /**
     * Current tab, 0 to 4, indexing tabNames. The confirm key, the tab keys and paint all switch
     * on it.
     */
    private int tabIndex = 0;
    /**
     * selectedRow indexes currentList and scrollOffset is the index of the first visible row. The
     * up and down keys keep selectedRow inside [scrollOffset, scrollOffset + visibleRows) by
     * shifting scrollOffset one step at a time.
     */
    private int selectedRow = 0;
    private int scrollOffset = 0;
    /**
     * Written by the draw code on each frame for the active tab and read by the down key. After a
     * tab change it still holds the previous tab's value until the next paint.
     */
    private int visibleRows;
    /**
     * Vertical scroll of the description panel. It starts at 12 - panelHeight, so the first line
     * begins at the bottom of the panel's clip and then climbs one pixel per frame.
     */
    private int scrollPixel;
    /**
     * Horizontal scroll of an over-wide selected label, advanced two pixels per frame by the draw
     * code.
     */
    private int marqueeOffset;
    /**
     * Height of the description panel at the foot of the frame. Each show method sets it for its
     * tab: 45 for the shop, 60 for weapons, 70 for tasks and medals.
     */
    private int panelHeight;
    /**
     * Tab titles in order: support, weapons, tasks, medals, status. The order must match the index
     * cases in onPointer and paint.
     */
    private String[] tabNames = new String[]{"支援", "武器", "任務", "勛章", "狀態"};
    /**
     * Menu sprite frame numbers. Corners are placed top-left, top-right, bottom-left,
     * bottom-right; edges top, bottom, left, right; the arrows are left and right.
     */
    private int[] cornerFrames = new int[]{4, 5, 6, 7};
    private int[] edgeFrames = new int[]{8, 9, 10, 11};
    private int[] arrowFrames = new int[]{2, 3};
    private int titleFrame = 12;
    /**
     * Current animation cell of each sprite. Only index 0 of the corner, edge and arrow arrays
     * drives advancement, so all four corners share one cell, as do all edges and both arrows.
     */
    private int cornerAnim;
    private int edgeAnim;
    private int titleAnim;
    private int arrowAnim;
    private SpriteSet spriteSheet;
    /**
     * Cached lists for tabs 0, 2 and 3, built on first visit. currentList points at the active
     * tab's list and is what the down key clamps against.
     */
    private Vector shopItems;
    private Vector taskItems;
    private Vector honorItems;
    private Vector currentList;
    /**
     * Scrollable text view for the status tab, created on the first showStatus call.
     */
    private ScreenMetrics textPanel;
    private Hero2 player;

    /**
     * Loads the menu sprites and seeds each animation with its first cell. It then fetches the
     * player from the game core once and opens the shop tab, so tabIndex 0 and currentList agree
     * from the start.
     */
    public ShopScreen() {
        this.spriteSheet = SpriteSet.load("Menu.xani");
        this.cornerAnim = this.spriteSheet.firstCell(this.cornerFrames[0], 0);
        this.edgeAnim = this.spriteSheet.firstCell(this.edgeFrames[0], 0);
        this.titleAnim = this.spriteSheet.firstCell(this.titleFrame, 0);
        this.arrowAnim = this.spriteSheet.firstCell(this.arrowFrames[0], 0);
        this.player = GameCore.getInstance().getPlayer();
        this.showShop();
    }

    /**
     * Rewraps every weapon description on each visit, unlike the cached tabs, to a width of 236 -
     * 23 = 213 pixels. The lines are stored on the weapon itself, where drawWeapons reads them
     * back.
     */
    private void showWeapons() {
        for (int index = 0; index < this.player.getSlots().size(); ++index) {
            Weapon weapon = (Weapon) this.player.getSlots().elementAt(index);
            String[] lines = ScreenMetrics.wrapText(weapon.getDescription(),
                    frameRight - frameLeft - cornerSize, ScreenMetrics.FONT);
            weapon.setExtraArgs(lines);
        }
        this.panelHeight = 60;
        this.scrollPixel = 12 - this.panelHeight;
        // currentList becomes the player's slot vector itself, so the row count follows the
        // player's slots.
        this.currentList = this.player.getSlots();
    }

    /**
     * On first use, builds the shop list from the Lua global GAME_SHOP, an array of item ids. A
     * missing table leaves the list empty, which the buy key checks for. Each item's wrapped
     * description is stored through setExtraArgs.
     */
    private void showShop() {
        if (this.shopItems == null) {
            this.shopItems = new Vector(2, 2);
            DataNode shopTable;
            if ((shopTable = (DataNode) GameCore.getInstance()
                    .getLuaState().getGlobals().get("GAME_SHOP")) != null) {
                int count = shopTable.size();

                // Lua arrays start at 1, so the loop runs from 1 to count inclusive.
                for (int index = 1; index <= count; ++index) {
                    // The Lua number is read as a long and narrowed to an int id before the item
                    // lookup.
                    int itemId = (int) Numbers.asNumber(shopTable.get(index))
                            .longValue();
                    Item item;
                    (item = Item.findById(itemId)).setExtraArgs(
                            ScreenMetrics.wrapText(item.getDescription(),
                                    frameRight - frameLeft - cornerSize, ScreenMetrics.FONT));
                    this.shopItems.addElement(item);
                }
            }
        }

        // The shop panel is 45 pixels, so scrollPixel starts at 12 - 45 = -33.
        this.panelHeight = 45;
        this.scrollPixel = 12 - this.panelHeight;
        this.currentList = this.shopItems;
    }

    /**
     * Builds the task list once from the player's enabled tasks. Each task's name and level text
     * come from GAME_TASKS, read at task id + 1 because the Lua table starts at 1. The list is
     * cached, so tasks enabled after the first visit do not appear on this screen instance.
     */
    private void showTasks() {
        if (this.taskItems == null) {
            this.taskItems = new Vector(2, 2);
            DataNode taskTable = (DataNode) GameCore.getInstance()
                    .getLuaState().getGlobals().get("GAME_TASKS");
            DataNode taskEntry;

            for (int index = 0; index < this.player.getTasks().size();
                    ++index) {
                FrameData task;
                if ((task = (FrameData) this.player.getTasks().elementAt(index))
                        .isEnabled()) {
                    // Without a table or a matching entry, the task keeps whatever name it already
                    // had, and the name check below decides whether it is listed.
                    if (taskTable != null
                            && (taskEntry = (DataNode) taskTable.get(task.getId() + 1)) != null) {
                        task.setName(Numbers.asString(taskEntry.get("name")));
                        DataNode statusList = (DataNode) taskEntry.get("status");

                        // pick the description matching the task's current level
                        for (int statusIndex = 1; statusIndex <= statusList.size(); ++statusIndex) {
                            // Each status is a pair {level, text}. If several pairs share the
                            // task's level, the last one wins, because each match overwrites the
                            // previous setItems.
                            DataNode status = (DataNode) statusList.get(statusIndex);
                            if (Numbers.asNumber(status.get(1)).longValue() == task
                                    .getLevel()) {
                                String text = Numbers
                                        .asString(status.get(2));
                                String[] lines = ScreenMetrics.wrapText(text,
                                        frameRight - frameLeft - cornerSize,
                                        ScreenMetrics.FONT);
                                task.setItems(lines);
                            }
                        }
                    }

                    // Tasks still without a name are left out, so taskItems can be shorter than
                    // the number of enabled tasks.
                    if (task.getName() != null) {
                        this.taskItems.addElement(task);
                    }
                }
            }
        }

        // Tasks and medals share a 70-pixel panel, so scrollPixel starts at -58.
        this.panelHeight = 70;
        this.scrollPixel = 12 - this.panelHeight;
        this.currentList = this.taskItems;
    }

    /**
     * Same pattern as showShop, but it reads GAME_HONOR. Whether a medal is owned is not stored
     * here; drawHonor reads it from the player's flags on each frame.
     */
    private void showHonor() {
        if (this.honorItems == null) {
            this.honorItems = new Vector(2, 2);
            DataNode honorTable;
            if ((honorTable = (DataNode) GameCore.getInstance()
                    .getLuaState().getGlobals().get("GAME_HONOR")) != null) {
                int count = honorTable.size();

                for (int index = 1; index <= count; ++index) {
                    int itemId = (int) Numbers.asNumber(honorTable.get(index))
                            .longValue();
                    Item item;
                    (item = Item.findById(itemId)).setExtraArgs(
                            ScreenMetrics.wrapText(item.getDescription(),
                                    frameRight - frameLeft - cornerSize, ScreenMetrics.FONT));
                    this.honorItems.addElement(item);
                }
            }
        }

        this.panelHeight = 70;
        this.scrollPixel = 12 - this.panelHeight;
        this.currentList = this.honorItems;
    }

    /**
     * Rebuilds the status text on every visit from current player values, one label and value per
     * line separated by newlines. It then lays the text out in the lazily created textPanel.
     */
    private void showStatus() {
        StringBuffer text = new StringBuffer();
        text.append("當前生命        ");
        text.append(this.player.getCountdown());
        text.append("\n最大生命        ");
        text.append(this.player.getInitialCountdown());
        text.append("\n當前護甲        ");
        text.append(this.player.getWaitTime());
        text.append("\n最大護甲        ");
        text.append(this.player.getDefaultWait());
        text.append("\n軍銜稱號        ");
        text.append(this.player.getRankTitle());
        text.append("\n軍銜等級        ");
        // Rank level is stored zero-based and shown one-based out of 17: level 0 displays as 1/17.
        text.append(this.player.getRankLevel() + 1);
        text.append("/17");
        text.append("\n當前軍功        ");
        text.append(this.player.getExperience());
        text.append("\n軍功消耗        ");
        text.append(this.player.getScore());
        text.append("\n地圖收集        ");
        // The unlocked count is shown plus one, out of 16.
        text.append(this.player.countUnlocked() + 1);
        text.append("/16");
        text.append("\n武器收集        ");
        text.append(this.player.countAvailableSlots());
        text.append("/8");
        // The panel's style and colors are set only once; later visits only redo the layout with
        // fresh text.
        if (this.textPanel == null) {
            this.textPanel = new ScreenMetrics();
            this.textPanel.setStyle((byte) 4, 12632256, 12632256, 1);
            this.textPanel.setItems(0, new Long(0L), 4, 0,
                    new Long(12632256L), 4);
        }

        // Layout box: x 17, y 39, width 236 - 30 = 206 and height 298 - 32 - 23 = 243.
        this.textPanel.layout(text.toString(), frameLeft + 15,
                frameTop + 7, frameRight - frameLeft - 30, frameBottom - frameTop - cornerSize,
                ScreenMetrics.FONT, false);
    }

    /**
     * Handles key events and ignores those whose state is 1. Codes 0, 2 and 53 confirm, 1 closes
     * the screen, 3/52 and 4/54 go to the previous or next tab, and 5/50 and 6/56 move the
     * selection up or down. In MIDP, 50, 52, 53, 54 and 56 are the keypad keys 2, 4, 5, 6 and 8.
     */
    public final void onPointer(int keyCode, int state) {
        if (state != 1) {
            switch (keyCode) {
                case 0:
                case 2:
                case 53:
                    // Confirm only builds a popup on tabs 0 and 1. On the other tabs popup stays
                    // null and the key does nothing.
                    PopupMenu popup = null;
                    switch (this.tabIndex) {
                        case 0:
                            // An empty shop has no row to buy.
                            if (this.selectedRow < 0 || this.selectedRow >= this.shopItems.size()) {
                                return;
                            }
                            Item item = (Item) this.shopItems
                                    .elementAt(this.selectedRow);
                            // Merit is checked against the price before any ownership check, so a
                            // player who cannot afford an owned weapon is told the merit is short.
                            if (this.player.getExperience() < item.getCost()) {
                                popup = new PopupMenu(20, 80,
                                        "購買失敗！原因：您的軍功值不夠", 0,
                                        12632256, 0);
                                break;
                            } else {
                                String success = "購買成功！";
                                String message;
                                // The labeled block lets each refusal case set its message and
                                // jump past the charge. Only a normal exit from the switch reaches
                                // the payment and sets the success message.
                                purchase: {
                                    switch (item.getType()) {
                                        // Weapon types are refused only when the player already
                                        // has a slot of that type marked used; otherwise the
                                        // purchase goes ahead.
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 17:
                                            Weapon owned;
                                            if ((owned = this.player
                                                    .findSlot(
                                                            item.getType())) != null
                                                    && owned.isUsed()) {
                                                message = "您已經擁有該武器，無需再購買！";
                                                break purchase;
                                            }
                                            break;
                                        // Type 34 is refused when the player's unlocked entry 34
                                        // is already set.
                                        case 34:
                                            if (this.player.isUnlocked(34)) {
                                                message = "您已經擁有該地圖，無需再購買！";
                                                break purchase;
                                            }
                                            break;
                                        // Types 50 and 51 are refused when current health, or
                                        // current armor, is already at or above its maximum.
                                        case 50:
                                            if (this.player
                                                    .getCountdown() >= this.player
                                                    .getInitialCountdown()) {
                                                message = "您的生命值已經是最大值，無需購買醫藥包！";
                                                break purchase;
                                            }
                                            break;
                                        case 51:
                                            if (this.player
                                                    .getWaitTime() >= this.player
                                                    .getDefaultWait()) {
                                                message = "您的護甲值已經是最大值，無需購買護甲包！";
                                                break purchase;
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    // only charged when the item is not already owned or full
                                    this.player
                                            .setExperience(
                                                    this.player.getExperience()
                                                            - item.getCost());
                                    // The amount spent is added to score, which the status tab
                                    // shows as merit spent. For example, cost 300 with 1000 merit
                                    // leaves 700 and adds 300 to score.
                                    this.player
                                            .setScore(this.player
                                                    .getScore()
                                                    + item.getCost());
                                    // Payment is taken before apply runs, so the item takes effect
                                    // after merit has already been deducted.
                                    item.apply(this.player, true);
                                    message = success;
                                }
                                // Success and refusal messages share one popup position, lower
                                // than the not-enough-merit popup.
                                popup = new PopupMenu(20, 106, message, 0,
                                        12632256, 0);
                                break;
                            }
                        // On the weapons tab the selection indexes the player's slot vector
                        // directly, the same list drawWeapons paints.
                        case 1:
                            Weapon weapon;
                            if ((weapon = (Weapon) this.player.getSlots()
                                    .elementAt(this.selectedRow)) == null) {
                                return;
                            }

                            // A slot not marked used is listed but cannot be equipped.
                            if (!weapon.isUsed()) {
                                popup = new PopupMenu(20, 106,
                                        "使用失敗，您暫未擁有該武器！", 0,
                                        12632256, 0);
                                break;
                            } else {
                                switch (weapon.getType()) {
                                    // Type 16 can be equipped only while the player's phase is 2
                                    // or 3. The default branch is the reverse, so the two groups
                                    // never both succeed in the same phase. Type 17 is always
                                    // refused.
                                    case 16:
                                        if (this.player.getPhase() != 3
                                                && this.player.getPhase() != 2) {
                                            popup = new PopupMenu(20, 106,
                                                    "使用失敗，無法裝備該武器！", 0,
                                                    12632256, 0);
                                        } else {
                                            this.player.selectSlot(weapon.getType(),
                                                    true);
                                            popup = new PopupMenu(20, 106,
                                                    "使用成功！", 0, 12632256, 0);
                                        }
                                        break;
                                    case 17:
                                        popup = new PopupMenu(20, 106,
                                                "使用失敗，隻能選擇主武器使用！", 0,
                                                12632256, 0);
                                        break;
                                    default:
                                        // The failure message ties phases 2 and 3 to aircraft and
                                        // armored vehicles, which cannot switch to ordinary
                                        // weapons.
                                        if (this.player.getPhase() != 3
                                                && this.player.getPhase() != 2) {
                                            this.player.selectSlot(weapon.getType(),
                                                    true);
                                            popup = new PopupMenu(20, 106,
                                                    "使用成功！", 0, 12632256, 0);
                                        } else {
                                            popup = new PopupMenu(20, 106,
                                                    "使用失敗，飛機和裝甲車不能選擇其他武器！", 0,
                                                    12632256, 0);
                                        }
                                }
                            }
                    }
                    // Adding the popup as a child puts it over this screen, and the key event ends
                    // here.
                    if (popup != null) {
                        this.insertChild(popup);
                        return;
                    }
                    break;
                case 1:
                    // Back removes this screen from its parent.
                    this.detach();
                    return;
                case 3:
                case 52:
                    // Adding length before subtracting keeps the modulo non-negative: from tab 0
                    // it gives (5 + 0 - 1) % 5 = 4, wrapping to status. Selection and scroll reset
                    // so the new list starts at its top.
                    this.tabIndex = (this.tabNames.length + this.tabIndex - 1)
                            % this.tabNames.length;
                    this.selectedRow = 0;
                    this.scrollOffset = 0;
                    switch (this.tabIndex) {
                        case 0:
                            this.showShop();
                            return;
                        case 1:
                            this.showWeapons();
                            return;
                        case 2:
                            this.showTasks();
                            return;
                        case 3:
                            this.showHonor();
                            return;
                        // Status falls through to default, which only returns.
                        case 4:
                            this.showStatus();
                        default:
                            return;
                    }
                case 4:
                case 54:
                    // The next tab wraps from 4 back to 0; selection and scroll reset as for the
                    // previous tab.
                    this.tabIndex = (this.tabIndex + 1)
                            % this.tabNames.length;
                    this.selectedRow = 0;
                    this.scrollOffset = 0;
                    switch (this.tabIndex) {
                        case 0:
                            this.showShop();
                            return;
                        case 1:
                            this.showWeapons();
                            return;
                        case 2:
                            this.showTasks();
                            return;
                        case 3:
                            this.showHonor();
                            return;
                        case 4:
                            this.showStatus();
                        default:
                            return;
                    }
                case 5:
                case 50:
                    // On the status tab, up and down go to the text panel, which scrolls on its
                    // own.
                    if (this.tabIndex == 4) {
                        this.textPanel.onPointer(keyCode, state);
                        return;
                    }

                    // Moves up one row and stops at 0. When the row leaves the top of the window,
                    // the window shifts up by one.
                    --this.selectedRow;
                    if (this.selectedRow <= 0) {
                        this.selectedRow = 0;
                    }

                    if (this.selectedRow < this.scrollOffset) {
                        --this.scrollOffset;
                    }

                    // Resetting scrollPixel and marqueeOffset restarts the description and label
                    // scrolling for the newly selected row.
                    this.scrollPixel = 12 - this.panelHeight;
                    this.marqueeOffset = 0;
                    return;
                case 6:
                case 56:
                    if (this.tabIndex == 4) {
                        this.textPanel.onPointer(keyCode, state);
                        return;
                    }

                    // Moves down, clamps to the last index of currentList, and shifts the window
                    // by one when the row passes its bottom. visibleRows here is the value left by
                    // the latest paint.
                    ++this.selectedRow;
                    if (this.selectedRow >= this.currentList.size()) {
                        this.selectedRow = this.currentList.size() - 1;
                    }

                    if (this.selectedRow >= this.scrollOffset
                            + this.visibleRows) {
                        ++this.scrollOffset;
                    }

                    this.scrollPixel = 12 - this.panelHeight;
                    this.marqueeOffset = 0;
            }
        }
    }

    /**
     * Draws one frame in order: clear, advance the frame animations, tile the border, draw the
     * header with neighbouring tab names and arrows, draw the body for the current tab, then the
     * back label. Drawing the body also advances the marquee and description scroll, so scroll
     * speed is tied to the paint rate.
     */
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        graphics.setColor(1188419);
        // Clears the whole 240x320 canvas before any sprite is drawn.
        graphics.fillRect(0, 0, 240, 320);
        this.cornerAnim = this.spriteSheet.nextCell(
                this.cornerFrames[0], this.cornerAnim);
        this.edgeAnim = this.spriteSheet.nextCell(
                this.edgeFrames[0], this.edgeAnim);
        this.arrowAnim = this.spriteSheet.nextCell(
                this.arrowFrames[0], this.arrowAnim);
        int horizontalCount;
        // Counts the 8-pixel edge tiles between the corners, rounded up so the span is fully
        // covered. 238 - 2 - 46 = 190 pixels is 23 tiles with 6 left over, so 24 tiles.
        if ((horizontalCount = frameRight - frameLeft - (cornerSize << 1)) % tileSize == 0) {
            horizontalCount /= tileSize;
        } else {
            horizontalCount = horizontalCount / tileSize + 1;
        }

        for (int tile = 0; tile < horizontalCount; ++tile) {
            this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                    frameLeft + cornerSize + tile * tileSize, frameTop, this.edgeFrames[0],
                    this.edgeAnim, 0, false);
            this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                    frameLeft + cornerSize + tile * tileSize, frameBottom, this.edgeFrames[1],
                    this.edgeAnim, 0, false);
        }

        int verticalCount;
        // The vertical span is 298 - 32 - 46 = 220 pixels, 27 tiles with 4 left over, so 28 tiles
        // on each side edge.
        if ((verticalCount = frameBottom - frameTop - (cornerSize << 1)) % tileSize == 0) {
            verticalCount /= tileSize;
        } else {
            verticalCount = verticalCount / tileSize + 1;
        }

        for (int tile = 0; tile < verticalCount; ++tile) {
            this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                    frameLeft, frameTop + cornerSize + tile * tileSize, this.edgeFrames[2],
                    this.edgeAnim, 0, false);
            this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                    frameRight, frameTop + cornerSize + tile * tileSize, this.edgeFrames[3],
                    this.edgeAnim, 0, false);
        }

        // Corners are drawn after the edges, so they sit on top of the rounded-up last edge tile.
        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics, frameLeft, frameTop,
                this.cornerFrames[0], this.cornerAnim, 0, false);
        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics, frameRight, frameTop,
                this.cornerFrames[1], this.cornerAnim, 0, false);
        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics, frameLeft, frameBottom,
                this.cornerFrames[2], this.cornerAnim, 0, false);
        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics, frameRight, frameBottom,
                this.cornerFrames[3], this.cornerAnim, 0, false);
        // The title sprite is drawn on the top edge at x 120, after the corners.
        this.titleAnim = this.spriteSheet.nextCell(this.titleFrame,
                this.titleAnim);
        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                120, frameTop, this.titleFrame, this.titleAnim,
                0, false);
        graphics.setFont(ScreenMetrics.FONT);
        // The header shows the previous tab right-aligned at x 60, the current one centered at 120
        // and the next one left-aligned at 180. It uses the same wrap-around index math as the tab
        // keys.
        ScreenMetrics.drawText(graphics,
                this.tabNames[(this.tabNames.length + this.tabIndex - 1)
                        % this.tabNames.length],
                60, frameTop / 2 + ScreenMetrics.LINE_HEIGHT / 3,
                6724044, 0, Graphics.RIGHT | Graphics.BASELINE);
        ScreenMetrics.drawText(graphics, this.tabNames[this.tabIndex],
                120, frameTop / 2 + ScreenMetrics.LINE_HEIGHT / 3,
                15793407, 3368601, Graphics.HCENTER | Graphics.BASELINE);
        ScreenMetrics.drawText(graphics,
                this.tabNames[(this.tabIndex + 1) % this.tabNames.length],
                180,
                frameTop / 2 + ScreenMetrics.LINE_HEIGHT / 3, 6724044, 0, Graphics.LEFT | Graphics.BASELINE);
        // The arrows at x 82 and 158 sit between the neighbouring names and the current one.
        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                82, frameTop / 2, this.arrowFrames[0], this.arrowAnim,
                0, false);
        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                158, frameTop / 2,
                this.arrowFrames[1], this.arrowAnim, 0, false);
        switch (this.tabIndex) {
            case 0:
                // Shop body: the remaining-merit line, two dividers around the list, the rows, the
                // selected item's description panel and a scrollbar.
                String meritText = "軍功剩餘   " + this.player.getExperience();

                graphics.setColor(12632256);
                graphics.drawString(meritText, 120,
                        frameTop + ScreenMetrics.LINE_HEIGHT + padding, Graphics.HCENTER | Graphics.BASELINE);

                // 28 divider tiles starting at x 6 cover (236 - 10) / 8. The single tile drawn
                // after the loop, at 238 - 5 + 1 - 8 = 226, closes the gap at the right end.
                int dividerCount = (frameRight - frameLeft - (padding << 1)) / tileSize;

                for (int tile = 0; tile < dividerCount; ++tile) {
                    this.spriteSheet.draw(
                            DefaultRenderer.getInstance(), graphics,
                            frameLeft - 1 + padding + tile * tileSize,
                            frameTop + ScreenMetrics.LINE_HEIGHT * 3 / 2,
                            this.edgeFrames[0], this.edgeAnim, 0, false);
                    this.spriteSheet.draw(
                            DefaultRenderer.getInstance(), graphics,
                            frameLeft - 1 + padding + tile * tileSize,
                            frameBottom - this.panelHeight, this.edgeFrames[0],
                            this.edgeAnim, 0, false);
                }

                this.spriteSheet.draw(DefaultRenderer.getInstance(),
                        graphics,
                        frameRight - padding + 1 - tileSize, frameTop + ScreenMetrics.LINE_HEIGHT * 3 / 2,
                        this.edgeFrames[0], this.edgeAnim, 0, false);
                this.spriteSheet.draw(DefaultRenderer.getInstance(),
                        graphics,
                        frameRight - padding + 1 - tileSize, frameBottom - this.panelHeight,
                        this.edgeFrames[0], this.edgeAnim, 0, false);

                // Counts the rows that fit between the header divider and the description panel,
                // after three paddings, at 24 pixels each. The result is kept for the down key.
                this.visibleRows = (frameBottom - frameTop
                        - ScreenMetrics.LINE_HEIGHT * 3 / 2 - this.panelHeight - padding * 3)
                        / rowHeight;

                // The loop stops at the window size or the list end, whichever comes first, so an
                // empty shop draws no rows.
                for (int row = 0; row < this.visibleRows
                        && row + this.scrollOffset < this.shopItems.size();
                        ++row) {
                    Item item = (Item) this.shopItems
                            .elementAt(row + this.scrollOffset);
                    // The selected row uses the highlight color. This setColor also colors the
                    // label drawn below.
                    if (row + this.scrollOffset == this.selectedRow) {
                        graphics.setColor(15897600);
                    } else {
                        graphics.setColor(12632256);
                    }

                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append(item.getName());
                    buffer.append("        ");
                    buffer.append(String.valueOf(item.getCost()));
                    String label = buffer.toString();
                    // The icon is placed at the row's bottom, (row + 1) * rowHeight, while the
                    // label uses the row's top plus 4.
                    item.drawAt(graphics, frameLeft + rowHeight + padding,
                            frameTop + ScreenMetrics.LINE_HEIGHT * 3 / 2
                                    + (padding << 1) + (row + 1) * rowHeight);
                    // The clip limits the label to its 156-pixel column, so a long label does not
                    // spill past the list area.
                    graphics.setClip(frameLeft + textOffset,
                            frameTop + ScreenMetrics.LINE_HEIGHT * 3 / 2
                                    + (padding << 1) + row * rowHeight,
                            frameRight - frameLeft - 25 - textOffset, rowHeight + 2);
                    int textWidth = ScreenMetrics.FONT.stringWidth(label);
                    // the selected row scrolls sideways when its text is too wide
                    if (row + this.scrollOffset == this.selectedRow
                            && textWidth > frameRight - frameLeft - 25 - textOffset) {
                        graphics.drawString(label,
                                frameLeft + textOffset - this.marqueeOffset,
                                frameTop + ScreenMetrics.LINE_HEIGHT * 3 / 2
                                        + (padding << 1) + 4 + row * rowHeight, 0);
                        // Marquee: the label shifts two pixels left per frame. Once the whole
                        // label has passed (offset >= width), it restarts at -156, so the text
                        // enters again from the column's right edge.
                        this.marqueeOffset += 2;
                        if (this.marqueeOffset >= textWidth) {
                            this.marqueeOffset = -(frameRight - frameLeft - 25 - textOffset);
                        }
                    } else {
                        graphics.drawString(label, frameLeft + textOffset,
                                frameTop + ScreenMetrics.LINE_HEIGHT * 3 / 2
                                        + (padding << 1) + 4 + row * rowHeight, 0);
                    }

                    // Restores the full-screen clip before the description panel sets its own.
                    graphics.setClip(0, 0, 240, 320);
                    if (row + this.scrollOffset == this.selectedRow
                            && item.getExtraArgs() != null) {
                        int textHeight = item.getExtraArgs().length * ScreenMetrics.LINE_HEIGHT;
                        // The text rises one pixel per frame. If it fits inside the panelHeight -
                        // 12 clip, it stops at 0, aligned to the top. Otherwise it keeps rising
                        // until scrollPixel passes the text height, when every line has left the
                        // top, then restarts from the bottom. Example: with a 45 panel (33 clip)
                        // and three 15-pixel lines (45), it cycles from -33 to 46.
                        ++this.scrollPixel;
                        if (textHeight > this.panelHeight - 12) {
                            if (this.scrollPixel > textHeight) {
                                this.scrollPixel = 12 - this.panelHeight;
                            }
                        } else if (this.scrollPixel >= 0) {
                            this.scrollPixel = 0;
                        }

                        // The panel starts 5 pixels below the lower divider. Each line's y is
                        // panelTop + line * LINE_HEIGHT - scrollPixel, so a negative scrollPixel
                        // pushes the text down.
                        int panelTop = frameBottom - this.panelHeight + 5;
                        graphics.setClip(frameLeft + 7,
                                panelTop, frameRight - frameLeft - (padding << 1),
                                this.panelHeight - 12);

                        for (int line = 0;
                                line
                                < item.getExtraArgs().length; ++line) {
                            graphics.drawString(item.getExtraArgs()[line], frameLeft + 7,
                                    panelTop + line * ScreenMetrics.LINE_HEIGHT
                                            - this.scrollPixel, 0);
                        }

                        graphics.setClip(0, 0, 240, 320);
                    }
                }

                int pageCount;
                // Page count is the row count divided by visibleRows, rounded up. The scrollbar
                // appears only with more than one page, which also makes size - visibleRows at
                // least 1 for drawScrollbar's division.
                if (this.shopItems.size() % this.visibleRows == 0) {
                    pageCount = this.shopItems.size() / this.visibleRows;
                } else {
                    pageCount = this.shopItems.size() / this.visibleRows + 1;
                }

                if (pageCount > 1) {
                    drawScrollbar(graphics, frameRight - 11,
                            frameTop + ScreenMetrics.LINE_HEIGHT * 3 / 2
                                    + (padding << 1) + 4, 4,
                            frameBottom - frameTop - this.panelHeight - cornerSize
                                    - ScreenMetrics.LINE_HEIGHT * 3 / 2, pageCount, this.shopItems.size()
                                    - this.visibleRows, this.scrollOffset, this.shopItems
                                    .size() - this.visibleRows);
                }

                // The left soft-key label reads buy on the shop tab.
                ScreenMetrics.drawText(graphics, "購買", 8,
                        320 - ScreenMetrics.LINE_HEIGHT + 2, 13421772, 1513239, 0);
                break;
            case 1:
                this.drawWeapons(graphics);
                break;
            case 2:
                this.drawTasks(graphics);
                break;
            case 3:
                this.drawHonor(graphics);
                break;
            case 4:
                this.textPanel.paint(graphics);
        }

        // The back label is drawn at the bottom right on every tab.
        ScreenMetrics.drawText(graphics, "返回",
                240 - (ScreenMetrics.margin << 1) - 8,
                320 - ScreenMetrics.LINE_HEIGHT + 2, 13421772, 1513239, 0);
    }

    /**
     * Draws the weapons tab like the shop body, but without the merit line or upper divider. Each
     * player slot is listed with its name, an ownership marker and its ammo, and the selected
     * weapon's description scrolls in the panel.
     */
    private void drawWeapons(Graphics graphics) {
        int dividerCount = (frameRight - frameLeft
                - (padding << 1) + 2) / tileSize;

        for (int tile = 0; tile < dividerCount; ++tile) {
            this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                    frameLeft - 1 + padding + tile * tileSize,
                    frameBottom - this.panelHeight, this.edgeFrames[0],
                    this.edgeAnim, 0, false);
        }

        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                frameRight - padding + 1 - tileSize, frameBottom - this.panelHeight,
                this.edgeFrames[0], this.edgeAnim, 0, false);
        int size = this.player.getSlots().size();
        // With the 60-pixel panel this gives (298 - 32 - 60 - 15) / 24 = 191 / 24 = 7 rows.
        this.visibleRows = (frameBottom - frameTop - this.panelHeight - (5 + (padding << 1)))
                / rowHeight;

        for (int row = 0; row < this.visibleRows
                && row + this.scrollOffset < size; ++row) {
            Weapon weapon = (Weapon) this.player.getSlots()
                    .elementAt(row + this.scrollOffset);
            if (row + this.scrollOffset == this.selectedRow) {
                graphics.setColor(15897600);
            } else {
                graphics.setColor(12632256);
            }

            StringBuffer buffer;
            (buffer = new StringBuffer()).append(weapon.getName());
            buffer.append("    ");
            // Unowned weapons get a not-owned marker; owned ones get the same amount of padding so
            // the ammo column lines up.
            buffer.append(weapon.isUsed() ? "              " : "未擁有  ");
            // Types 10 and 16 show a dash instead of an ammo count.
            buffer.append(weapon.getType() != 10 && weapon.getType() != 16
                    ? String.valueOf(weapon.getAmmo()) : "——");
            String label = buffer.toString();
            weapon.drawAt(graphics, frameLeft + rowHeight + padding,
                    frameTop + (padding << 1) + 5 + (row + 1) * rowHeight);
            // Rows start at frameTop + 10 + 8, higher than on the shop tab, because this tab has
            // no merit line.
            graphics.setClip(frameLeft + textOffset, frameTop + (padding << 1)
                    + 8 + row * rowHeight, frameRight - frameLeft - 25 - textOffset, rowHeight + 2);
            int textWidth = ScreenMetrics.FONT.stringWidth(label);
            if (row + this.scrollOffset == this.selectedRow
                    && textWidth > frameRight - frameLeft - 25 - textOffset) {
                graphics.drawString(label, frameLeft + textOffset - this.marqueeOffset,
                        frameTop + (padding << 1) + 8 + row * rowHeight, 0);
                this.marqueeOffset += 2;
                if (this.marqueeOffset >= textWidth) {
                    this.marqueeOffset = -(frameRight - frameLeft - 25 - textOffset);
                }
            } else {
                graphics.drawString(label, frameLeft + textOffset,
                        frameTop + (padding << 1) + 8 + row * rowHeight, 0);
            }

            graphics.setClip(0, 0, 240, 320);
            if (row + this.scrollOffset == this.selectedRow
                    && weapon.getExtraArgs() != null) {
                // Same one-pixel-per-frame description scroll as the shop, with the panel text
                // indented 8 instead of 7.
                int textHeight = weapon.getExtraArgs().length * ScreenMetrics.LINE_HEIGHT;
                ++this.scrollPixel;
                if (textHeight > this.panelHeight - 12) {
                    if (this.scrollPixel > textHeight) {
                        this.scrollPixel = 12 - this.panelHeight;
                    }
                } else if (this.scrollPixel >= 0) {
                    this.scrollPixel = 0;
                }

                int panelTop = frameBottom - this.panelHeight + 5;
                graphics.setClip(frameLeft + 8, panelTop,
                        frameRight - frameLeft - (padding << 1),
                        this.panelHeight - 12);

                for (int line = 0;
                        line
                        < weapon.getExtraArgs().length; ++line) {
                    graphics.drawString(weapon.getExtraArgs()[line], frameLeft + 8,
                            panelTop + line * ScreenMetrics.LINE_HEIGHT
                                    - this.scrollPixel, 0);
                }

                graphics.setClip(0, 0, 240, 320);
            }
        }

        int pageCount;
        // The page count rounds up: with 7 visible rows, 8 slots make 2 pages and show the
        // scrollbar.
        if (size % this.visibleRows == 0) {
            pageCount = size / this.visibleRows;
        } else {
            pageCount = size / this.visibleRows + 1;
        }

        if (pageCount > 1) {
            drawScrollbar(graphics, frameRight - 11,
                    frameTop + 13, 4,
                    frameBottom - frameTop - this.panelHeight
                            - padding * 3
                            - ScreenMetrics.LINE_HEIGHT, pageCount,
                    size - this.visibleRows,
                    this.scrollOffset, size
                    - this.visibleRows);
        }

        // The left soft-key label reads use on the weapons tab.
        ScreenMetrics.drawText(graphics, "使用", 8,
                320 - ScreenMetrics.LINE_HEIGHT + 2, 13421772,
                1513239, 0);
    }

    /**
     * Draws the tasks tab: names only, no icons, starting at ScreenMetrics.margin instead of
     * textOffset. The selected task's level text scrolls in the panel.
     */
    private void drawTasks(Graphics graphics) {
        int dividerCount = (frameRight - frameLeft - (padding << 1)
                + 2) / tileSize;

        for (int tile = 0; tile < dividerCount; ++tile) {
            this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                    frameLeft - 1 + padding + tile * tileSize,
                    frameBottom - this.panelHeight, this.edgeFrames[0], this.edgeAnim,
                    0, false);
        }

        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                frameRight - padding + 1 - tileSize, frameBottom - this.panelHeight, this.edgeFrames[0], this.edgeAnim,
                0, false);

        // With the 70-pixel panel, (298 - 32 - 70 - 10) / 24 = 186 / 24 = 7 rows.
        this.visibleRows = (frameBottom - frameTop - this.panelHeight - 10) / rowHeight;

        for (int row = 0; row < this.visibleRows
                && row + this.scrollOffset < this.taskItems.size();
                ++row) {
            FrameData task;
            // A null or nameless entry leaves its row blank while the row index still advances.
            if ((task = (FrameData) this.taskItems
                    .elementAt(row + this.scrollOffset)) != null && task.getName() != null) {
                if (row + this.scrollOffset == this.selectedRow) {
                    graphics.setColor(15897600);
                } else {
                    graphics.setColor(12632256);
                }

                // The clip column runs from the margin to 25 pixels short of the frame's right
                // edge.
                graphics.setClip(frameLeft + ScreenMetrics.margin, frameTop
                        + (padding << 1) + 8 + row * rowHeight, frameRight - frameLeft - 25 - ScreenMetrics.margin,
                        rowHeight + 2);
                int textWidth = ScreenMetrics.FONT.stringWidth(task.getName());
                if (row + this.scrollOffset == this.selectedRow && textWidth > frameRight
                        - frameLeft - 25 - ScreenMetrics.margin) {
                    graphics.drawString(task.getName(),
                            frameLeft + ScreenMetrics.margin - this.marqueeOffset,
                            frameTop + (padding << 1) + 8 + row * rowHeight, 0);
                    this.marqueeOffset += 2;
                    if (this.marqueeOffset >= textWidth) {
                        this.marqueeOffset = -(frameRight - frameLeft - 25 - ScreenMetrics.margin);
                    }
                } else {
                    graphics.drawString(task.getName(), frameLeft + ScreenMetrics.margin,
                            frameTop + (padding << 1) + 8 + row * rowHeight, 0);
                }

                graphics.setClip(0, 0, 240, 320);
                // The description lines come from getItems, which showTasks filled from the entry
                // matching the task's level.
                if (row + this.scrollOffset == this.selectedRow && task.getItems() != null) {
                    int textHeight = task.getItems().length * ScreenMetrics.LINE_HEIGHT;
                    ++this.scrollPixel;
                    if (textHeight > this.panelHeight - 12) {
                        if (this.scrollPixel > textHeight) {
                            this.scrollPixel = 12 - this.panelHeight;
                        }
                    } else if (this.scrollPixel >= 0) {
                        this.scrollPixel = 0;
                    }

                    int panelTop = frameBottom - this.panelHeight + 5;
                    graphics.setClip(frameLeft + 8, panelTop, frameRight - frameLeft - (padding << 1),
                            this.panelHeight - 12);

                    for (int line = 0; line < task.getItems().length; ++line) {
                        graphics.drawString(task.getItems()[line], frameLeft + 8,
                                panelTop + line * ScreenMetrics.LINE_HEIGHT - this.scrollPixel, 0);
                    }

                    graphics.setClip(0, 0, 240, 320);
                }
            }
        }

        int pageCount;
        // The page count rounds up, as on the other tabs, and only more than one page draws a
        // scrollbar.
        if (this.taskItems.size() % this.visibleRows
                == 0) {
            pageCount = this.taskItems.size() / this.visibleRows;
        } else {
            pageCount = this.taskItems.size() / this.visibleRows + 1;
        }

        if (pageCount > 1) {
            drawScrollbar(graphics, frameRight - 11, frameTop + 13, 4,
                    frameBottom - frameTop - this.panelHeight - padding * 3
                            - ScreenMetrics.LINE_HEIGHT, pageCount, this.taskItems.size() - this.visibleRows, this.scrollOffset,
                    this.taskItems.size() - this.visibleRows);
        }
    }

    /**
     * Draws the medals tab. Each label adds obtained or not obtained, read live from the player's
     * flag bits, followed by the usual marquee and description panel.
     */
    private void drawHonor(Graphics graphics) {
        int dividerCount = (frameRight - frameLeft - (padding << 1)
                + 2) / tileSize;

        for (int tile = 0; tile < dividerCount; ++tile) {
            this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                    frameLeft - 1 + padding + tile * tileSize,
                    frameBottom - this.panelHeight, this.edgeFrames[0],
                    this.edgeAnim, 0, false);
        }

        this.spriteSheet.draw(DefaultRenderer.getInstance(), graphics,
                frameRight - padding + 1 - tileSize, frameBottom - this.panelHeight,
                this.edgeFrames[0], this.edgeAnim, 0, false);
        this.visibleRows = (frameBottom - frameTop - this.panelHeight - 10) / rowHeight;

        for (int row = 0; row < this.visibleRows && row + this.scrollOffset < this.honorItems.size(); ++row) {
            Item honor = (Item) this.honorItems.elementAt(row + this.scrollOffset);
            if (row + this.scrollOffset == this.selectedRow) {
                graphics.setColor(15897600);
            } else {
                graphics.setColor(12632256);
            }

            StringBuffer buffer;
            (buffer = new StringBuffer()).append(honor.getName());
            // The mask is 1 << (type - 70): minus binds tighter than shift, and shift tighter than
            // &. A medal of type 73 therefore tests mask 8.
            buffer.append("    ");
            // each medal owns one bit of the player's flags, counted from type 70
            buffer.append((1 << honor.getType() - 70 & this.player.getFlags())
                    != 0 ? "已獲得" : "未獲得");
            String label = buffer.toString();
            // Medal icons sit at frameLeft + 24 + 4, one pixel left of the icons on the shop and
            // weapons tabs.
            honor.drawAt(graphics, frameLeft + rowHeight + 4,
                    frameTop + (padding << 1) + 5 + (row + 1) * rowHeight);
            graphics.setClip(frameLeft + textOffset, frameTop + (padding << 1)
                    + 8 + row * rowHeight, frameRight - frameLeft - 25 - textOffset, rowHeight + 2);
            int textWidth = ScreenMetrics.FONT.stringWidth(label);
            if (row + this.scrollOffset == this.selectedRow
                    && textWidth > frameRight - frameLeft - 25 - textOffset) {
                graphics.drawString(label, frameLeft + textOffset - this.marqueeOffset,
                        frameTop + (padding << 1) + 8 + row * rowHeight, 0);
                this.marqueeOffset += 2;
                if (this.marqueeOffset >= textWidth) {
                    this.marqueeOffset = -(frameRight - frameLeft - 25 - textOffset);
                }
            } else {
                graphics.drawString(label, frameLeft + textOffset,
                        frameTop + (padding << 1) + 8 + row * rowHeight, 0);
            }

            graphics.setClip(0, 0, 240, 320);
            // The selected medal's wrapped description scrolls exactly as on the other tabs.
            if (row + this.scrollOffset == this.selectedRow && honor.getExtraArgs() != null) {
                int textHeight = honor.getExtraArgs().length * ScreenMetrics.LINE_HEIGHT;
                ++this.scrollPixel;
                if (textHeight > this.panelHeight - 12) {
                    if (this.scrollPixel > textHeight) {
                        this.scrollPixel = 12 - this.panelHeight;
                    }
                } else if (this.scrollPixel >= 0) {
                    this.scrollPixel = 0;
                }

                int panelTop = frameBottom - this.panelHeight + 5;
                graphics.setClip(frameLeft + 8,
                        panelTop, frameRight - frameLeft - (padding << 1),
                        this.panelHeight - 12);

                for (int line = 0;
                        line
                        < honor.getExtraArgs().length; ++line) {
                    graphics.drawString(honor.getExtraArgs()[line], frameLeft + 8,
                            panelTop + line * ScreenMetrics.LINE_HEIGHT
                                    - this.scrollPixel, 0);
                }

                graphics.setClip(0, 0, 240, 320);
            }
        }

        // The page count rounds up; the scrollbar is drawn only when the medals fill more than one
        // window.
        int pageCount;
        if (this.honorItems.size() % this.visibleRows
                == 0) {
            pageCount = this.honorItems.size() / this.visibleRows;
        } else {
            pageCount = this.honorItems.size() / this.visibleRows + 1;
        }

        if (pageCount > 1) {
            drawScrollbar(graphics, frameRight - 11,
                    frameTop + 13, 4,
                    frameBottom - frameTop - this.panelHeight
                            - padding * 3
                            - ScreenMetrics.LINE_HEIGHT, pageCount,
                    this.honorItems.size() - this.visibleRows,
                    this.scrollOffset, this.honorItems.size()
                    - this.visibleRows);
        }
    }

    /**
     * Draws a 4-pixel track outline with a filled thumb whose height is the track height divided
     * by pageCount. The thumb moves in whole steps of (height - thumbHeight) / range per position,
     * dividing first, so at maxPosition it is pinned to the bottom to hide the rounding gap.
     * Example: height 100, 3 pages, range 10 gives a 33 thumb and 67 / 10 = 6 per step; position 5
     * is at y + 30, position 10 at y + 67.
     */
    private static void drawScrollbar(Graphics graphics, int x,
            int y, int width, int height, int pageCount, int range, int position,
            int maxPosition) {
        int thumbHeight = height / pageCount;
        int thumbY;
        if (position == maxPosition) {
            thumbY = y + height - thumbHeight;
        } else {
            thumbY = y + (height - thumbHeight) / range * position;
        }

        // The thumb is filled first and the outline drawn over it, so the track border stays
        // visible.
        graphics.setColor(12632256);
        graphics.fillRect(x, thumbY, 4, thumbHeight);
        graphics.setColor(0);
        graphics.drawRect(x, y, 4, height);
    }
}
