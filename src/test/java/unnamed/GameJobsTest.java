package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The jobs of the game, run as the player runs them: the MIDlet's own GameView starts the game,
 * frames are its paint calls and keys its keyPressed/keyReleased with MIDP key codes.
 */
public class GameJobsTest {
    private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    private static GameMIDlet midlet; // one per JVM: its constructor starts the repaint thread
    private static int ended; // notifyDestroyed calls the emulator received
    private GameCore core;
    private GameView view;
    private Graphics g;
    private Field introTime;
    private int introWait;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        final RecordStoreManager store = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("notifyDestroyed")) {
                        ended++;
                    }
                    return method.getName().equals("getRecordStoreManager") ? store : null;
                }));
        if (midlet == null) {
            midlet = new GameMIDlet();
        }
        core = GameCore.getInstance();
        g = TestDevice.screen().getGraphics();
        introTime = IntroScene.class.getDeclaredField("totalDuration");
        introTime.setAccessible(true);
        introWait = introTime.getInt(null);
        introTime.setInt(null, 0); // frames, not the clock: each title image would otherwise stay 1.5 s
    }

    @After
    public void tearDown() throws Exception {
        introTime.setInt(null, introWait);
        SoundPlayer sound = core.getSoundPlayer();
        sound.stopCurrent(sound.getCurrentIndex());
        // back to a core as the other tests find it: fresh scripts (no level's gameEvent), no scenes, no view
        core.setVolume(-1);
        core.init();
        core.reset();
        core.setOverlay(null);
        core.setState(0);
        core.setScreen(null);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            view.paint(g);
        }
    }

    private void key(int code) {
        view.keyPressed(code);
        view.keyReleased(code);
    }

    private Object top() {
        return core.getChildren().lastElement();
    }

    private static Object last(SceneNode node) {
        Vector c = node.getChildren();
        return c == null || c.isEmpty() ? null : c.lastElement();
    }

    /** Runs frames until the condition holds (at most 2000). */
    private void until(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            view.paint(g);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the game as the MIDlet does (a fresh player: no one yet) and goes to the main menu. */
    private void start(boolean sound) {
        core.reset();
        core.setPlayer(null);
        core.setOverlay(null);
        core.setVolume(-1);
        core.setState(0);
        view = new GameView(midlet);
        IntroScene title = (IntroScene) top();
        key(FIRE); // the title ignores keys until the prompt has been answered
        assertSame(title, top());
        until(() -> last(title) instanceof PowerBar);
        key(sound ? LEFT_SOFT : RIGHT_SOFT);
        assertTrue(last(title) instanceof LoadingScreen);
        until(() -> last(title) == null); // GAME_PRELOAD, then the item, level and task scripts
        key(FIRE);
        assertTrue(top() instanceof GameMenuList);
    }

    private static boolean flag(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(o);
    }

    /** From the main menu: New game, the first mission on the map, until the level shows and its dialog is read. */
    private LevelScene enterMissionOne() {
        key(FIRE); // New game (no save yet)
        assertTrue(top() instanceof MapScreen);
        key(FIRE);
        assertTrue(top() instanceof LoadingScreen);
        until(() -> top() instanceof LevelScene);
        LevelScene level = core.getOverlay();
        assertSame(level, top());
        until(() -> { key(FIRE); return last(level) == null; }); // the briefing, then the transition ends
        return level;
    }

    @Test
    public void startGoesFromTitleThroughSoundPromptAndPreloadToMenuMusic() {
        start(true);
        assertEquals(0, core.getSoundPlayer().getCurrentIndex());
        Hero2 player = core.getPlayer();
        assertTrue(player.findSlot(10).isUsed());
        assertNotNull(core.getLuaState().getGlobals().get("GAME_TASKS"));
    }

    @Test
    public void newGameAsksBeforeOverwritingASaveAndContinueNeedsOne() {
        start(false);
        GameMenuList menu = (GameMenuList) top();
        key(DOWN);
        key(FIRE); // Continue without a save: a message
        assertTrue(last(menu) instanceof PopupMenu);
        key(FIRE);
        assertSame(menu, top());
        assertEquals(null, last(menu));
        key(UP);
        key(FIRE); // New game
        assertTrue(top() instanceof MapScreen);
        assertTrue(GameCore.hasSavedGame());
        Hero2 first = core.getPlayer();

        start(false); // a restart finds the save
        menu = (GameMenuList) top();
        key(FIRE);
        assertTrue(last(menu) instanceof PopupMenu);
        key(RIGHT_SOFT); // cancel
        assertSame(menu, top());
        assertEquals(null, last(menu));
        key(FIRE);
        key(LEFT_SOFT); // confirm
        assertTrue(top() instanceof MapScreen);
        assertNotSame(first, core.getPlayer());
    }

    @Test
    public void menuSoundBarHelpAboutAndExitWhichEndsTheMidlet() {
        start(false);
        GameMenuList menu = (GameMenuList) top();
        SoundPlayer sound = core.getSoundPlayer();
        key(DOWN);
        key(DOWN);
        key(FIRE); // Sound: the volume bar
        assertTrue(top() instanceof PowerBar);
        key(RIGHT); // one step up starts the menu music
        assertEquals("0 19", sound.getCurrentIndex() + " " + core.getVolume());
        key(LEFT); // and one step down stops it
        assertEquals("-1 -1", sound.getCurrentIndex() + " " + core.getVolume());
        key(FIRE);
        assertSame(menu, top());
        for (int i = 0; i < 2; i++) { // Help, then About
            key(DOWN);
            key(FIRE);
            assertTrue(top() instanceof HelpScreen);
            frames(1);
            key(RIGHT_SOFT);
            assertSame(menu, top());
        }
        key(DOWN);
        key(FIRE); // Exit
        assertTrue(top() instanceof ExitScreen);
        key(RIGHT_SOFT); // back
        assertSame(menu, top());
        int before = ended;
        key(FIRE);
        key(LEFT_SOFT);
        assertEquals(before + 1, ended);
    }

    @Test
    public void levelScriptBuildsTheMissionWithMusicThatStopsWhileHiddenAndItCanBeLost() throws Exception {
        start(true);
        LevelScene level = enterMissionOne();
        Hero2 player = core.getPlayer();
        java.util.TreeSet<String> kinds = new java.util.TreeSet<String>();
        for (int i = 0; i < level.getEntities().size(); i++) {
            kinds.add(level.getEntities().elementAt(i).getClass().getSimpleName());
        }
        assertEquals("[Enemy, Hero, Hero2, Missile, Monster, Sprite]", kinds.toString());
        assertNotNull(level.getLayer());
        assertSame(player, view.getFocus()); // the camera follows the player
        FlashTransition.enter(true); // a blast shakes the screen, and a second one during the shake
        frames(2);
        FlashTransition.enter(false);
        frames(30);
        assertSame(player, view.getFocus());
        assertFalse(flag(view, "cameraFixed")); // the view clamps to the map's edges again
        assertNotNull(player.getOverlayBar()); // the HUD
        assertEquals(1, player.findTask(0).getLevel());
        SoundPlayer sound = core.getSoundPlayer();
        assertEquals(1, sound.getCurrentIndex()); // the level's music
        view.hideNotify();
        assertEquals(-1, sound.getCurrentIndex());
        view.showNotify();
        assertEquals(1, sound.getCurrentIndex());

        Entity.applyDamage(player, 1000); // a fatal hit, as from an enemy shell
        until(() -> top() instanceof MissionResultScreen);
        assertFalse(flag(top(), "success"));
    }

    @Test
    public void winningShowsTheResultWhoseKey5SavesAndTheMapReportsTheTaskShownInTheShop() throws Exception {
        start(false);
        LevelScene level = enterMissionOne();
        Hero2 player = core.getPlayer();
        view.keyPressed('5'); // held: the pistol fires every frame
        until(() -> {
            for (int i = 0; i < level.getEntities().size(); i++) {
                Entity e = (Entity) level.getEntities().elementAt(i);
                if (e != player && e.getType() <= 1 && Weapon.isValidTarget(e) && e.getState() != 7) {
                    int[] box = e.getAttackBox(); // aim: the crosshair is dragged onto the foe
                    view.pointerDragged((box[0] + box[2]) / 2 - view.getScrollX(), (box[1] + box[3]) / 2 - view.getScrollY() + 70);
                    break;
                }
            }
            return top() instanceof MissionResultScreen;
        });
        assertTrue(flag(top(), "success"));
        assertEquals(3, player.sumItemCount(0, -1)); // the soldiers
        assertEquals(100, player.getExperience());
        assertEquals(2, player.findTask(0).getLevel());

        key('5');
        MapScreen map = (MapScreen) top();
        Hero2 saved = new Hero2(0);
        GameCore.loadGame(saved);
        assertEquals(100, saved.getExperience());
        assertTrue(saved.isUnlocked(21)); // mission 2 is open
        assertTrue(last(map) instanceof PopupMenu); // taskCheck reports the task done
        assertEquals(3, player.findTask(0).getLevel());
        key(LEFT_SOFT);
        key(RIGHT_SOFT); // the shop
        assertTrue(last(map) instanceof ShopScreen);
        key(RIGHT);
        key(RIGHT); // its tasks tab
        assertEquals("Take the outpost", player.findTask(0).getName());
    }

    @Test
    public void pauseMenuContinuesTheLevelOrGoesBackToTheMainMenuAfterConfirm() {
        start(true);
        LevelScene level = enterMissionOne();
        key(LEFT_SOFT);
        assertTrue(top() instanceof GameMenuList);
        key(FIRE); // Continue
        assertSame(level, top());
        key(LEFT_SOFT);
        GameMenuList pause = (GameMenuList) top();
        key(UP);
        key(FIRE); // Main menu: asks first
        assertTrue(last(pause) instanceof PopupMenu);
        key(RIGHT_SOFT);
        assertSame(pause, top());
        key(FIRE);
        key(LEFT_SOFT);
        assertFalse(core.hasChild(level));
        frames(1); // the view no longer follows the level's disposed map
        assertTrue(top() instanceof GameMenuList);
        assertNotSame(pause, top());
        assertEquals(0, core.getSoundPlayer().getCurrentIndex()); // the menu music is back
    }

    @Test
    public void continueAfterARestartRestoresTheSavedPlayer() {
        start(false);
        key(FIRE); // New game
        Hero2 player = core.getPlayer();
        player.setExperience(345);
        player.unlock(21);
        core.saveGame();

        start(false);
        assertEquals(0, core.getPlayer().getExperience());
        key(DOWN);
        key(FIRE); // Continue
        assertTrue(top() instanceof MapScreen);
        assertEquals(345, core.getPlayer().getExperience());
        assertTrue(core.getPlayer().isUnlocked(21));
    }
}
