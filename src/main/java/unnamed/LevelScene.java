package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level: its tile map, its actors and, as overlays, what the level script adds (effects,
 * components, notices) and the player's HUD. The actors are kept in depth-lane order (getFrame),
 * far to near, so they paint in list order and hit tests walk the list from the end.
 */
public final class LevelScene extends SceneNode implements Scene {
    private TileMap layer;
    private Vector entities;
    private boolean ended;
    private boolean win;

    public LevelScene() {
        entities = new Vector(8, 4);
        setDrawStart(true);
    }

    /**
     * Runs the script's gameLevel(scene, n). The player is reset first, so the result screen
     * counts from here and the script can place it again.
     */
    public final void loadLevel(int n) {
        Hero2 player = GameCore.getInstance().getPlayer();
        player.reset();
        Interpreter script = GameCore.getInstance().getLuaState();
        script.call(script.getGlobals().get("gameLevel"), this, new Long(n), null);
        player.setOverlayBar(new HudOverlay());
        addChild(player.getOverlayBar());
    }

    /**
     * The map resource is named by mapdir. phase is the number of spare tiles in the map buffer
     * (at least 1) and floatlevel makes the map repeat endlessly.
     */
    public final TileMap loadLayer(String mapdir, int phase, boolean floatlevel) {
        layer = TileMap.load(mapdir);
        layer.init(phase, floatlevel, null, DefaultRenderer.getInstance());
        return layer;
    }

    public final TileMap getLayer() {
        return layer;
    }

    /**
     * The entity goes after every entity in the same or a farther lane.
     */
    public final void addEntity(Entity entity) {
        int index = entities.size();
        while (index > 0 && ((Entity) entities.elementAt(index - 1)).getFrame() > entity.getFrame()) {
            index--;
        }
        entities.insertElementAt(entity, index);
    }

    public final Vector getEntities() {
        return entities;
    }

    public final void resortEntity(Entity entity) {
        entities.removeElement(entity);
        addEntity(entity);
    }

    /**
     * Hands out an idle (state 0) entity of this kind and phase, or one whose phase was cleared
     * to -1, which then takes the phase. It is marked inactive until its reset, so it is not
     * handed out twice. The player is never active.
     */
    public final Entity findEntity(int kind, int phase) {
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.elementAt(i);
            if (entity.getType() == kind && entity.getState() == 0 && entity.isActive()
                    && (entity.getPhase() == phase || entity.getPhase() == -1)) {
                if (entity.getPhase() != phase) {
                    entity.setPhase((byte) phase);
                }
                entity.setActive(false);
                return entity;
            }
        }
        return null;
    }

    /**
     * Calls the script's gameEvent(entity, code, arg) when it is defined.
     */
    public final void fireScriptEvent(int code, Entity entity, Object arg) {
        Interpreter script = GameCore.getInstance().getLuaState();
        Object handler = script.getGlobals().get("gameEvent");
        if (handler != null) {
            script.call(handler, entity, new Long(code), arg);
        }
    }

    /**
     * Returns every actor but the player to the pool.
     */
    public final void deactivateEntities() {
        Hero2 player = GameCore.getInstance().getPlayer();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.elementAt(i);
            if (entity != player) {
                entity.reset();
            }
        }
    }

    /**
     * The player's part is over: the mission is lost.
     */
    public final void requestRetry() {
        end(false);
    }

    /**
     * The result screen is shown at the end of the next update, so this can be called from
     * inside update.
     */
    public final void end(boolean win) {
        this.win = win;
        ended = true;
    }

    /**
     * The front-most shown actor whose box holds the point, or null.
     */
    public final Object getEntityAt(int x, int y) {
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity entity = (Entity) entities.elementAt(i);
            int[] box;
            if (entity.getState() != 0 && (box = entity.getBoundingBox()) != null
                    && x >= box[0] && x < box[2] && y >= box[1] && y < box[3]) {
                return entity;
            }
        }
        return null;
    }

    public final void showPopup(PopupMenu popup) {
        addChild(popup);
    }

    public final void removePopup(PopupMenu popup) {
        removeChild(popup);
    }

    /**
     * Works on a copy, because actors re-sort the list as they change lane.
     */
    public final void update() {
        Entity[] list = new Entity[entities.size()];
        entities.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            list[i].animate();
        }
        layer.update();
        if (ended) {
            ended = false;
            GameCore.getInstance().showDialog(win);
        }
    }

    public final void paint(Graphics g) {
        layer.draw(g);
        for (int i = 0; i < entities.size(); i++) {
            ((Entity) entities.elementAt(i)).draw(g);
        }
        super.paint(g);
    }

    /**
     * Key 0 pauses; every other key goes to the player.
     */
    public final void onPointer(int key, int action) {
        if (key == 0 && action == 0) {
            GameCore.getInstance().showMenu(1);
            return;
        }
        GameCore.getInstance().getPlayer().handleKey(key, action);
    }

    /**
     * Releases the map and each actor sprite once, except the player's, which lives on. A second
     * call finds nothing left. The view lets go of the map and its focus with it.
     */
    public final void dispose() {
        if (layer != null) {
            layer.dispose();
            layer = null;
            GameCore.getInstance().getScreen().reset();
        }
        Hero2 player = GameCore.getInstance().getPlayer();
        Vector released = new Vector(4, 4);
        for (int i = 0; i < entities.size(); i++) {
            SpriteSet sprite = ((Entity) entities.elementAt(i)).getSprite();
            if (!released.contains(sprite) && sprite != player.getSprite()) {
                sprite.release();
                released.addElement(sprite);
            }
        }
        entities.removeAllElements();
    }
}
