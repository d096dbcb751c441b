/*
 * Draws the bottom-row HUD: animated icons beside three-digit counters for the player's health,
 * armour, the rounds of weapon 13 and of the current weapon, plus one icon at the far right
 * with no counter. The constructor takes the player from the engine and loads both sheets. Each
 * paint advances every icon through nextCell and writes the result back to its slot field, so
 * those fields carry animation state from frame to frame. Everything sits on the baseline 320 -
 * bottomMargin, which is 310.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudOverlay extends SceneNode implements Scene {

    /**
     * Maps a digit 0-9 to its frame in spriteSheet. Paint indexes it only with values already
     * reduced to 0-9.
     */
    private static byte digitFrames[] = {
        18, 19, 20, 21, 22,
        23, 24, 25, 26, 27
    };
    /**
     * Drawn in place of the round digits when the weapon never runs out.
     */
    private static byte blankFrame = 29;
    private static byte scoreSlotBase = 19;
    private static byte slot0Id = 14;
    private static byte slot1Id = 15;
    private static byte slot2Id = 16;
    private static byte slot3Id = 17;
    private static byte slot4Id = 18;
    private Hero2 playerData;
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
    private BarRenderer spriteSheet;
    private SpriteSet animSheet;
    private byte digitWidth;

    // Each counter is capped at 999 and drawn as up to three digit frames;
    // leading zeros are skipped.
    public void paint(Graphics g) {
        // Left to right: health icon at 12, health digits from x1 = 36, armour from x2 = 78. Measured
        // from the right edge: the lone icon at 228, weapon 13 from x4 = 180 and rounds from x5 = 132.
        int margin = digitSpacing;
        slot0X = animSheet.nextCell(scoreSlotId, slot0X);
        animSheet.draw(DefaultRenderer.getInstance(), g, margin, 320 - bottomMargin, scoreSlotId, slot0X, 0, false);
        int x1 = digitSpacing * 3;
        slot1X = animSheet.nextCell(slot0Id, slot1X);
        animSheet.draw(DefaultRenderer.getInstance(), g, x1, 320 - bottomMargin, slot0Id, slot1X, 0, false);
        short score = playerData.getCountdown();
        if(score >= 1000) score = 999;
        int h;
        // Digits sit in fixed columns at +8, +16 and +24, so numbers are right-aligned. For 105
        // the hundreds draw, and the tens test also passes because the hundreds are nonzero,
        // giving 1, 0, 5. For 7 only the +24 column draws.
        if((h = score / 100) != 0) {
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x1 + digitWidth, 320 - bottomMargin, digitFrames[h], 0);
        }
        int t;
        if((((t = (score - h * 100) / 10) != 0 || score / 100 != 0))) {
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x1 + (digitWidth<<1), 320 - bottomMargin, digitFrames[t], 0);
        }
        // The ones digit always draws, so a zero count still shows a single 0.
        int o = score % 10;
        spriteSheet.draw(DefaultRenderer.getInstance(), g, x1 + digitWidth * 3, 320 - bottomMargin, digitFrames[o], 0);
        int x2 = digitSpacing *6+6;
        slot2X = animSheet.nextCell(slot1Id, slot2X);
        animSheet.draw(DefaultRenderer.getInstance(), g, x2, 320 - bottomMargin, slot1Id, slot2X, 0, false);
        short coins = playerData.getWaitTime();
        if(coins >= 1000) coins = 999;
        if((h = coins / 100) > 9) h = 9;
        if(h != 0) {
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x2 + digitWidth, 320 - bottomMargin, digitFrames[h], 0);
        }
        if((t = (coins - h * 100) / 10) != 0 || coins / 100 != 0) {
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x2 + (digitWidth<<1), 320 - bottomMargin, digitFrames[t], 0);
        }
        o = coins % 10;
        spriteSheet.draw(DefaultRenderer.getInstance(), g, x2 + digitWidth * 3, 320 - bottomMargin, digitFrames[o], 0);
        int x3 = 240 - digitSpacing;
        slot5X = animSheet.nextCell(slot4Id, slot5X);
        animSheet.draw(DefaultRenderer.getInstance(), g, x3, 320 - bottomMargin, slot4Id, slot5X, 0, false);
        int x4 = 240 - digitSpacing * 5;
        slot4X = animSheet.nextCell(slot3Id, slot4X);
        animSheet.draw(DefaultRenderer.getInstance(), g, x4, 320 - bottomMargin, slot3Id, slot4X, 0, false);
        int food = playerData.findSlot(13).getAmmo();
        if(food >= 1000) food = 999;
        if((h = food / 100) != 0) {
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x4 + digitWidth, 320 - bottomMargin, digitFrames[h], 0);
        }
        if((t = (food - h * 100) / 10) != 0 || food / 100 != 0) {
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x4 + (digitWidth<<1), 320 - bottomMargin, digitFrames[t], 0);
        }
        o = food % 10;
        spriteSheet.draw(DefaultRenderer.getInstance(), g, x4 + digitWidth * 3, 320 - bottomMargin, digitFrames[o], 0);
        int x5 = 240 - digitSpacing * 9;
        slot3X = animSheet.nextCell(slot2Id, slot3X);
        animSheet.draw(DefaultRenderer.getInstance(), g, x5, 320 - bottomMargin, slot2Id, slot3X, 0, false);
        Weapon building = playerData.getCurrentWeapon();
        // Types 10 and 17 are handled like having no weapon: two blankFrame tiles fill the +8
        // and +16 columns, and the ones column stays empty.
        if(building != null && building.getType() != 10 && building.getType() != 17) {
            int cost = building.getAmmo();
            if(cost >= 1000) cost = 999;
            if((h = cost / 100) > 9) h = 9;
            if(h != 0) {
                spriteSheet.draw(DefaultRenderer.getInstance(), g, x5 + digitWidth, 320 - bottomMargin, digitFrames[h], 0);
            }
            if((t = (cost - h * 100) / 10) != 0 || cost / 100 != 0) {
                spriteSheet.draw(DefaultRenderer.getInstance(), g, x5 + (digitWidth<<1), 320 - bottomMargin, digitFrames[t], 0);
            }
            o = cost % 10;
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x5 + digitWidth * 3, 320 - bottomMargin, digitFrames[o], 0);
        } else {
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x5 + digitWidth, 320 - bottomMargin, blankFrame, 0);
            spriteSheet.draw(DefaultRenderer.getInstance(), g, x5 + (digitWidth<<1), 320 - bottomMargin, blankFrame, 0);
        }
    }

    /**
     * Each slot field is seeded with getSlotX at position 0 before the first paint advances it.
     * scoreSlotId shifts with the player's phase, while the other icons use the fixed ids
     * 14-18.
     */
    public HudOverlay() {
        playerData = GameCore.getInstance().getPlayer();
        digitSpacing = 12;
        bottomMargin = 10;
        digitWidth = 8;
        spriteSheet = BarRenderer.load("Menu.xmod");
        animSheet = SpriteSet.load("Menu.xani");
        scoreSlotId = playerData.getPhase() + scoreSlotBase;
        slot0X = animSheet.firstCell(scoreSlotId, 0);
        slot1X = animSheet.firstCell(slot0Id, 0);
        slot2X = animSheet.firstCell(slot1Id, 0);
        slot3X = animSheet.firstCell(slot2Id, 0);
        slot4X = animSheet.firstCell(slot3Id, 0);
        slot5X = animSheet.firstCell(slot4Id, 0);
    }

    /**
     * Both the player (leaving for a level) and the level's reset dispose the bar, so the sheets
     * are released only the first time.
     */
    public void dispose() {
        if (spriteSheet != null) {
            spriteSheet.release();
            animSheet.release();
            spriteSheet = null;
        }
    }
}
