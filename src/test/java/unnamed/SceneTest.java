package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** GameCore's scene list, key routing, the menu cursor and the confirm dialog, on the real classes. */
public class SceneTest {
    private GameCore core;

    /** Records what GameCore does to it. */
    static final class Probe extends SceneNode {
        int paints, updates, key = -1;
        Probe(boolean drawStart, boolean updateStart) {
            setDrawStart(drawStart);
            setUpdateStart(updateStart);
        }
        public void paint(Graphics g) { paints++; }
        public void update() { updates++; }
        public void onPointer(int k, int action) { key = k; }
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        core = GameCore.getInstance();
        if (core.getLuaState() == null) {
            core.init();
        }
        core.reset();
    }

    private void press(int key) {
        core.dispatchKey(key, 0);
    }

    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).intValue();
    }

    @Test
    public void listStartsAtLastDrawStartAndKeysReachLastChild() throws Exception {
        Graphics g = TestDevice.screen().getGraphics();
        Probe a = new Probe(false, true), b = new Probe(true, true), c = new Probe(false, false);
        core.insertChild(a);
        core.insertChild(b);
        b.insertChild(c);
        core.render(g);
        // b is the last draw start and the last update start (c is inactive)
        assertEquals("0 1 1", a.paints + " " + b.paints + " " + c.paints);
        assertEquals("0 1 1", a.updates + " " + b.updates + " " + c.updates);
        press(42); // '*' arrives as 0, at b's last child only
        assertEquals("-1 -1 0", a.key + " " + b.key + " " + c.key);
        b.detach();
        core.render(g);
        assertEquals("1 1", a.paints + " " + a.updates);
        press(53);
        assertEquals(53, a.key);
        // a rebuilt list without an update start updates from its first scene again
        core.reset();
        Probe d = new Probe(true, false), e = new Probe(false, true);
        core.insertChild(d);
        core.insertChild(e);
        e.detach();
        core.render(g);
        assertEquals(1, d.updates);
    }

    @Test
    public void menuCursorWrapsScrollsAndConfirmReachesTheMenu() throws Exception {
        DataNode globals = core.getLuaState().getGlobals();
        Object gameMenu = globals.get("gameMenu");
        core.getLuaState().call(Interpreter.load("scene_menu.luac", globals), null, null, null);
        globals.put("gameMenu", globals.get("sceneMenu"));
        try {
            GameMenuList menu = new GameMenuList(1);
            menu.loadLayout();
            core.insertChild(menu);
            press(5); // up from the first item: the last, on the bottom row
            assertEquals("7 3", field(menu, "cursor") + " " + field(menu, "scrollOffset"));
            press(6); // down from the last: back to the top
            assertEquals("0 0", field(menu, "cursor") + " " + field(menu, "scrollOffset"));
            for (int i = 0; i < 5; i++) {
                press(56);
            }
            assertEquals("5 1", field(menu, "cursor") + " " + field(menu, "scrollOffset"));
            press(50);
            press(50);
            assertEquals("3 1", field(menu, "cursor") + " " + field(menu, "scrollOffset"));
            press(53); // pause item 3, back to the main menu: asks first
            assertTrue(menu.getChildren().lastElement() instanceof PopupMenu);
            press(42); // yes: the answer reaches the menu's notify, which opens the main menu
            assertFalse(core.hasChild(menu));
            Object top = core.getChildren().lastElement();
            assertTrue(top instanceof GameMenuList);
            assertNotSame(menu, top);
        } finally {
            globals.put("gameMenu", gameMenu);
        }
    }
}
