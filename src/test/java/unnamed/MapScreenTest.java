package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The world map: nodes from the script's gameMap, open by flag or player mask; keys and taps move only over open nodes. */
public class MapScreenTest {
    private static int enter(MapScreen map) {
        map.onKey(53, 0);
        return ((Long) GameCore.getInstance().getLuaState().getGlobals().get("picked")).intValue();
    }

    @Test
    public void selectionMovesOverOpenNodesOnly() throws Exception {
        Hero2 player = TestDevice.startCore("GameItem.luac", "maptest.luac");
        Interpreter lua = GameCore.getInstance().getLuaState();

        // mask bits 1 and 2: the first node not unlocked is 3, so the map opens on node 2
        player.setUnlockedMask(6);
        MapScreen map = new MapScreen();
        map.loadMap();
        assertEquals(2, enter(map));

        // only node 2 unlocked: node 0 (flag) and 2 are open, 1 and 3 are skipped both ways
        player.setUnlockedMask(4);
        map = new MapScreen();
        map.loadMap();
        assertEquals(0, enter(map));
        map.onKey(3, 0);
        assertEquals(2, enter(map));
        map.onKey(3, 0);
        assertEquals(0, enter(map));
        map.onKey(4, 0);
        assertEquals(2, enter(map));

        // a tap on a locked node does nothing; a tap on an open node selects it, a second one enters
        map.onKey((120 << 16) | 100, 2);
        assertEquals(2, enter(map));
        map.onKey((40 << 16) | 100, 2);
        map.onKey((40 << 16) | 100, 2);
        assertEquals(0, ((Long) lua.getGlobals().get("picked")).intValue());
        map.onKey(3, 0);
        assertEquals(2, enter(map));

        // without a player nothing is unlocked: the map opens on the first node
        GameCore.getInstance().setPlayer(null);
        map = new MapScreen();
        map.loadMap();
        assertEquals(0, enter(map));
    }
}
