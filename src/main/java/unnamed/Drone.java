/*
 * Runs one enemy through its frame tables, movement and shooting. setPhase fills the per-phase
 * frame, speed and projectile tables, and setState swaps the animation and reports the old and new
 * state to the overlay's script events. onFrameChange runs the per-tick logic. It spawns
 * projectile volleys once fireBullet has set the finished flag. It drifts toward randomly
 * re-picked bounds in state 2, moves in states 3 and 4, and spawns debris and then explodes at the
 * end of state 7. boundX/boundY, moveMode, xVelocity/yVelocity and timer are shared by moveTo,
 * startAttacking, applyMovement and the tick.
 */
package unnamed;

public final class Drone extends Entity {
	private byte[] idleFrames;
	private byte[] walkFrames;
	private byte[] attackFrames;
	private byte[] hurtFrames;
	private byte[] deathFrames;
	private byte[] jumpFrames;
	private byte[] speeds4;
	private byte projectileId;
	private byte projectileLevel;
	private byte xVelocity;
	private byte yVelocity;
	private byte moveMode;
	private int timer;
	private int targetState;
	private int phase4;
	private short startX;
	private short startY;
	/**
	 * Landing Y values for startAttacking, chosen by the current frame.
	 */
	private static final short[] fallTargetY = new short[]{128, 150, 180, 216};


	public Drone() {
		// -1 means onFrameChange spawns no trailing kind-6 entity; startRetreat later sets 0, 1 or
		// 2.
		this.targetState = -1;
		this.phase4 = 0;
		this.kind = 4;
		this.state = 0;
	}
	
	/**
	 * Each phase installs its own tables; a value outside 0 to 3 only stores the phase and keeps
	 * the previous tables.
	 */
	public final void setPhase(byte value) {
		this.phase = value;
		switch (this.phase) {
			case 0: {
				this.idleFrames = new byte[]{0, 1, 2};
				this.walkFrames = new byte[]{3, 4, 5};
				this.attackFrames = new byte[]{6, 7, 8};
				this.hurtFrames = new byte[]{9, 10, 11};
				this.deathFrames = new byte[]{12, 13, 14};
				this.jumpFrames = new byte[]{15, 16, 17};
				this.speeds4 = new byte[]{8, 10, 12, 14, 16};
				this.projectileId = 5;
				this.projectileLevel = 3;
				return;
			} 
			case 1: {
				this.idleFrames = new byte[]{0, 1, 2};
				this.walkFrames = new byte[]{3, 4, 5};
				this.attackFrames = new byte[]{6, 7, 8};
				this.hurtFrames = new byte[]{9, 10, 11};
				this.deathFrames = new byte[]{12, 13, 14};
				this.jumpFrames = new byte[]{15, 16, 17};
				this.speeds4 = new byte[]{8, 10, 12, 14, 16};
				this.projectileId = 5;
				this.projectileLevel = 4;
				return;
			}
			case 2: {
				this.idleFrames = new byte[]{0};
				this.attackFrames = new byte[]{0};
				// hurtFrames shares the idleFrames array instead of getting a copy.
				this.hurtFrames = this.idleFrames;
				this.deathFrames = new byte[]{1};
				this.jumpFrames = new byte[]{2};
				this.speeds4 = new byte[]{4};
				this.projectileId = 5;
				this.projectileLevel = 4;
				return;
			}
			case 3: {
				this.idleFrames = new byte[]{0};
				this.attackFrames = this.hurtFrames = this.idleFrames;
				this.walkFrames = new byte[]{1, 2};
				this.deathFrames = new byte[]{3};
				this.jumpFrames = new byte[]{4};
				this.speeds = new short[]{1};
				this.speeds4 = new byte[]{4};
				this.projectileId = 5;
				this.projectileLevel = 4;
			}
		}
	}

	/**
	 * Setting the current state again returns at once, so no animation restarts and no script
	 * events fire.
	 */
	public final void setState(int state) {
		if (this.state == state) return;
		// Frames above 3 index the frame tables at 0; for example frame 5 plays idleFrames[0] on
		// entering state 2.
		int frame = this.frame > 3 ? 0 : this.frame;
		switch (state) {
			case 0: {
				this.targetState = -1;
				this.moveMode = 0;
				break;
			}
			
			case 2: {
				this.setAnimation(this.idleFrames[frame]);
				this.boundY = (short)this.posY;
				this.startY = this.boundY;
				this.boundX = (short)this.posX;
				this.startX = this.boundX;
				// onFrameChange decrements this in state 2 and calls fireBullet when it reads 0,
				// so 10 gives 11 ticks of waiting.
				this.timer = 10;
				break;
			}
			
			case 3: {
				this.setAnimation(this.attackFrames[frame]);
				break;
			}
			
			case 4: {
				this.setAnimation(this.hurtFrames[frame]);
				break;
			}
			
			case 7: {
				this.setAnimation(this.deathFrames[frame]);
				break;
			}
			
			case 8: {
				this.setAnimation(this.jumpFrames[frame]);
				break;
			}
		}
		// The old state is captured first so event 3 reports it and event 2 reports the new one;
		// both are skipped when there is no overlay.
		byte n = this.state;
		this.state = (byte)state;
		LevelScene levelScene = GameCore.getInstance().getOverlay();
		if (levelScene != null) {
			levelScene.fireScriptEvent(3, this, new Long(n));
			levelScene.fireScriptEvent(2, this, new Long(state));
		}
	}
	
	/**
	 * The longer axis moves at full speeds4[getFrame()] toward the target, and the other axis is
	 * scaled by the ratio of the deltas. Example: speed 8, dx 40, dy -20 gives xVelocity 8,
	 * yVelocity -20*8/40 = -4, facing 1. Equal deltas take the y branch.
	 */
	public final void moveTo(int x, int y) {
		this.boundX = (short)x;
		this.boundY = (short)y;
		if (x == this.getX() && y == this.getY()) {
			return;
		}
		this.moveMode = 1;
		if (Math.abs(x - this.getX()) > Math.abs(y - this.getY())) {
			this.xVelocity = (byte)(this.speeds4[this.getFrame()] * (x - this.getX()) / Math.abs(x - this.getX()));
			this.yVelocity = (byte)((y - this.getY()) * Math.abs(this.xVelocity) / Math.abs(x - this.getX()));
			this.facing = x < this.getX() ? (byte)0 : 1;
			return;
		}
		this.yVelocity = (byte)(this.speeds4[this.getFrame()] * (y - this.getY()) / Math.abs(y - this.getY()));
		this.xVelocity = (byte)((x - this.getX()) * Math.abs(this.yVelocity) / Math.abs(y - this.getY()));
		this.facing = y < this.getY() ? (byte)2 : 3;
	}
	
	public final void startRetreat() {
		Drone drone = this;
		// The remaining countdown as a percentage picks the trailing entity. For example 30 of 100
		// gives 30, so targetState 1. Values above 75 or at or below 0 leave targetState
		// unchanged.
		int n = drone.getCountdown() * 100 / drone.getInitialCountdown();
		if (n > 50 && n <= 75) {
			drone.targetState = 0;
		} else if (n > 25 && n <= 50) {
			drone.targetState = 1;
		} else if (n > 0 && n <= 25) {
			drone.targetState = 2;
		}
	}
	
	public final void cleanup() {
		this.finished = false;
	}
	
	/**
	 * Setting finished arms the volley in onFrameChange, which fires when frameIndex reaches
	 * getSpeed(). In phase 3 the countdown percentage and the rotating phase4 counter choose the
	 * walk frame, the bulletType and the next timer delay.
	 */
	public final void fireBullet() {
		this.finished = true;
		int b = this.frame;
		if (this.phase == 3) {
			int n = this.getCountdown() * 100 / this.getInitialCountdown();
			if (n > 80) {
				b = 0;
				this.bulletType = 0;
				this.timer = Util.randomIndex(10) + 20;
			} else if (60 < n && n <= 80) {
				b = 0;
				this.bulletType = 0;
				if (this.phase4 == 2) {
					this.timer = Util.randomIndex(10) + 30;
				} else {
					this.timer = 10;
				}
				this.phase4++;
				this.phase4 = this.phase4 > 2 ? 0 : this.phase4;
			} else if (40 < n && n <= 60) {
				switch (this.phase4) {
					case 0: {
						b = 0;
						this.bulletType = 0;
						this.timer = 10;
						break;
					}
					
					case 1: {
						b = 1;
						this.bulletType = 3;
						this.timer = 10;
						break;
					}
					
					case 2: {
						b = 0;
						this.bulletType = 0;
						this.timer = Util.randomIndex(10) + 20;
						break;
					}
				}
				this.phase4++;
				this.phase4 = this.phase4 > 2 ? 0 : this.phase4;
			} else {
				switch (this.phase4) {
					case 0:
					case 1: {
						b = 0;
						this.bulletType = 0;
						this.timer = 5;
						break;
					}
					
					case 2: {
						b = 1;
						this.bulletType = 3;
						this.timer = 5;
						break;
					}
					
					case 3: {
						b = 1;
						this.bulletType = 3;
						this.timer = Util.randomIndex(10) + 10;
						break;
					}
				}
				this.phase4++;
				this.phase4 = this.phase4 > 3 ? 0 : this.phase4;
			}
		}
		// Outside phase 3, b stays the current frame, so walkFrames is indexed by frame directly.
		switch (this.state) {
			case 2: {
				this.setAnimation(this.walkFrames[b]);
				break;
			}
			
			case 3: {
				// State 3 restarts its current animation rather than switching frames.
				this.setAnimation(this.animId);
			}
		}
	}
	
	/**
	 * When setPose changes getFrame(), the overlay re-sorts this entity before movement starts.
	 */
	public final void configure(int posX, int posY, int frame, byte direction) {
		int n = this.getFrame();
		this.setPose(posX, posY, frame, direction);
		if (n != this.getFrame()) {
			LevelScene levelScene = GameCore.getInstance().getOverlay();
			levelScene.resortEntity(this);
		}
		this.startMoving();
	}
	
	/**
	 * After the base shot, a projectile matching projectileId and projectileLevel is taken from
	 * the overlay, placed on the drone and set to hit mode 1. The found entity must be a Missile
	 * for the cast to succeed.
	 */
	public final void shoot(boolean bl) {
		super.shoot(bl);
		byte by = this.projectileId;
		byte by2 = this.projectileLevel;
		byte by3 = by;
		Drone drone = this;
		LevelScene levelScene = GameCore.getInstance().getOverlay();
		Entity entity = levelScene.findEntity(by3, by2);
		Entity entity2 = entity;
		if (entity2 != null) {
			entity2.configure(drone.posX, drone.posY, drone.frame, drone.facing);
			((Missile)entity2).setHitMode((byte)1);
		}
	}
	
	/**
	 * The behavior is only suspended when entering state 4 fresh, so repeated hits do not suspend
	 * it twice.
	 */
	public final void startAttacking() {
		if (this.behavior != null && this.state != 4) {
			this.behavior.suspend();
		}
		this.setState(4);
		this.moveMode = 1;
		// Knocked sideways by a random amount while falling at 6 per tick, until it reaches the
		// boundY picked from fallTargetY.
		this.xVelocity = (byte)Util.randomSigned(6);
		this.yVelocity = 6;
		// Frames 4 and above use the first landing height.
		this.boundY = fallTargetY[this.frame >= 4 ? 0 : this.frame];
		this.setFacing((byte)3);
	}
	
	/**
	 * Mode 0 steps speeds4[getFrame()] along the facing: 0 to 3 move -x, +x, -y and +y, and 4 to 7
	 * are diagonals. Mode 1 adds the stored velocities. The timer counts up on every call.
	 */
	private void applyMovement() {
		++this.timer;
		switch (this.moveMode) {
			case 0: {
				if (this.facing == 0) {
					this.posX -= this.speeds4[this.getFrame()];
				} else if (this.facing == 1) {
					this.posX += this.speeds4[this.getFrame()];
				} else if (this.facing == 2) {
					this.posY -= this.speeds4[this.getFrame()];
				} else if (this.facing == 3) {
					this.posY += this.speeds4[this.getFrame()];
				} else if (this.facing == 4) {
					this.posX -= this.speeds4[this.getFrame()];
					this.posY -= this.speeds4[this.getFrame()];
				} else if (this.facing == 5) {
					this.posX -= this.speeds4[this.getFrame()];
					this.posY += this.speeds4[this.getFrame()];
				} else if (this.facing == 6) {
					this.posX += this.speeds4[this.getFrame()];
					this.posY -= this.speeds4[this.getFrame()];
				} else if (this.facing == 7) {
					this.posX += this.speeds4[this.getFrame()];
					this.posY += this.speeds4[this.getFrame()];
				}
				break;
			}
			case 1: {
				this.posX += this.xVelocity;
				this.posY += this.yVelocity;
				break;
			}
		}
	}
	
	public final void onFrameChange() {
		Drone drone = this;
		// Every third frame count (remainder 1) a kind-6 entity of the chosen targetState is
		// placed at the drone.
		if (drone.targetState != -1 && GameCore.getFrameCount() % 3 == 1) {
			LevelScene levelScene = GameCore.getInstance().getOverlay();
			Entity entity = levelScene.findEntity(6, drone.targetState);
			if (entity != null) {
				entity.configure(drone.posX, drone.posY, drone.frame, drone.facing);
			}
		}
		// Only the low 10 bits of frameIndex are compared with getSpeed(), so the volley fires at
		// that point of the animation.
		if (drone.isFinished() && (short)(drone.frameIndex & 1023) == drone.getSpeed()) {
			if (drone.phase == 3) {
				LevelScene levelScene = GameCore.getInstance().getOverlay();
				Hero2 hero2 = GameCore.getInstance().getPlayer();
				// One random offset is shared by the whole volley, so all shots shift aim
				// together.
				int n2 = Util.randomSigned(120);
				int[] nArray;
				if (drone.bulletType == 0) {
					nArray = new int[]{-63, -36, -7, 21, 48};
					drone.durations = new byte[]{58};
				} else {
					nArray = new int[]{-93, -43, -6};
					drone.durations = new byte[]{20};
				}
				// Facings 0, 4 and 5 move toward -x, so the spawn offsets are mirrored; for
				// example posX 100 with offset -63 spawns at 163 instead of 37.
				int n3 = drone.facing != 0 && drone.facing != 5 && drone.facing != 4 ? 0 : 1;
				int n4 = 0;
				while (n4 < nArray.length) {
					Entity entity = levelScene.findEntity(2, drone.bulletType);
					if (entity != null) {
						int n = drone.posY + drone.getDuration();
						int n5 = n3 != 0 ? drone.posX - nArray[n4] : drone.posX + nArray[n4];
						entity.configure(n5, n, 8, (byte)3);
						// Each shot aims 16 above the hero's Y, at its own spawn x plus the shared
						// offset.
						entity.onCollide(n5 + n2, hero2.getY() - 16);
					}
					++n4;
				}
			} else {
				int n;
				LevelScene levelScene = GameCore.getInstance().getOverlay();
				Hero2 hero2 = GameCore.getInstance().getPlayer();
				// targetType 0 aims at the hero, 1 aims within a random ±24 of the hero, and
				// anything else picks a random x from randomIndex(240).
				if (drone.targetType == 0) {
					n = hero2.getX();
				} else if (drone.targetType == 1) {
					n = hero2.getX() + Util.randomSigned(24);
				} else {
					n = Util.randomIndex(240);
				}
				int n6 = 0;
				// Two shots are spawned 10 pixels apart, and each aims 10 further right.
				while (n6 < 2) {
					Entity entity = levelScene.findEntity(2, drone.bulletType);
					if (entity != null) {
						int n7 = drone.posY + drone.getDuration();
						entity.configure(drone.posX + drone.getDamage() + n6 * 10, n7, 8, (byte)3);
						entity.onCollide(n + n6 * 10, hero2.getY() - 16);
					}
					++n6;
				}
			}
		}
		switch (drone.state) {
			case 2: {
				if (drone.phase != 3) break;
				// On reaching boundY, half of the four randomIndex outcomes pick a new target
				// within ±20 of startY. Otherwise boundY stays equal and the roll repeats next
				// tick. Movement is one pixel per tick.
				if (drone.boundY == drone.posY) {
					int n = Util.randomIndex(4);
					int offset = Util.randomSigned(20);
					switch (n) {
						case 2: {
							drone.boundY = (short)(drone.startY - offset);
							break;
						}
						
						case 3: {
							drone.boundY = (short)(drone.startY + offset);
							break;
						}
					}
				} else if (drone.boundY > drone.posY) {
					drone.posY++;
				} else if (drone.boundY < drone.posY) {
					drone.posY--;
				}
				// Horizontal wandering works the same way, using outcomes 0 and 1 and an offset
				// from randomSigned(150) around startX.
				if (drone.boundX == drone.posX) {
					int n = Util.randomIndex(4);
					int offset = Util.randomSigned(150);
					switch (n) {
						case 0: {
							drone.boundX = (short)(drone.startX - offset);
							break;
						}
						
						case 1: {
							drone.boundX = (short)(drone.startX + offset);
							break;
						}
					}
				} else if (drone.boundX > drone.posX) {
					drone.posX++;
				} else if (drone.boundX < drone.posX) {
					drone.posX--;
				}
				// While a volley animation plays, the timer is frozen; at its last frame the drone
				// returns to idleFrames[0].
				if (drone.isFinished()) {
					if (drone.sprite.isLastFrame(drone.animId, drone.frameIndex)) {
						drone.finished = false;
						drone.setAnimation(drone.idleFrames[0]);
					}
					break;
				}
				if (drone.timer-- != 0) break;
				drone.fireBullet();
				break;
			}
			
			case 3: {
				drone.applyMovement();
				break;
			}
			
			case 4: {
				// The fall from startAttacking continues until the bound is reached, then the
				// drone shoots and a flash transition starts.
				if (drone.hasReachedBound()) {
					drone.shoot(true);
					FlashTransition.enter(drone.phase == 3);
					break;
				}
				drone.applyMovement();
				break;
			}
			
			case 7: {
				if (drone.phase != 0) {
					Entity entity = GameCore.getInstance().getOverlay().findEntity(5, 4);
					int[] box;
					// The attack box is read as left, top, right, bottom, and each tick one debris
					// entity lands at a random point inside it.
					if (entity != null && (box = drone.getAttackBox()) != null) {
						entity.configure(box[0] + Util.randomIndex(box[2] - box[0]), box[1] + Util.randomIndex(box[3] - box[1]), drone.frame, drone.facing);
					}
				}
				// At the end of the death animation six effects spread within randomSigned(113) of
				// posX, and then the drone explodes.
				if (drone.sprite.isLastFrame(drone.animId, drone.frameIndex)) {
					int n11;
					LevelScene levelScene2 = GameCore.getInstance().getOverlay();
					if (levelScene2 != null) {
						n11 = 0;
						while (n11 < 6) {
							Entity entity = levelScene2.findEntity(5, 6);
							if (entity != null) {
								entity.configure(drone.posX, drone.posY, drone.frame, drone.facing);
								entity.onCollide(Util.randomSigned(113) + drone.posX, drone.posY);
							}
							++n11;
						}
					}
					drone.startExploding();
					break;
				}
				break;
			}
			
			case 8: {
				if (!drone.sprite.isLastFrame(drone.animId, drone.frameIndex)) break;
				drone.reset();
				break;
			}
			
			case 9: {
				drone.reset();
				break;
			}
		}
	}
}
