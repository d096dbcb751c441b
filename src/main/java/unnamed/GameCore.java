/*
 * Single shared coordinator for the scene tree, the script interpreter, sound, the player and the
 * saved game. init builds the interpreter and runs GameUI.luac, and the screen-switching methods
 * insert child scenes. A type 0 notify flattens the tree into the scenes list. render then runs
 * update and paint over that list, each starting from its own start index. saveGame and loadGame
 * move the player's fields to and from the TM_firegame record in one fixed order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCore extends SceneNode implements Scene
{
    /**
     * Created while the class initializes, so the resource cache has loaded before any caller can
     * reach getInstance.
     */
    private static GameCore instance = new GameCore();
    private GameView screen;
    private LevelScene overlay;
    private int state;
    private Interpreter script;
    private Hero2 player;
    private SoundPlayer soundPlayer;
    /**
     * -1 means no volume has been recorded. enterScene stores the value returned by createPlayer,
     * and isSoundEnabled, showMenu and resumeMusic read it.
     */
    private int volume = -1;
    private int pausedTrack;
    private Vector scenes;
    /**
     * Index of the last registered scene that reported isDrawStart; paint skips every scene before
     * it in the flattened list.
     */
    private int firstDrawIndex;
    /**
     * Same rule as firstDrawIndex, but for update and isUpdateStart.
     */
    private int firstUpdateIndex;
    /**
     * Counts render calls; IntroScene reads it through getFrameCount to make its text blink.
     */
    private static int frameCount = 0;
    
    private GameCore() 
    {
        ResourceCache.getInstance().load(true);
    }
    
    /**
     * Must run before any method that uses scenes, soundPlayer or script, since all three are
     * created here. ScriptCommand.register runs on the interpreter before GameUI.luac is loaded
     * and called.
     */
    public final void init() 
    {
        scenes = new Vector(2, 2);
        soundPlayer = new SoundPlayer();
        script = new Interpreter(System.out, (byte) 0);

        ScriptCommand.register(script);
        LuaClosure closure = Interpreter.load("GameUI.luac", script.getGlobals());
        // executing function :GameUI.luac
        script.call(closure, null, null, null);
    }
    
    public final void setState(final int state) 
    {
        this.state = state;
    }
    
    public final int getState() 
    {
        return state;
    }
    
    public final Interpreter getLuaState() 
    {
        return script;
    }
    
    public static GameCore getInstance() 
    {
        return instance;
    }
    
    public final GameView getScreen() 
    {
        return screen;
    }
  
    public final void setScreen(final GameView screen) 
    {
        this.screen = screen;
    }
    
    public final LevelScene getOverlay() 
    {
        return overlay;
    }
 
    public final void setOverlay(final LevelScene overlay) 
    {
        this.overlay = overlay;
    }

    public final void setPlayer(final Entity player) 
    {
        this.player = (Hero2) player;
    }
    
    public final Hero2 getPlayer() 
    {
        return player;
    }
    
    public final SoundPlayer getSoundPlayer() 
    {
        return soundPlayer;
    }
    
    public final int getVolume() 
    {
        return volume;
    }
    
    public final void setVolume(final int volume) 
    {
        this.volume = volume;
    }

    public final int getSoundSlot() 
    {
        return state;
    }

    public final boolean isSoundEnabled() 
    {
        return volume != -1;
    }

    /**
     * Each frame updates first, so paint shows the state left by this frame's update.
     */
    public final void render(final Graphics g) 
    {
        update();

        paint(g);
        ++GameCore.frameCount;
    }

    /**
     * The keys * and # are remapped to 0 and 1, and every other key passes through unchanged.
     */
    public final void dispatchKey(int key, final int action) 
    {
        switch (key) 
        {
            case Canvas.KEY_STAR: 
            {
                key = 0;

                break;
            }
            case Canvas.KEY_POUND: 
            {
                key = 1;

                break;
            }
        }
        onKey(key, action);
    }
    
    /**
     * Flattens the tree depth-first in pre-order, so a parent is added before its children and is
     * painted beneath them. GameCore itself is skipped, but its children are walked. A scene
     * reporting isDrawStart or isUpdateStart moves the matching index to its own position, so the
     * last such scene wins; for example, with list [A, B, C] and B as draw start, paint draws only
     * B and C.
     */
    private void registerScene(final Scene scene) 
    {
        if (scene != this) 
        {
            scenes.addElement(scene);

            if (scene.isDrawStart()) 
            {
                firstDrawIndex = scenes.size() - 1;
            }
            
            if (scene.isUpdateStart()) 
            {
                firstUpdateIndex = scenes.size() - 1;
            }
        }
        if (scene.getChildren() != null && scene.getChildren().size() != 0) 
        {
            for (int i = 0; i < scene.getChildren().size(); ++i) 
            {
                final Scene child = (Scene)scene.getChildren().elementAt(i);
                registerScene(child);
            }
            return;
        }
    }
    
    /**
     * Clears the 240x320 area with color 0, then paints from firstDrawIndex to the end of the list
     * in order.
     */
    public final void paint(final Graphics g) 
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        for (int e = firstDrawIndex; e < scenes.size(); ++e) 
        {
            final Scene s = (Scene)scenes.elementAt(e);
            s.paint(g);
        }
    }
    
    public final void update() 
    {
        for (int f = firstUpdateIndex; f < scenes.size(); ++f) 
        {
            final Scene s = (Scene)scenes.elementAt(f);
            s.update();
        }
    }
    
    /**
     * Stores the playing track and stops it. resumeMusic resumes it unless the stored index
     * is -1.
     */
    public final void pauseMusic() 
    {
        pausedTrack = soundPlayer.getCurrentIndex();
        soundPlayer.stopCurrent(soundPlayer.getCurrentIndex());
    }
  
    public final void resumeMusic() 
    {
        // pausedTrack starts at 0, so a resumeMusic before any pauseMusic plays track 0.
        if (pausedTrack != -1) 
        {
            soundPlayer.play(pausedTrack, -1);
            soundPlayer.setVolume(pausedTrack, volume);
        }
    }
    
    public static int getFrameCount() 
    {
        return frameCount;
    }
    
    /**
     * Type 0 rebuilds the list from scratch, with both start indices reset to 0 before the walk;
     * other types are ignored. Scenes only join the list here, so a newly added scene is painted
     * and updated only after a type 0 notify.
     */
    public final void notify(final int type, final Object parent, final Object child) {
        if (type == 0) {
            scenes.removeAllElements();
            firstDrawIndex = 0;
            firstUpdateIndex = 0;
            registerScene(this);
        }
    }

    /**
     * The record is opened only to test that it exists and is closed at once; errors on close are
     * ignored.
     */
    public static boolean hasSavedGame()
    {
        DataInputStream stream = Util.loadRecordStore("TM_firegame");
        boolean result = stream != null;
        
        // Cleanup
        try
        {
            if (stream != null)
                stream.close();
        }
        catch (Exception e)
        { }
        
        return result;
    }
    
    /**
     * Writes fields in the exact order and widths that loadGame reads, so any field added, removed
     * or reordered here must change there as well. Each of the three lists is prefixed by its size
     * as one byte. Nothing happens when there is no player. An error before saveRecordStore prints
     * the stack trace and stores nothing.
     */
    public final void saveGame() 
    {
        if (player == null)
            return;

        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);

            // Save Player
            os.writeBoolean(player.visible);
            os.writeByte(player.modeFlag);
            os.writeByte(player.getExpFactor());
            os.writeShort(player.getCountdown()); 
            os.writeShort(player.getInitialCountdown()); 
            os.writeShort(player.getWaitTime()); 
            os.writeShort(player.getDefaultWait()); 

            os.writeInt(player.getExperience());
            os.writeInt(player.getScore());
            os.writeByte(player.getRankLevel());
            os.writeUTF(player.getRankTitle());
            os.writeShort(player.getFlags());

            os.writeInt(player.getUnlockedMask());
            os.writeInt(player.getCoins());
            os.writeInt(player.getEnergy());
            os.writeInt(player.getCombo());

            // Only the used flag and ammo are stored per weapon; loadGame writes them back into
            // the slot objects the player already holds.
            os.writeByte(player.getSlots().size());
            for (int i = 0; i < player.getSlots().size(); i++) 
            {
                Weapon weapon = (Weapon) player.getSlots().elementAt(i);
                os.writeBoolean(weapon.isUsed());
                os.writeInt(weapon.getAmmo());
            }

            os.writeByte(player.getInventory().size());
            for (int i = 0; i < player.getInventory().size(); i++) 
            {
                os.writeInt(((Integer) player.getInventory().elementAt(i)).intValue());
            }

            os.writeByte(player.getTasks().size());
            for (int i = 0; i < player.getTasks().size(); i++) 
            {
                FrameData task = (FrameData) player.getTasks().elementAt(i);
                os.writeInt(task.getId());
                os.writeInt(task.getLevel());
                os.writeInt(task.getValue());
                os.writeBoolean(task.isEnabled());
            }

            Util.saveRecordStore("TM_firegame", bos);
            
            // Cleanup
            os.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }
   
    /**
     * Reads the layout that saveGame writes. Each field is applied as soon as it is read, so an
     * error part-way leaves the earlier fields set and prints a fixed message instead of throwing.
     * Nothing changes when there is no player or no record.
     */
    public static void loadGame(Hero2 player) 
    {
        if (player == null)
            return;

        try
        {
            DataInputStream is = Util.loadRecordStore("TM_firegame");

            if (is == null)
                return;

            player.visible = is.readBoolean();
            player.modeFlag = is.readByte();
            player.setExpFactor(is.readByte());

            player.setCountdown(is.readShort());
            player.setInitialCountdown(is.readShort());
            player.setWaitTime(is.readShort());
            player.setDefaultWait(is.readShort());

            player.setExperience(is.readInt());
            player.setScore(is.readInt());
            player.setRankLevel(is.readByte());
            player.setRankTitle(is.readUTF());
            player.setFlags(is.readShort());

            player.setUnlockedMask(is.readInt());
            player.setCoins(is.readInt());
            player.setEnergy(is.readInt());
            player.setCombo(is.readInt());

            // Counts are read back as signed bytes, so only list lengths from 0 to 127 come back
            // as saved.
            byte len = is.readByte();

            for (int i = 0; i < len; i++) 
            {
                // Slots are updated in place, so the player must already hold at least as many
                // slots as were saved. Otherwise elementAt throws and the catch below ends the
                // load.
                Weapon weapon = (Weapon) player.getSlots().elementAt(i);
                weapon.setUsed(is.readBoolean());
                weapon.setAmmo(is.readInt());
            }

            player.getInventory().removeAllElements();
            len = is.readByte();
            for (int i = 0; i < len; i++) 
                player.getInventory().addElement(new Integer(is.readInt()));

            // Inventory and tasks are cleared first, so the saved lists replace what the player
            // held; tasks are added through addOrReplaceTask.
            player.getTasks().removeAllElements();
            len = is.readByte();
            for (int i = 0; i < len; i++) 
            {
                FrameData task = new FrameData();
                task.setId(is.readInt());
                task.setLevel(is.readInt());
                task.setValue(is.readInt());
                task.setEnabled(is.readBoolean());
                player.addOrReplaceTask(task);
            }
            
            // Cleanup
            is.close();
        }
        catch (Exception e)
        {
            System.out.println("\u8f7d\u5165\u6e38\u620f\u5f02\u5e38");
        }
    }
    
    /**
     * Keeps the experience factor and visibility, wipes the save, and rebuilds the player through the script.
     * createPlayer must call setPlayer, since player is null from here on. The new player is saved
     * at once, so a record exists again.
     */
    public final void resetPlayer() 
    {
        if (player.getOverlayBar() != null)
            player.getOverlayBar().dispose();

        // Both values are read before player is cleared below, because they are carried over to
        // the rebuilt player.
        byte expFactor = player.getExpFactor();
        boolean flag = player.visible;
        player = null;
        Util.clearRecordStore("TM_firegame");
        final LuaClosure func = (LuaClosure) script.getGlobals().get("createPlayer");
        script.call(func, null, null, null);
        player.setExpFactor(expFactor);
        player.visible = flag;
        saveGame();
    }
   
    public final void pushScene(final Scene child) 
    {
        // pushScene and showMenu(0) set state to 0 and enterScene sets it to 1; getState and
        // getSoundSlot both return this field.
        state = 0;
        insertChild(child);
    }
    
    public final void showMenu(final int index) 
    {
        if (index == 0) {
            state = 0;

            // Switches music only after enterScene has stored the volume and while a track other
            // than 0 is playing.
            if (soundPlayer != null && volume != -1 && soundPlayer.getCurrentIndex() != 0) 
            {
                soundPlayer.stopCurrent(soundPlayer.getCurrentIndex());
                soundPlayer.playCurrent();
                soundPlayer.setVolume(0, volume);
            }
        }

        // Every index builds a menu, and its layout is loaded before it joins the tree.
        final GameMenuList list = new GameMenuList(index);
        list.loadLayout();
        insertChild(list);
    }
    
    /**
     * Leaving for a level: records the volume, stops music, and releases the overlay bar. It then
     * clears all children before inserting the loading screen.
     */
    public final void enterScene(final int levelIndex) 
    {
        if (soundPlayer != null) 
        {
            // The value returned by createPlayer becomes the volume that showMenu and resumeMusic
            // later apply; it is taken before the track is stopped.
            volume = soundPlayer.createPlayer(soundPlayer.getCurrentIndex());
            soundPlayer.stopCurrent(soundPlayer.getCurrentIndex());
        }

        state = 1;

        if (player != null) 
        {
            player.unlock();

            if (player.getOverlayBar() != null)
                player.getOverlayBar().dispose();
        }

        reset();
        // Cleared after reset, so getOverlay returns null until setOverlay is called again.
        overlay = null;
        screen.reset();
        insertChild(new LoadingScreen(1, levelIndex));
        // Asks for a collection once the old level's references have been dropped.
        System.gc();
    }
   
    public final void showTitle() 
    {
        insertChild(new ShopScreen());
    }
    
    public final void showStage(final int index) 
    {
        final PowerBar powerBar = new PowerBar(1);
        powerBar.load();
        insertChild(powerBar);
    }
   
    public final void showPause() 
    {
        final MapScreen mapScreen = new MapScreen();
        mapScreen.loadMap();
        insertChild(mapScreen);
        // The script check runs after the map screen is in the tree, with -1 as the task id.
        notifyTask(mapScreen, -1);
    }
   
    public final void showHelp(final int index) 
    {
        final HelpScreen helpScreen = new HelpScreen(index);
        helpScreen.loadContent();
        insertChild(helpScreen);
    }
   
    public final void showExit() 
    {
        final ExitScreen exitScreen = new ExitScreen(0);
        // The script function gameExit receives the exit screen before it is inserted, so it can
        // set the screen up first.
        final LuaClosure gameExit = (LuaClosure) GameCore.instance.script.getGlobals().get("gameExit");
        GameCore.instance.script.call(gameExit, exitScreen, null, null);
        insertChild(exitScreen);
    }

    public final void exitApp() 
    {
        screen.getMidlet().exitApp();
    }

    public final void showDialog(final boolean win) 
    {
        final MissionResultScreen resultScreen = new MissionResultScreen(win);
        resultScreen.buildResults();
        insertChild(resultScreen);
    }
   
    public final void notifyTask(final Scene parent, final int taskId) 
    {
        // Looked up on every call; when the script defines no taskCheck, nothing is called. The id
        // is passed as a Long.
        final LuaClosure taskCheck = (LuaClosure)script.getGlobals().get("taskCheck");
        if (taskCheck != null) 
        {
            script.call(taskCheck, parent, new Long(taskId), null);
        }
    }
}
