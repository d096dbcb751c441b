/*
 * Draws the bottom-row HUD: animated icons beside three-digit counters for the level's score,
 * coins, the amount of item 13 and the current building's cost, plus one icon at the far right
 * with no counter. The constructor takes the level from the engine and loads both sheets. Each
 * paint advances every icon through nextSlotX and writes the result back to its slot field, so
 * those fields carry animation state from frame to frame. Everything sits on the baseline 240 -
 * bottomMargin, which is 230.
 */
package unnamed;

public final class HudOverlay extends BaseScreen implements TouchListener {

    /**
     * Maps a digit 0-9 to its frame in spriteSheet. Paint indexes it only with values already
     * reduced to 0-9.
     */
    private static byte digitFrames[] = {
        18, 19, 20, 21, 22,
        23, 24, 25, 26, 27
    };
    /**
     * Drawn in place of the cost digits when there is no building to price.
     */
    private static byte blankFrame = 29;
    private static byte scoreSlotBase = 19;
    private static byte slot0Id = 14;
    private static byte slot1Id = 15;
    private static byte slot2Id = 16;
    private static byte slot3Id = 17;
    private static byte slot4Id = 18;
    private Level playerData;
    private int scoreSlotId;
    private byte digitSpacing;
    private byte bottomMargin;
    /**
     * slot0X pairs with scoreSlotId and each later slotNX with the icon id one below it (slot1X
     * with slot0Id through slot5X with slot4Id), so keep each pair together when editing.
     */
    private short slot0X;
    private short slot1X;
    private short slot2X;
    private short slot3X;
    private short slot4X;
    private short slot5X;
    private ModelSprite spriteSheet;
    private Animation animSheet;
    private byte digitWidth;

    // Each counter is capped at 999 and drawn as up to three digit frames;
    // leading zeros are skipped.
    public void paint(Graphics g) {
        // Left to right: score icon at 12, score digits from x1 = 36, coins from x2 = 78. Measured
        // from the right edge: the lone icon at 308, item 13 from x4 = 260 and cost from x5 = 212.
        int margin = digitSpacing;
        slot0X = animSheet.nextSlotX(scoreSlotId, slot0X);
        animSheet.draw(g, margin, 240 - bottomMargin, scoreSlotId, slot0X, 0, false);
        int x1 = digitSpacing * 3;
        slot1X = animSheet.nextSlotX(slot0Id, slot1X);
        animSheet.draw(g, x1, 240 - bottomMargin, slot0Id, slot1X, 0, false);
        short score = playerData.getScore();
        if(score >= 1000) score = 999;
        int h;
        // Digits sit in fixed columns at +8, +16 and +24, so numbers are right-aligned. For 105
        // the hundreds draw, and the tens test also passes because the hundreds are nonzero,
        // giving 1, 0, 5. For 7 only the +24 column draws.
        if((h = score / 100) != 0) {
            spriteSheet.draw(g, x1 + digitWidth, 240 - bottomMargin, digitFrames[h], 0);
        }
        int t;
        if((((t = (score - h * 100) / 10) != 0 || score / 100 != 0))) {
            spriteSheet.draw(g, x1 + (digitWidth<<1), 240 - bottomMargin, digitFrames[t], 0);
        }
        // The ones digit always draws, so a zero count still shows a single 0.
        int o = score % 10;
        spriteSheet.draw(g, x1 + digitWidth * 3, 240 - bottomMargin, digitFrames[o], 0);
        int x2 = digitSpacing *6+6;
        slot2X = animSheet.nextSlotX(slot1Id, slot2X);
        animSheet.draw(g, x2, 240 - bottomMargin, slot1Id, slot2X, 0, false);
        short coins = playerData.getCoins();
        if(coins >= 1000) coins = 999;
        if((h = coins / 100) > 9) h = 9;
        if(h != 0) {
            spriteSheet.draw(g, x2 + digitWidth, 240 - bottomMargin, digitFrames[h], 0);
        }
        if((t = (coins - h * 100) / 10) != 0 || coins / 100 != 0) {
            spriteSheet.draw(g, x2 + (digitWidth<<1), 240 - bottomMargin, digitFrames[t], 0);
        }
        o = coins % 10;
        spriteSheet.draw(g, x2 + digitWidth * 3, 240 - bottomMargin, digitFrames[o], 0);
        int x3 = 320 - digitSpacing;
        slot5X = animSheet.nextSlotX(slot4Id, slot5X);
        animSheet.draw(g, x3, 240 - bottomMargin, slot4Id, slot5X, 0, false);
        int x4 = 320 - digitSpacing * 5;
        slot4X = animSheet.nextSlotX(slot3Id, slot4X);
        animSheet.draw(g, x4, 240 - bottomMargin, slot3Id, slot4X, 0, false);
        int food = playerData.getItem(13).getAmount();
        if(food >= 1000) food = 999;
        if((h = food / 100) != 0) {
            spriteSheet.draw(g, x4 + digitWidth, 240 - bottomMargin, digitFrames[h], 0);
        }
        if((t = (food - h * 100) / 10) != 0 || food / 100 != 0) {
            spriteSheet.draw(g, x4 + (digitWidth<<1), 240 - bottomMargin, digitFrames[t], 0);
        }
        o = food % 10;
        spriteSheet.draw(g, x4 + digitWidth * 3, 240 - bottomMargin, digitFrames[o], 0);
        int x5 = 320 - digitSpacing * 9;
        slot3X = animSheet.nextSlotX(slot2Id, slot3X);
        animSheet.draw(g, x5, 240 - bottomMargin, slot2Id, slot3X, 0, false);
        Building building = playerData.getBuilding();
        // Types 10 and 17 are handled like having no building: two blankFrame tiles fill the +8
        // and +16 columns, and the ones column stays empty.
        if(building != null && building.getType() != 10 && building.getType() != 17) {
            int cost = building.getCost();
            if(cost >= 1000) cost = 999;
            if((h = cost / 100) > 9) h = 9;
            if(h != 0) {
                spriteSheet.draw(g, x5 + digitWidth, 240 - bottomMargin, digitFrames[h], 0);
            }
            if((t = (cost - h * 100) / 10) != 0 || cost / 100 != 0) {
                spriteSheet.draw(g, x5 + (digitWidth<<1), 240 - bottomMargin, digitFrames[t], 0);
            }
            o = cost % 10;
            spriteSheet.draw(g, x5 + digitWidth * 3, 240 - bottomMargin, digitFrames[o], 0);
        } else {
            spriteSheet.draw(g, x5 + digitWidth, 240 - bottomMargin, blankFrame, 0);
            spriteSheet.draw(g, x5 + (digitWidth<<1), 240 - bottomMargin, blankFrame, 0);
        }
    }

    /**
     * Each slot field is seeded with getSlotX at position 0 before the first paint advances it.
     * scoreSlotId shifts with the level's getSlotOffset, while the other icons use the fixed ids
     * 14-18.
     */
    public HudOverlay() {
        playerData = GameEngine.getInstance().getLevel();
        digitSpacing = 12;
        bottomMargin = 10;
        digitWidth = 8;
        spriteSheet = ModelSprite.load("Menu.xmod");
        animSheet = Animation.load("Menu.xani");
        scoreSlotId = playerData.getSlotOffset() + scoreSlotBase;
        slot0X = animSheet.getSlotX(scoreSlotId, 0);
        slot1X = animSheet.getSlotX(slot0Id, 0);
        slot2X = animSheet.getSlotX(slot1Id, 0);
        slot3X = animSheet.getSlotX(slot2Id, 0);
        slot4X = animSheet.getSlotX(slot3Id, 0);
        slot5X = animSheet.getSlotX(slot4Id, 0);
    }
}
