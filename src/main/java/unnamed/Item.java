package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of the shop, of a reward or of a drop. Its data comes from the GameItem script's table
 * GAME_ITEMS, keyed by id: GAME_ITEMS[id] = {name, description, cost, amount, actId}. Ids 10 to
 * 17 are weapons, 34 and the other ids from 20 to 49 maps, 50 the medical pack, 51 the armour
 * pack and 70 up medals. Each findById builds a new item, so a player's weapons are its own.
 */
public class Item {
    private static SpriteSet icons;
    protected int type;
    private String name;
    private String description;
    private int cost;
    private int amount;
    private int actId;
    private String[] extraArgs;

    public Item(int type, String name, String description, int cost, int amount, int actId) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.cost = cost;
        this.amount = amount;
        this.actId = actId;
    }

    public static Item findById(int id) {
        DataNode items = (DataNode) GameCore.getInstance().getLuaState().getGlobals().get("GAME_ITEMS");
        DataNode data = (DataNode) items.get(id);
        String name = Numbers.asString(data.get("name"));
        String description = Numbers.asString(data.get("description"));
        int cost = (int) Numbers.asNumber(data.get("cost")).longValue();
        int amount = (int) Numbers.asNumber(data.get("amount")).longValue();
        int actId = (int) Numbers.asNumber(data.get("actId")).longValue();
        if (id >= 10 && id <= 17) {
            return new Weapon(id, name, description, cost, amount, actId);
        }
        return new Item(id, name, description, cost, amount, actId);
    }

    public final int getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final int getCost() {
        return cost;
    }

    public final String[] getExtraArgs() {
        return extraArgs;
    }

    public final void setExtraArgs(String[] extraArgs) {
        this.extraArgs = extraArgs;
    }

    /**
     * The icon is animation actId of Menu.xani.
     */
    public final void drawAt(Graphics g, int x, int y) {
        if (icons == null) {
            icons = SpriteSet.load("Menu.xani");
        }
        icons.draw(DefaultRenderer.getInstance(), g, x, y, actId, icons.firstCell(actId, 0), 0, false);
    }

    /**
     * A weapon is marked owned and gets amount rounds; the packs add amount up to the maximum; a
     * map is unlocked and a medal earned. Bought or awarded, the effect is the same.
     */
    public final void apply(Hero2 player, boolean bought) {
        if (type >= 10 && type <= 17) {
            Weapon slot = player.findSlot(type);
            slot.markUsed();
            slot.setAmmo(slot.getAmmo() + amount);
        } else if (type == 50) {
            player.setCountdown(Math.min(player.getCountdown() + amount, player.getInitialCountdown()));
        } else if (type == 51) {
            player.setWaitTime(Math.min(player.getWaitTime() + amount, player.getDefaultWait()));
        } else if (type >= 70) {
            player.setFlagBit((byte) type);
        } else if (type >= 20) {
            player.unlock(type);
        }
    }

    /**
     * The drop of a killed actor at (x, y) in lane z: the item goes to the player, and a pooled
     * kind-5 fragment (phase 6) falls from there to the player's line targetY.
     */
    public final void placeAt(int x, int y, int z, int targetY) {
        apply(GameCore.getInstance().getPlayer(), false);
        Entity drop = GameCore.getInstance().getOverlay().findEntity(5, 6);
        if (drop != null) {
            drop.configure(x, y, z, (byte) 1);
            drop.onCollide(x, targetY);
        }
    }
}
