/*
 * Checks SoundPlayer's two Player slots by reading its private players array. With game state 1, a
 * loaded MIDI file goes into slot 1 and becomes current, and stopCurrent empties that slot, sets
 * the index to -1 and closes the Player. Loading a new file into slot 1 while slot 0 plays leaves
 * slot 0 stopped but open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundPlayerTest {
    /**
     * The field is read by name through reflection, so renaming players breaks this helper at run
     * time, not at compile time.
     */
    private static Player slot(final SoundPlayer sound, final int i) throws Exception {
        final java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((Player[]) f.get(sound))[i];
    }

    @Test
    public void midiResourceLoadsIntoThePlayingSlotAndStop2ReleasesIt() throws Exception {
        ResourceCache.getInstance().load(true);
        final GameCore game = GameCore.getInstance();
        game.setState(1);
        game.setVolume(100);
        final SoundPlayer sound = new SoundPlayer();
        sound.load("t_snd.mid");
        // The Player is kept here because stopCurrent sets the slot to null, and its CLOSED state
        // is checked afterwards.
        final Player player = slot(sound, 1);
        assertNotNull(player);
        assertEquals(1, sound.getCurrentIndex());
        sound.stopCurrent(sound.getCurrentIndex());
        assertEquals(-1, sound.getCurrentIndex());
        assertNull(slot(sound, 1));
        assertEquals(Player.CLOSED, player.getState());
    }

    @Test
    public void aNewFileInOneSlotStillStopsTheOtherSlot() throws Exception {
        ResourceCache.getInstance().load(true);
        final GameCore game = GameCore.getInstance();
        game.setVolume(100);
        final SoundPlayer sound = new SoundPlayer();
        game.setState(1);
        sound.load("level.mid");
        // With state 0 the next load goes into slot 0, which ends up STARTED while slot 1 still
        // holds level.mid.
        game.setState(0);
        sound.load("menu.mid");
        assertEquals(Player.STARTED, slot(sound, 0).getState());
        game.setState(1);
        sound.load("t_snd.mid"); // replaces slot 1's Player while slot 0 plays
        assertEquals(1, sound.getCurrentIndex());
        // PREFETCHED, not CLOSED: the other slot is stopped but its Player is not released.
        assertEquals(Player.PREFETCHED, slot(sound, 0).getState());
        sound.stopCurrent(sound.getCurrentIndex());
    }
}
