/*
 * Drives one enemy type through numbered phases and states. setPhase picks the animation tables
 * and per-frame speeds for a phase. setState switches the current animation and reports the old
 * and new state to the overlay. onFrameChange runs each tick to spawn projectiles and effects and
 * to act on the current state. In state 2 a countdown in timer triggers fireBullet, which picks
 * the next shot pattern from getCountdown as a percentage of getInitialCountdown and marks the
 * animation finished; when that animation reaches its spawn point the shots are created, and
 * cleanup restores the walk pose. moveTo and step move the entity either along its facing or along
 * a stored per-tick vector.
 */
package unnamed;

public final class Enemy2
		extends Entity {

	/**
	 * Animation ids for the stepwise states, indexed by the stage (0..2) that setState derives
	 * from frame; after setPhase's chained assignments several fields may hold the same array.
	 */
	private byte[] walkFrames;

	private byte[] chaseFrames;

	private byte[] hitFrames;

	private byte[] fireFrames;

	private byte[] turnFrames;

	private byte[] idleFrames;

	private byte[] alertFrames;

	private byte[] deathFrames;

	private byte[] shootFrames;

	private byte[] staticFrames;

	private byte[] frames;

	/**
	 * Pixels per tick for step and moveTo, indexed by getFrame(); phases 7 and 8 give it a single
	 * entry, so those phases rely on frame 0.
	 */
	private byte[] speeds3;

	/**
	 * Per-tick displacement computed by moveTo and applied by step when moving is 1.
	 */
	private byte dx;

	private byte dy;

	/**
	 * 0 makes step move by facing, 1 makes it use dx and dy; moveTo sets 1, and the phase 5 spawn
	 * copies it to the new entity.
	 */
	private byte moving;

	/**
	 * Ticks left before state 2 calls fireBullet; because the test post-decrements, a value of N
	 * waits N+1 ticks.
	 */
	private int timer;

	/**
	 * -1 turns off the trail effect in onFrameChange; 0..2 pick the effect kind that startRetreat
	 * chose.
	 */
	private int patrolState;

	/**
	 * Position within the current fireBullet pattern; it wraps to 0 after its last step, so a
	 * change of countdown band can begin partway into a cycle.
	 */
	private int phase3;

	/**
	 * Anchor for the phase 7 wander: random targets in state 2 are offsets from it, not from the
	 * current position.
	 */
	private short startX;

	/**
	 * Phase 8 projectiles looked up once in setPhase and relaunched by onFrameChange for bullet
	 * types 8 and 2; each may be null if the overlay returned none.
	 */
	private Entity leftShot;

	private Entity rightShot;

	private Entity centerShot;

	/**
	 * Starts with the trail effect off, in state 0, with the attack pattern at its first step;
	 * kind is fixed at 3.
	 */
	public Enemy2() {
		super();
		this.patrolState = -1;
		super.kind = 3;
		super.state = 0;
		this.phase3 = 0;
	}

	/**
	 * Rebuilds the animation tables for the phase; a phase with no case keeps the tables it had.
	 * In phases 5, 7 and 8 most tables have one entry, so setState's stage lookups stay in range
	 * there only while frame is 0.
	 */
	public final void setPhase(final byte phase) {
		super.phase = phase;
		switch (phase) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				this.staticFrames = new byte[] { 0 };
				this.walkFrames = this.frames = new byte[] { 0, 1, 2 };
				// fireFrames and chaseFrames become one array object, so in these phases
				// fireBullet picks from the chase animations in state 3 as well.
				this.fireFrames = this.chaseFrames = new byte[] { 3, 4, 5 };
				this.hitFrames = new byte[] { 6, 7, 8 };
				this.deathFrames = new byte[] { 9, 10, 11 };
				this.shootFrames = new byte[] { 12, 13, 14 };
				// Two entries per stage, read by setState state 10 at index stage*2 or stage*2+1
				// depending on facing.
				this.turnFrames = new byte[] { -1, 15, 16, 17, 18, -1 };
				this.speeds3 = new byte[] { 3, 4, 5, 6, 7 };
				break;
			case 5:
				this.staticFrames = this.walkFrames = this.idleFrames = new byte[] { 0 };
				this.alertFrames = new byte[] { 1 };
				this.deathFrames = new byte[] { 2 };
				this.shootFrames = new byte[] { 3 };
				this.frames = new byte[] { 4 };
				this.speeds3 = new byte[] { 2, 3, 4, 5, 6 };
				break;
			case 6:
				this.staticFrames = new byte[] { 0 };
				this.walkFrames = this.frames = new byte[] { 0, 1, 2 };
				this.chaseFrames = new byte[] { 3, 4, 5 };
				this.hitFrames = new byte[] { 6, 7, 8 };
				this.deathFrames = new byte[] { 9, 10, 11 };
				this.shootFrames = new byte[] { 12, 13, 14 };
				this.turnFrames = new byte[] { -1, 15, 16, 17, 18, -1 };
				this.speeds3 = new byte[] { 3, 4, 5, 6, 7 };
				break;
			case 7:
				this.staticFrames = this.frames = this.walkFrames = this.hitFrames = new byte[] { 0 };
				this.chaseFrames = new byte[] { 1, 2, 3 };
				this.deathFrames = new byte[] { 4 };
				this.shootFrames = new byte[] { 5 };
				// Only phase 7 sets the inherited speeds here; phase 8 leaves it to fireBullet,
				// which replaces it on every shot.
				super.speeds = new short[] { 1 };
				this.speeds3 = new byte[] { 4 };
				break;
			case 8:
				this.staticFrames = this.frames = this.walkFrames = this.hitFrames = new byte[] { 0 };
				this.chaseFrames = new byte[] { 1, 2, 3, 4, 5, 6 };
				this.deathFrames = new byte[] { 7 };
				this.shootFrames = new byte[] { 8 };
				this.speeds3 = new byte[] { 4 };
				// Each of the three shot entities gets its own two-step timeline (opcode 2 with
				// amount 2, then opcode 13); onFrameChange calls reset(0, 0) on that timeline
				// whenever it launches the shot.
				GameCore core = GameCore.getInstance();
				LevelScene overlay = core.getOverlay();
				this.leftShot = overlay.findEntity(0, 2);
				if (this.leftShot != null) {
					EventTimeline timeline = new EventTimeline();
					Script s = new Script();
					s.setOpcode((byte) 2);
					s.setAmount(2);
					timeline.addEntry(s);
					s = new Script();
					s.setOpcode((byte) 13);
					timeline.addEntry(s);
					this.leftShot.setBehavior(timeline);
				}
				this.rightShot = overlay.findEntity(0, 1);
				if (this.rightShot != null) {
					EventTimeline timeline = new EventTimeline();
					Script s = new Script();
					s.setOpcode((byte) 2);
					s.setAmount(2);
					timeline.addEntry(s);
					s = new Script();
					s.setOpcode((byte) 13);
					timeline.addEntry(s);
					this.rightShot.setBehavior(timeline);
				}
				this.centerShot = overlay.findEntity(0, 1);
				if (this.centerShot != null) {
					EventTimeline timeline = new EventTimeline();
					Script s = new Script();
					s.setOpcode((byte) 2);
					s.setAmount(2);
					timeline.addEntry(s);
					s = new Script();
					s.setOpcode((byte) 13);
					timeline.addEntry(s);
					this.centerShot.setBehavior(timeline);
				}
				break;
		}
	}

	/**
	 * Requesting the current state does nothing: the animation is not restarted and no events
	 * fire.
	 */
	public final void setState(final int state) {
		if (this.state == state) {
			return;
		}
		// Clamps frame to at most 2 so it indexes the three-entry tables; frame 5 gives stage 2.
		int stage = this.frame > 0x02 ? 0x02 : this.frame;
		switch (state) {
			case 0:
				// State 0 also turns off the trail effect spawned in onFrameChange.
				this.patrolState = -1;
				break;
			case 1:
				super.setAnimation(this.staticFrames[stage]);
				break;
			case 2:
				// Entering state 2 pins both the wander anchor and its target to the present x, so
				// the phase 7 wander starts by trying a new target, and the first shot waits for
				// timer to run down from 8.
				this.startX = this.boundX = (short) super.posX;
				this.timer = 8;
				super.setAnimation(this.walkFrames[stage]);
				break;
			case 3:
				super.setAnimation(this.hitFrames[stage]);
				break;
			case 4:
				super.setAnimation(this.idleFrames[stage]);
				break;
			case 5:
				super.setAnimation(super.animId);
				break;
			// State 6 advances the behavior timeline and returns before the state is stored, so
			// state never becomes 6 here and no events fire.
			case 6:
				if (super.behavior != null) {
					super.behavior.advance(false);
				}
				return;
			case 7:
				super.setAnimation(this.deathFrames[stage]);
				break;
			case 8:
				super.setAnimation(this.shootFrames[stage]);
				break;
			case 9:
				super.setAnimation(this.frames[stage]);
				break;
			case 10:
				// Odd facings 3, 5 and 7 take the second entry of the stage's pair, even facings
				// 2, 4 and 6 the first; e.g. stage 1 with facing 3 reads index 3, which is 17.
				// Facings 0 and 1 leave the animation as it was.
				if ((this.facing == 0x03) | (this.facing == 0x05) | (this.facing == 0x07)) {
					super.setAnimation(this.turnFrames[(stage << 0x01) + 0x01]);
				} else if ((this.facing == 0x02) | (this.facing == 0x04) | (this.facing == 0x06)) {
					super.setAnimation(this.turnFrames[stage << 0x01]);
				}
				break;
			case 11:
				super.setAnimation(super.animId);
				break;
			case 12:
				super.setAnimation(super.animId);
				break;
		}
		// The old state goes out as event 3 and the new one as event 2, each boxed as a Long, and
		// only when an overlay exists.
		byte lastState = super.state;
		super.state = (byte) state;
		LevelScene overlay = GameCore.getInstance().getOverlay();
		if (overlay != null) {
			overlay.fireScriptEvent((byte) 0x03, this, new Long(lastState));
			overlay.fireScriptEvent((byte) 0x02, this, new Long(state));
		}
	}

	/**
	 * Ends the pose fireBullet started by clearing finished and returning to the walk, hit or idle
	 * animation; unlike setState it indexes by frame without clamping.
	 */
	public final void cleanup() {
		super.finished = false;
		switch (super.state) {
			case 2:
				super.setAnimation(this.walkFrames[super.frame]);
				break;
			case 3:
				super.setAnimation(this.hitFrames[super.frame]);
				break;
			case 4:
				super.setAnimation(this.idleFrames[super.frame]);
				break;
		}
	}

	public final void fireBullet() {
		super.finished = true;
		int frame = super.frame;
		if (super.phase == 0x07) {
			// Whole percentage of the starting countdown, e.g. 45 of 60 gives 75, which falls in
			// the 60 to 80 band; getInitialCountdown must be nonzero.
			int progress = super.getCountdown() * 0x64 / super.getInitialCountdown();
			// Above 80 the enemy alternates two type-2 shots: a wait of 10, then a wait of 30 plus
			// Util.randomIndex(10).
			if (progress > 80) {
				frame = 0;
				super.bulletType = 2;
				if (this.phase3 == 0) {
					this.timer = 10;
					this.phase3 = 1;
				} else {
					this.timer = Util.randomIndex(10) + 30;
					this.phase3 = 0;
				}
			} else if ((60 < progress) & (progress <= 80)) {
				if (this.phase3 == 0) {
					frame = 2;
					super.bulletType = 0;
					this.timer = 10;
					this.phase3 = 1;
				} else {
					frame = 1;
					super.bulletType = 3;
					this.timer = Util.randomIndex(10) + 20;
					this.phase3 = 0;
				}
			} else if ((40 < progress) & (progress <= 60)) {
				frame = 0;
				super.bulletType = 2;
				if (this.phase3 == 3) {
					this.timer = Util.randomIndex(10) + 10;
				} else {
					this.timer = 5;
				}
				this.phase3++;
				this.phase3 = this.phase3 > 3 ? 0 : this.phase3;
			} else {
				// At 40 or below, including a countdown of 0, the four steps rotate through types
				// 2, 0, 3 and 2 with frames 0, 2, 1 and 0.
				switch (this.phase3) {
				case 0:
					frame = 0;
					super.bulletType = 2;
					this.timer = 5;
					break;
				case 1:
					frame = 2;
					super.bulletType = 0;
					this.timer = 5;
					break;
				case 2:
					frame = 1;
					super.bulletType = 3;
					this.timer = 5;
					break;
				case 3:
					frame = 0;
					super.bulletType = 2;
					this.timer = Util.randomIndex(10) + 10;
					break;
				}
				this.phase3++;
				this.phase3 = this.phase3 > 3 ? 0 : this.phase3;
			}
		} else if (super.phase == 0x08) {
			int progress = super.getCountdown() * 0x64 / super.getInitialCountdown();
			if (progress > 80) {
				// In phase 8 each step also replaces speeds with a one-element array, so the
				// movement rate changes with the shot pattern.
				super.speeds = new short[] { 0 };
				if (this.phase3 == 0) {
					frame = 0;
					super.bulletType = 0;
					this.timer = 5;
					this.phase3 = 1;
				} else {
					frame = 1;
					super.bulletType = 1;
					this.timer = Util.randomIndex(10) + 20;
					this.phase3 = 0;
				}
			} else if ((60 < progress) & (progress <= 80)) {
				if (this.phase3 == 0) {
					super.speeds = new short[] { 2 };
					frame = 5;
					super.bulletType = 4;
					this.timer = 5;
					this.phase3 = 1;
				} else {
					super.speeds = new short[] { 0 };
					frame = 1;
					super.bulletType = 1;
					this.timer = Util.randomIndex(10) + 20;
					this.phase3 = 0;
				}
			} else if ((40 < progress) & (progress <= 60)) {
				// This band has only three steps, so the counter wraps after 2 instead of 3.
				switch (this.phase3) {
				case 0:
					super.speeds = new short[] { 2 };
					frame = 5;
					super.bulletType = 4;
					this.timer = 5;
					break;
				case 1:
					super.speeds = new short[] { 1 };
					frame = 3;
					super.bulletType = 8;
					this.timer = 2;
					break;
				case 2:
					super.speeds = new short[] { 1 };
					frame = 4;
					super.bulletType = 2;
					this.timer = Util.randomIndex(10) + 20;
					break;
				}
				this.phase3++;
				this.phase3 = this.phase3 > 2 ? 0 : this.phase3;
			} else {
				switch (this.phase3) {
				case 0:
					super.speeds = new short[] { 0 };
					frame = 2;
					super.bulletType = 3;
					this.timer = 2;
					break;
				case 1:
					super.speeds = new short[] { 0 };
					frame = 1;
					super.bulletType = 1;
					this.timer = 2;
					break;
				case 2:
					super.speeds = new short[] { 2 };
					frame = 5;
					super.bulletType = 4;
					this.timer = 2;
					break;
				case 3:
					super.speeds = new short[] { 0 };
					frame = 0;
					super.bulletType = 0;
					this.timer = Util.randomIndex(10) + 10;
					break;
				}
				this.phase3++;
				this.phase3 = this.phase3 > 3 ? 0 : this.phase3;
			}
		}
		// frame picks the pose inside the state's table; phase 8 uses indices up to 5, which its
		// six-entry chaseFrames covers, and phase 7 stays within 0..2.
		switch (super.state) {
		case 2:
			super.setAnimation(this.chaseFrames[frame]);
			break;
		case 3:
			super.setAnimation(this.fireFrames[frame]);
			break;
		case 4:
			super.setAnimation(this.alertFrames[frame]);
			break;
		}
	}

	/**
	 * Launches one pooled shot of the current bulletType toward a point 16 pixels above the hero;
	 * targetType chooses the hero's x, a random spread around it, or an x from
	 * Util.randomIndex(240).
	 */
	private void drawIndicator() {
		LevelScene overlay = GameCore.getInstance().getOverlay();
		Hero2 hero = GameCore.getInstance().getPlayer();
		int x = 0;
		if (super.targetType == 0) {
			x = hero.getX();
		} else if (super.targetType == 1) {
			x = hero.getX() + Util.randomSigned(24);
		} else {
			x = Util.randomIndex(240);
		}
		Entity e = overlay.findEntity(2, super.bulletType);
		if (e != null) {
			// The shot starts at the enemy position shifted by getDamage in x and getDuration in
			// y.
			e.configure(super.posX + super.getDamage(), super.posY + super.getDuration(), 0x08, (byte) 3);
			e.onCollide(x, hero.getY() - 16);
		}
	}

	/**
	 * Maps progress to a trail effect, e.g. progress 30 sets patrolState 1; above 75 or at 0 the
	 * previous value stays, so the trail stays off if it was -1.
	 */
	public final void startRetreat() {
		int progress = super.getCountdown() * 0x64 / super.getInitialCountdown();
		if ((progress > 50) & (progress <= 75)) {
			this.patrolState = 0;
		} else if ((progress > 25) & (progress <= 50)) {
			this.patrolState = 1;
		} else if ((progress > 0) & (progress <= 25)) {
			this.patrolState = 2;
		}
	}

	/**
	 * setPose can change the frame; when it does, the overlay resorts this entity before movement
	 * restarts.
	 */
	public final void configure(final int x, final int y, final int frame, final byte facing) {
		int lastFrame = super.getFrame();
		super.setPose(x, y, frame, facing);
		if (lastFrame != super.getFrame()) {
			LevelScene overlay = GameCore.getInstance().getOverlay();
			overlay.resortEntity(this);
		}
		super.startMoving();
	}

	/**
	 * Stores the target in boundX and boundY and builds a step vector whose longer axis moves at
	 * speeds3[getFrame()] and whose shorter axis is scaled to match. E.g. from (40, 0) to (100,
	 * 10) at speed 3: dx = 3*60/60 = 3 and dy = 10*3/60 = 0 after integer division, facing 1. When
	 * the entity is already at the target, it returns early and moving is left unchanged.
	 */
	public final void moveTo(final int x, final int y) {
		this.boundX = (short) x;
		this.boundY = (short) y;
		if (x == super.getX() && y == super.getY()) {
			return;
		}
		this.moving = 1;
		// Dividing by the longer axis distance cannot hit zero once the early return is passed;
		// ties go to the vertical branch.
		if (Math.abs(x - super.getX()) > Math.abs(y - super.getY())) {
			this.dx = (byte) (this.speeds3[super.getFrame()] * (x - super.getX()) / Math.abs(x - super.getX()));
			this.dy = (byte) ((y - super.getY()) * Math.abs(this.dx) / Math.abs(x - super.getX()));
			super.facing = (byte) (x < super.getX() ? 0 : 1);
		} else {
			this.dy = (byte) (this.speeds3[super.getFrame()] * (y - super.getY()) / Math.abs(y - super.getY()));
			this.dx = (byte) ((x - super.getX()) * Math.abs(this.dy) / Math.abs(y - super.getY()));
			super.facing = (byte) (y < super.getY() ? 2 : 3);
		}
	}

	/**
	 * Mode 0 moves by facing at the speeds3 rate, with diagonals on facings 4..7. Mode 1 uses the
	 * dx and dy set by moveTo.
	 */
	private void step() {
		switch (this.moving) {
		case 0:
			if (super.facing == 0) {
				super.posX -= this.speeds3[super.getFrame()];
			} else if (super.facing == 1) {
				super.posX += this.speeds3[super.getFrame()];
			} else if (super.facing == 2) {
				super.posY -= this.speeds3[super.getFrame()];
			} else if (super.facing == 3) {
				super.posY += this.speeds3[super.getFrame()];
			} else if (super.facing == 4) {
				super.posX -= this.speeds3[super.getFrame()];
				super.posY -= this.speeds3[super.getFrame()];
			} else if (super.facing == 5) {
				super.posX -= this.speeds3[super.getFrame()];
				super.posY += this.speeds3[super.getFrame()];
			} else if (super.facing == 6) {
				super.posX += this.speeds3[super.getFrame()];
				super.posY -= this.speeds3[super.getFrame()];
			} else if (super.facing == 7) {
				super.posX += this.speeds3[super.getFrame()];
				super.posY += this.speeds3[super.getFrame()];
			}
			break;
		case 1:
			super.posX += this.dx;
			super.posY += this.dy;
			break;
		}
	}

	/**
	 * Runs each tick: first the trail effect, then shot spawning at one animation index, then the
	 * per-state behavior.
	 */
	public final void onFrameChange() {
		// The trail is placed only when the global frame count modulo 3 is 1, so on every third
		// tick.
		if ((this.patrolState != -1) && (GameCore.getFrameCount() % 3 == 1)) {
			GameCore core = GameCore.getInstance();
			LevelScene overlay = core.getOverlay();
			Entity effect = overlay.findEntity(0x06, this.patrolState);
			if (effect != null) {
				effect.configure(super.posX, super.posY, super.frame, super.facing);
			}
		}
		// the shot spawns jump straight to the state handling below
		shots: if (super.isFinished()) {
			// The low ten bits of frameIndex are compared with getSpeed, so shots spawn at that
			// single point of the finished animation.
			short frameIndex = (short) (super.frameIndex & 0x03ff);
			if (frameIndex == super.getSpeed()) {
				if (super.phase == 0x07) {
					Enemy2 entity = this;
					LevelScene overlay = GameCore.getInstance().getOverlay();
					Hero2 hero = GameCore.getInstance().getPlayer();
					Entity e = null;
					int[] xPositions = null;
					// Type 2 fires two shots from one height; the other types fire four shots in
					// two pairs, each pair sharing the height durations[i / 2]. Types other than 2
					// and 3 are spawned as type 3 with the wider offsets.
					if (entity.bulletType == 2) {
						xPositions = new int[] { 45, 60 };
						entity.durations = new byte[] { -68 };
					} else if (entity.bulletType == 3) {
						xPositions = new int[] { -8, 12, -8, 12 };
						entity.durations = new byte[] { -72, -63 };
					} else {
                        xPositions = new int[] { -53, -32, -53, -32 };
                        entity.durations = new byte[] { -72, -63 };
                        entity.bulletType = 3;
					}
					// Facings 0, 4 and 5 mirror the x offsets to the other side of the enemy.
					boolean inverted = entity.facing == 0 || entity.facing == 5 || entity.facing == 4;
					for (int i = 0; i < xPositions.length; i++) {
						e = overlay.findEntity(2, entity.bulletType);
						if (e != null) {
							e.configure(inverted ? entity.posX - xPositions[i] : entity.posX + xPositions[i],
									entity.posY + entity.durations[i / 2], 0x08, (byte) 3);
							e.onCollide(hero.getX(), hero.getY() - 16);
						}
					}
				} else if (super.phase == 0x08) {
					Enemy2 entity = this;
					LevelScene overlay = GameCore.getInstance().getOverlay();
					Hero2 hero = GameCore.getInstance().getPlayer();
					Entity e = null;
					int[] xPositions = null;
					int target = 0;
					// In phase 8 the target x also depends on type: a random x for type 0, a
					// spread around the hero for types 1 and 4, and the hero's own x for type 3,
					// which fires ten shots alternating sides across five heights.
					if (entity.bulletType == 0) {
						xPositions = new int[] { 0 };
						entity.durations = new byte[] { -105 };
						target = Util.randomIndex(240);
					} else if (entity.bulletType == 1) {
						xPositions = new int[] { -66, -43, 66, 43 };
						entity.durations = new byte[] { -82, -98 };
						target = hero.getX() + Util.randomSigned(24);
					} else if (entity.bulletType == 3) {
						xPositions = new int[] { -45, 45, -45, 45, -45, 45, -45, 45, -45, 45 };
						entity.durations = new byte[] { -70, -62, -55, -48, -41 };
						target = hero.getX();
					} else if (entity.bulletType == 4) {
						xPositions = new int[] { -98, 98 };
						entity.durations = new byte[] { 25, 25 };
						target = hero.getX() + Util.randomSigned(24);
					} else if (entity.bulletType == 8) {
						// Types 8 and 2 relaunch the entities prepared in setPhase, one frame
						// index higher than the enemy, instead of pooled shots, and restart each
						// timeline at 0.
						if (entity.leftShot != null) {
							entity.leftShot.configure(entity.posX, entity.posY - 8, entity.frame + 1, entity.facing);
							entity.leftShot.startMoving();
							entity.leftShot.getBehavior().reset(0, 0);
						}
						break shots;
					} else if (entity.bulletType == 2) {
						if (entity.rightShot != null) {
							entity.rightShot.configure(entity.posX - 40, entity.posY - 5, entity.frame + 1, entity.facing);
							entity.rightShot.startMoving();
							entity.rightShot.getBehavior().reset(0, 0);
						}
						if (entity.centerShot != null) {
							entity.centerShot.configure(entity.posX + 40, entity.posY - 5, entity.frame + 1, entity.facing);
							entity.centerShot.startMoving();
							entity.centerShot.getBehavior().reset(0, 0);
						}
						break shots;
					}
					boolean inverted = entity.facing == 0 || entity.facing == 5 || entity.facing == 4;
					for (int i = 0; i < xPositions.length; i++) {
						e = overlay.findEntity(2, entity.bulletType);
						if (e != null) {
							e.configure(inverted ? entity.posX - xPositions[i] : entity.posX + xPositions[i],
									entity.posY + entity.durations[i / 2], 0x08, (byte) 3);
							e.onCollide(target, hero.getY() - 16);
						}
					}
				} else {
					this.drawIndicator();
				}
			}
		}

		switch (super.state) {
			case 0:
				break;
			case 1:
				break;
			case 2: {
				// Only phases 7 and 8 act in state 2; other phases just keep their animation.
				if ((super.phase != 0x07) & (super.phase != 0x08)) {
					break;
				}
				Enemy2 entity = this;
				if (entity.phase == 0x07) {
					// At its target, phase 7 draws one of four directions; only 0 and 1 set a new
					// target at startX minus or plus a random signed deviation, so 2 and 3 keep it
					// still until a later tick. Otherwise it moves one pixel toward boundX.
					if (this.boundX == this.posX) {
						int direction = Util.randomIndex(4);
						int deviation = Util.randomSigned(100);
						switch (direction) {
						case 0:
							this.boundX = (short) (this.startX - deviation);
							break;
						case 1:
							this.boundX = (short) (this.startX + deviation);
							break;
						}
					} else if (entity.boundX > entity.posX) {
						this.posX++;
					} else if (entity.boundX < entity.posX) {
						this.posX--;
					}
				}
				// While a fireBullet pose plays, timer is not decremented; at its last frame
				// cleanup ends the pose and walkFrames[0] is shown.
				if (super.isFinished()) {
					if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
						this.cleanup();
						super.setAnimation(this.walkFrames[0]);
					}
				} else if (this.timer-- == 0) {
					this.fireBullet();
				}
				break;
			}
			// States 3 and 4 only move; their animation was set on entry by setState.
			case 3:
			case 4:
				this.step();
				break;
			case 5:
				break;
			case 6:
				// Waits for the animation to end, then advances the behavior timeline or, without
				// one, calls startMoving.
				if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
					if (super.behavior != null) {
						super.behavior.advance(false);
					} else {
						super.startMoving();
					}
				}
				break;
			case 7: {
				// Each tick places effect (5, 4) at a random point inside the attack box for
				// phases 7 and 8, or at the damage and duration offset otherwise; a null attack
				// box skips it.
				GameCore core = GameCore.getInstance();
				final int flame = 4;
				Entity element = core.getOverlay().findEntity(5, flame);
				if (element != null) {
					int xPosition = 0;
					int yPosition = 0;
					Enemy2 entity = this;
					if ((entity.phase == 0x08) | (entity.phase == 0x07)) {
						int[] box = entity.getAttackBox();
						if (box != null) {
							xPosition = box[0] + Util.randomIndex(box[2] - box[0]);
							yPosition = box[1] + Util.randomIndex(box[3] - box[1]);
							element.configure(xPosition, yPosition, entity.frame, entity.facing);
						}
					} else {
						xPosition = entity.posX + entity.getDamage();
						yPosition = entity.posY + entity.getDuration();
						element.configure(xPosition, yPosition, entity.frame, entity.facing);
					}
				}
				// At the last frame, phases 3, 4 and 5 add one extra effect (7 for phase 3, 8
				// otherwise), five type-6 effects are sent to random x offsets, and startExploding
				// ends the state.
				if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
					Enemy2 entity = this;
					LevelScene overlay = GameCore.getInstance().getOverlay();
					if (overlay != null) {
						if ((entity.phase == 0x04) | (entity.phase == 0x03) | (entity.phase == 0x05)) {
							Entity bubble = overlay.findEntity(0x05,
									entity.phase == 0x03 ? 7 : 8);
							if (bubble != null) {
								bubble.configure(entity.posX, entity.posY, entity.frame, entity.facing);
								bubble.onCollide(entity.posX + Util.randomSigned(113), entity.posY);
							}
						}
						for (int i = 0; i < 5; i++) {
							Entity explosion = overlay.findEntity(5, 6);
							if (explosion != null) {
								explosion.configure(entity.posX, entity.posY, entity.frame, entity.facing);
								explosion.onCollide(entity.posX
										+ Util.randomSigned(113), entity.posY);
							}
						}
					}
					super.startExploding();
				}
				break;
			}
			case 8:
				// State 8 resets the entity once its animation reaches the last frame.
				if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
					super.reset();
				}
				break;
			case 9:
				if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
					// Phase 5 hands its movement to a pooled entity before resetting: the copy
					// gets position, target, step vector, mode and a copied timeline advanced
					// once. The cast assumes findEntity(3, 4) returns an Enemy2.
					if (super.phase == 0x05) {
						Enemy2 entity = this;
						LevelScene overlay = GameCore.getInstance().getOverlay();
						final int spawned = 3;
						final int flock = 4;
						Entity e = overlay.findEntity(spawned, flock);
						if (e != null) {
							e.configure(entity.posX, entity.posY, entity.frame, entity.facing);
							e.boundX = entity.boundX;
							e.boundY = entity.boundY;
							((Enemy2) e).dx = entity.dx;
							((Enemy2) e).dy = entity.dy;
							((Enemy2) e).moving = entity.moving;
							e.setBehavior(entity.behavior.copy());
							e.getBehavior().advance(true);
						}
						entity.reset();
					}
					super.reset();
				}
				break;
			case 10:
				// State 10 keeps moving with step while the turn animation chosen in setState
				// plays.
				this.step();
				break;
			case 11:
				break;
			case 12:
				// State 12 calls drawIndicator every tick until the animation's last frame resets
				// the entity.
				this.drawIndicator();
				if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
					super.reset();
				}
				break;
		}
	}

}
