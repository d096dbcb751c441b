/*
 * Tests the rules that level play rests on, each against a core started with the item script and
 * an empty LevelScene set as the overlay. Actors are Monsters with a loaded sprite set and a
 * phase, added to the level so that its pool lookup, updates and collision checks see them. The
 * tests cover the actor pool, damage and kills, timeline movement, animation across states,
 * jumping, line of fire, and a save and load round trip of the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/** The rules the level rests on: the actor pool, damage and kills, timelines, and the saved player. */
public class LevelTest {
    private GameCore core;
    private LevelScene level;
    /**
     * The Hero2 that startCore returns; setUp never adds it to the level, and only the pool test
     * does.
     */
    private Hero2 player;

    @Before
    public void setUp() throws Exception {
        player = TestDevice.startCore("GameItem.luac");
        core = GameCore.getInstance();
        level = new LevelScene();
        core.setOverlay(level);
    }

    /**
     * Each monster shares one sprite set, gets the given phase and joins the level, so findEntity
     * and update can see it.
     */
    private Monster monster(int phase) {
        Monster m = new Monster();
        m.setSprite(SpriteSet.load("Monster.xani"));
        m.setPhase((byte) phase);
        level.addEntity(m);
        return m;
    }

    @Test
    public void poolHandsOutDistinctIdleActorsOfTheKindButNeverThePlayer() {
        level.addEntity(player); // kind 0 and idle, like the monsters
        Monster a = monster(1), b = monster(1), other = monster(2);
        // Two calls for kind 0 and phase 1 give two different monsters, so an actor that has been
        // handed out is not handed out again until reset. A third call finds none, because only a
        // and b have phase 1 and the player is skipped.
        Entity first = level.findEntity(0, 1), second = level.findEntity(0, 1);
        assertNotSame(first, second);
        assertEquals(1, first.getPhase());
        assertEquals(1, second.getPhase());
        assertNull(level.findEntity(0, 1));
        // a reset actor is back in the pool; a cleared phase (-1) takes the one asked for
        a.reset();
        assertSame(a, level.findEntity(0, 1));
        // The Enemy answers kind 6, and findEntity gives it the asked phase 2.
        Enemy spark = new Enemy();
        level.addEntity(spark);
        assertSame(spark, level.findEntity(6, 2));
        assertEquals(2, spark.getPhase());
        // other is the only phase-2 monster, so once it is handed out a second request returns
        // null.
        assertSame(other, level.findEntity(0, 2));
        assertNull(level.findEntity(0, 2));
    }

    @Test
    public void damageHitsArmourFirstAndAKillCountsForThePlayer() {
        Monster m = monster(1);
        m.configure(50, 100, 0, (byte) 1);
        // The wait time acts as armour: a hit of 4 takes 10 to 6 and leaves the countdown at 20,
        // then a hit of 8 uses up the last 6 and takes the other 2 from the countdown, 20 to 18.
        m.setWaitTime(10);
        m.setCountdown(20);
        Entity.applyDamage(m, 4);
        assertEquals("6 20", m.getWaitTime() + " " + m.getCountdown());
        Entity.applyDamage(m, 8);
        assertEquals("0 18", m.getWaitTime() + " " + m.getCountdown());
        assertEquals(0, player.sumItemCount(0, 1));
        // A hit of 18 ends the countdown, state 7 is the kill, and the player's count for item
        // kind 0 rises from 0 to 1.
        Entity.applyDamage(m, 18);
        assertEquals(7, m.getState());
        assertEquals(1, player.sumItemCount(0, 1));
    }

    @Test
    public void timelineScriptMovesTheActorToItsBound() {
        // Loads a map so that movement has a layer to walk on.
        level.loadLayer("t_map.map", 1, false);
        Monster m = monster(1);
        m.configure(0, 100, 0, (byte) 1);
        EventTimeline timeline = new EventTimeline();
        Script walk = new Script();
        walk.setOpcode((byte) 5); // walk to (30, 100), lane 0 moves 3 px a step
        walk.setAmount(30);
        walk.setExtra(100);
        timeline.addEntry(walk);
        Script turn = new Script();
        turn.setOpcode((byte) 16);
        turn.setAmount(0);
        timeline.addEntry(turn);
        m.setBehavior(timeline);
        timeline.reset(-1, 0);
        level.update(); // the timeline starts
        level.update(); // its first entry steps
        // After the first stepping update the monster has moved 3 px, from x 0 to 3, and is in
        // state 3.
        assertEquals("3 3", m.getX() + " " + m.getState());
        // From x 0 to 30 at 3 px a step takes 10 steps, so 20 more updates are enough to reach the
        // bound and stop in state 2 facing 0.
        for (int i = 0; i < 20; i++) {
            level.update();
        }
        assertEquals("30 100 2 0", m.getX() + " " + m.getY() + " " + m.getState() + " " + m.getFacing());
    }

    @Test
    public void actorsTakeTimelinesWithoutEntriesAndAShotMonsterWithoutOneStillSpawnsItsChild() {
        level.loadLayer("t_map.map", 1, false);
        Monster m = monster(1);
        m.setBehavior(new EventTimeline()); // a script's empty command table
        // An empty timeline, and its copy, are accepted as behaviour without failing on update.
        m.setBehavior(m.getBehavior().copy()); // as a spawned child takes it
        Monster parent = monster(3), child = monster(0);
        parent.configure(50, 100, 0, (byte) 1);
        // A hit of 1000 kills the phase-3 parent; the loop is bounded at 50 updates until the
        // parent reaches state 0.
        Entity.applyDamage(parent, 1000);
        for (int i = 0; i < 50 && parent.getState() != 0; i++) {
            level.update();
        }
        assertEquals(0, parent.getState());
        assertEquals(50, child.getX()); // it takes the parent's place
        assertEquals(1, child.getState());
    }

    @Test
    public void statesWithoutFramesOfTheirOwnKeepTheCurrentAnimation() {
        Entity[] actors = { new Hero(), new Enemy2(), new Missile(), new Sprite() };
        int[][] states = { { 1, 9 }, { 5, 11, 12 }, { 8, 1 }, { 3, 8, 9 } };
        // For each actor, animation 2 is set first, and each listed state must leave the animation
        // id at 2.
        for (int a = 0; a < actors.length; a++) {
            actors[a].setSprite(SpriteSet.load("Monster.xani"));
            actors[a].setPhase((byte) 0);
            actors[a].setAnimation(2);
            for (int i = 0; i < states[a].length; i++) {
                actors[a].setState(states[a][i]);
                assertEquals(states[a][i] + " 2", actors[a].getState() + " " + actors[a].getAnimId());
            }
        }
        Drone drone = new Drone(); // phase 3 has no frames for its fall
        drone.setSprite(SpriteSet.load("Drone.xani"));
        drone.setPhase((byte) 3);
        drone.setState(2);
        // With no fall frames in phase 3, startAttacking from state 2 still moves the drone to
        // state 4.
        drone.startAttacking();
        assertEquals(4, drone.getState());
    }

    @Test
    public void aSecondJumpClimbsLikeTheFirst() {
        level.loadLayer("t_map.map", 1, false);
        Monster m = monster(1);
        int[] firstStep = new int[2];
        for (int jump = 0; jump < 2; jump++) {
            // Both jumps start from the same configured spot, so the y after the first update can
            // be compared directly.
            m.configure(50, 100, 0, (byte) 1);
            m.onCollide(110, 60); // a target above the start
            level.update();
            firstStep[jump] = m.getY();
            // Waits at most 60 updates for the landing in state 0 before the second jump starts.
            for (int i = 0; i < 60 && m.getState() != 0; i++) {
                level.update();
            }
        }
        assertEquals(firstStep[0], firstStep[1]);
    }

    @Test
    public void aTargetCoveredByTwoBuildingsCannotBeHit() {
        Monster target = monster(1);
        target.configure(100, 100, 0, (byte) 1);
        int[] box = target.getAttackBox();
        // half is one less than half the attack box's width, e.g. for a box 20 wide half is 9 and
        // the buildings stand at x 91 and 109.
        int half = (box[2] - box[0]) / 2 - 1;
        for (int side = -1; side <= 1; side += 2) { // each covers a bit more than one half
            Hero building = new Hero();
            building.setSprite(SpriteSet.load("Monster.xani"));
            building.setPhase((byte) 0);
            level.addEntity(building);
            building.configure(100 + side * half, 100, 0, (byte) 1);
        }
        assertEquals(false, Weapon.isPathClear(target, target.getAttackBox()));
    }

    /**
     * Joins every saved field into one string, with slots as used:ammo and tasks as
     * id:level:value:enabled, so that a single assertEquals compares the whole player.
     */
    private static String dump(Hero2 p) {
        StringBuffer b = new StringBuffer();
        b.append(p.visible).append(' ').append(p.modeFlag).append(' ').append(p.getExpFactor()).append(' ')
                .append(p.getCountdown()).append(' ').append(p.getInitialCountdown()).append(' ')
                .append(p.getWaitTime()).append(' ').append(p.getDefaultWait()).append(' ')
                .append(p.getExperience()).append(' ').append(p.getScore()).append(' ').append(p.getRankLevel())
                .append(' ').append(p.getRankTitle()).append(' ').append(p.getFlags()).append(' ')
                .append(p.getUnlockedMask()).append(' ').append(p.getCoins()).append(' ').append(p.getEnergy())
                .append(' ').append(p.getCombo()).append(" |");
        for (int i = 0; i < p.getSlots().size(); i++) {
            Weapon w = (Weapon) p.getSlots().elementAt(i);
            b.append(' ').append(w.isUsed()).append(':').append(w.getAmmo());
        }
        b.append(" |").append(p.getInventory());
        for (int i = 0; i < p.getTasks().size(); i++) {
            FrameData t = (FrameData) p.getTasks().elementAt(i);
            b.append(' ').append(t.getId()).append(':').append(t.getLevel()).append(':').append(t.getValue())
                    .append(':').append(t.isEnabled());
        }
        return b.toString();
    }

    @Test
    public void loadGameRestoresEverySavedField() {
        // RecordStore reaches its store through the emulator; here an in-memory one
        final org.microemu.RecordStoreManager store = new org.microemu.util.MemoryRecordStoreManager();
        // The proxy returns the in-memory store for getRecordStoreManager and null for every other
        // call, so saveGame and loadGame use the same store.
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] { org.microemu.MicroEmulator.class },
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? store : null));
        // Each field is set away from its default, so a field that is not saved or not restored
        // shows up as a mismatch in the dump.
        player.visible = false;
        player.modeFlag = 3;
        player.setExpFactor((byte) 2);
        player.setInitialCountdown(120);
        player.setCountdown(90);
        player.setDefaultWait(60);
        player.setWaitTime(45);
        player.setExperience(1234);
        player.setScore(567);
        player.setRankLevel((byte) 5);
        player.setRankTitle("R");
        player.setFlagBit((byte) 70);
        player.setFlagBit((byte) 79);
        player.setUnlockedMask(0x30005);
        player.setCoins(7);
        player.setEnergy(8);
        player.setCombo(9);
        player.selectSlot(13, false);
        player.findSlot(13).setAmmo(33);
        player.stackItem(new Monster());
        FrameData task = new FrameData();
        task.setId(4);
        task.setLevel(2);
        task.setValue(11);
        task.setEnabled(true);
        player.addOrReplaceTask(task);
        core.saveGame();
        // A fresh player with no progress; loadGame fills it from the saved record.
        Hero2 loaded = new Hero2(0);
        GameCore.loadGame(loaded);
        assertEquals(dump(player), dump(loaded));
    }
}
