package unnamed;

import java.util.Vector;

/**
 * Sequential timeline of scripted event actions.
 *
 * <p>Each timeline holds a list of {@link Script} entries that are executed
 * one at a time. Supports pause/resume, state save/restore, timeout-based
 * looping, and actor binding.</p>
 */
public final class EventTimeline {
    /** List of scripted actions to execute sequentially. */
    private Vector entries;
    /** Whether the entries are currently being run. */
    private boolean running;
    /** Whether the timeline is paused. */
    private boolean paused;
    /** Index of the current entry being executed. */
    private byte currentIndex;
    /** Timeout before the entries start running; negative when inactive. */
    private int timeout = -1;
    /** Timeout applied again after each run; non-positive disables repeating. */
    private int loopTimeout = -1;
    /** Saved actor state for pause/resume. */
    private byte savedState;
    /** Currently active script entry. */
    private Script currentEntry;
    /** Tick counter since last reset. */
    private int tickCount;
    /** Entity this timeline controls. */
    private Entity actor;

    /**
     * Creates a deep copy of this timeline, cloning all contained script entries.
     */
    public final EventTimeline copy() {
        EventTimeline copy = new EventTimeline();
        copy.running = this.running;
        copy.paused = this.paused;
        copy.currentIndex = this.currentIndex;
        copy.timeout = this.timeout;
        copy.loopTimeout = this.loopTimeout;
        copy.savedState = this.savedState;
        copy.tickCount = this.tickCount;
        // actor and currentEntry are not copied. A timeline with no entries yet gives an empty
        // copy.
        copy.entries = new Vector(2, 2);

        for (int i = 0; this.entries != null && i < this.entries.size(); ++i) {
            // Each script is copied with Script.copy, so the copy and the original do not share
            // entries.
            Script clonedScript = Script.copy((Script)this.entries.elementAt(i));
            copy.entries.addElement(clonedScript);
        }

        return copy;
    }

    /**
     * Binds this timeline to an entity and propagates to all entries.
     *
     * @param entity the entity to control
     */
    public final void setActor(Entity entity) {
        // A null entity is ignored and the previous binding is kept.
        if (entity == null) {
            return;
        }
        this.actor = entity;

        Script script;
        // The loop's update step binds each entry after the index moves on, so every entry is
        // bound exactly once.
        for (int i = 0; this.entries != null && i < this.entries.size(); Script.bindActor(script, entity)) {
            script = (Script)this.entries.elementAt(i);
            ++i;
        }

    }

    /**
     * Appends a script entry to this timeline.
     *
     * @param entry the scripted action to add
     */
    public final void addEntry(Script entry) {
        if (this.entries == null) {
            this.entries = new Vector(5, 2);
        }
        this.entries.addElement(entry);
    }

    /**
     * Removes all entries from this timeline.
     */
    public final void clearEntries() {
        if (this.entries != null) {
            this.entries.removeAllElements();
        }
        this.running = false;
    }

    /**
     * Resets the timeline with new loop and timeout values.
     *
     * @param loopTimeout timeout for loop iterations (-1 for one-shot)
     * @param timeout     initial timeout before first iteration
     */
    public final void reset(int loopTimeout, int timeout) {
        this.loopTimeout = loopTimeout;
        this.timeout = timeout;
        this.tickCount = 0;
        this.running = false;
        this.paused = false;
    }

    /**
     * Pauses the timeline without saving the actor's state.
     */
    public final void suspend() {
        this.paused = true;
    }

    /**
     * Pauses the timeline, saves the actor's current state for later restore.
     */
    public final void pause() {
        this.paused = true;
        // Requires a actor. The state is cut down to a byte for the later restore in
        // advance(false).
        this.savedState = (byte)this.actor.getState();
    }

    /**
     * Advances to the next entry or restarts the timeline if at end.
     *
     * @param resume if true, starts moving the actor before executing the next entry;
     *               if false, restores the actor's saved state
     */
    public final void advance(boolean resume) {
        // currentIndex is a byte, so only the first 128 entries can be addressed.
        if (this.currentIndex >= this.entries.size()) {
            this.restart();
        } else {
            this.paused = false;
            this.currentEntry = (Script)this.entries.elementAt(this.currentIndex);
            if (resume) {
                this.actor.startMoving();
                Script.resetCounter(this.currentEntry);
            } else {
                this.actor.setState(this.savedState);
            }

        }
    }

    /**
     * Restarts the timeline from the beginning with the loop timeout applied.
     */
    public final void restart() {
        // With a positive loopTimeout the timeline starts again after that delay. Otherwise
        // timeout becomes -1 and update never starts it again.
        if (this.loopTimeout > 0) {
            this.timeout = this.loopTimeout;
        } else {
            this.timeout = -1;
        }

        this.tickCount = 0;
        this.running = false;
    }

    /**
     * Main update loop called each tick. Once the timeout has elapsed (each
     * tick counts 80 units), starts running the entries from the first; while
     * running and not paused, steps the current entry and moves on when it ends.
     */
    public final void update() {
        if (!this.running) {
            // A negative timeout leaves the timeline idle.
            if (this.timeout >= 0) {
                ++this.tickCount;
                // Each tick counts 80 units. Example: timeout 400 starts the entries on the fifth
                // tick, and timeout 0 starts them on the first.
                if (this.tickCount * 80 >= this.timeout) {
                    // With no entries it returns without starting, so the same check runs again
                    // every tick.
                    if (this.entries == null || this.entries.size() == 0) {
                        return;
                    }

                    int i;
                    for(i = 0; i < this.entries.size(); ++i) {
                      // Every counter is reset before a run, so a repeated run starts each entry
                      // afresh.
                      Script.resetCounter((Script)this.entries.elementAt(i));
                    }

                    this.running = true;
                    this.paused = false;
                    this.currentIndex = 0;
                    this.currentEntry = (Script)this.entries.elementAt(this.currentIndex);
                }
            }
        } else if (!this.paused) {
            // A run with no current entry ends and leaves the timeline idle.
            if (this.currentEntry == null) {
                this.running = false;
                this.timeout = -1;
                return;
            }

            // step() returning false ends the current entry. After the last entry, restart decides
            // whether the timeline repeats.
            if (!this.currentEntry.step()) {
                ++this.currentIndex;
                if (this.currentIndex >= this.entries.size()) {
                    this.restart();
                } else {
                    this.currentEntry = (Script)this.entries.elementAt(this.currentIndex);
                }
            }
        }

    }
}
