/*
 * Tracks a player character's progress (experience, rank, score, coins, unlock bits, tasks and a
 * packed item inventory) along with eight weapon slots and its animation frame tables. setPhase
 * picks the frame tables and weapon for phases 0/1 or 2/3. handleKey and onFrameChange then drive
 * the state machine, and setState reports each change to the scene as script events. Most
 * per-frame and input paths dereference currentWeapon, so a weapon must be equipped (setPhase does
 * this) before states 2 or 3 are entered. The static notice popup is shared by every instance for
 * showMessage.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero2 extends Entity {
	public Hero2(int kind) {
		this.slots = new Vector(2, 2);
		this.inventory = new Vector(2, 2);
		this.effects = new Vector(2, 2);
		this.tasks = new Vector(2, 2);
		super.kind = (byte) kind;
		damages = new byte[] { 0 };
		durations = new byte[] { -32 };
		// The slot Vector must already exist here, because loadSlots appends to it.
		this.loadSlots();
	}

	private void loadSlots() {
		super.setActive(false);
		// Appends the items with ids 10 to 17 in order, so the slot index follows the id. Each one
		// is cast to Weapon.
		for (int id = 10; id <= 17; id++) {
			Weapon weapon = (Weapon) Item.findById(id);
			this.slots.addElement(weapon);
		}
		// Experience is still zero at this point, so the first rank band applies.
		this.updateRank();
	}

	public final short getFlags() {
		return this.flags;
	}

	public final void setFlags(short flags) {
		this.flags = flags;
	}

	public final void setFlagBit(byte bit) {
		// Bit numbers start at 70, so bit 70 sets mask bit 0 and bit 85 sets bit 15. The compound
		// assignment narrows to short, so any higher bit is dropped.
		this.flags |= 1 << (bit - 70);
	}

	public final Weapon getCurrentWeapon() {
		return this.currentWeapon;
	}

	public final int getUnlockedMask() {
		return this.unlockedMask;
	}

	public final void setUnlockedMask(int mask) {
		this.unlockedMask = mask;
	}

	public final void unlock(int id) {
		// Ids start at 20, so id 20 maps to bit 0 and id 51 to bit 31. The shift distance only
		// uses five bits, so id 52 lands on bit 0 again.
		this.unlockedMask |= 1 << (id - 20);
	}

	public final boolean isUnlocked(int id) {
		if ((this.unlockedMask & (1 << (id - 20))) != 0) {
			return true;
		}
		return false;
	}

	public final int countUnlocked() {
		// Tests all 32 bits one at a time. A mask of binary 1011 gives 3.
		int bit = 0;
		int count = 0;
		while (true) {
			if (bit >= 32) {
				return count;
			}
			if ((1 << bit & this.unlockedMask) != 0) {
				count++;
			}
			bit++;
		}
	}

	public final int getExperience() {
		return this.experience;
	}

	public final void setExperience(int experience) {
		this.experience = experience;
	}

	public final byte getExpFactor() {
		return this.expFactor;
	}

	public final void setExpFactor(byte expFactor) {
		this.expFactor = expFactor;
	}

	public final void updateRank() {
		byte previousLevel = this.rankLevel;
		// Each band also requires the current level to be below its own, so experience in a band
		// at or below the current level matches nothing and the rank never drops. For example,
		// with experience 800 and rankLevel 2, only the 700 to 1000 band matches: level 4,
		// countdown 110, wait 80. One call can skip several levels.
		if ((this.experience < 100) && (this.rankLevel <= 0)) {
			this.rankTitle = "\u5217\u5175";
			this.setInitialCountdown(100);
			this.setDefaultWait(40);
			this.rankLevel = 0;
		} else if (100 <= this.experience && this.experience < 250 && this.rankLevel <= 0) {
			this.rankTitle = "\u4e8c\u7b49\u5175";
			this.setInitialCountdown(100);
			this.setDefaultWait(50);
			this.rankLevel = 1;
		} else if (250 <= this.experience && this.experience < 450 && this.rankLevel < 2) {
			this.rankTitle = "\u4e00\u7b49\u5175";
			this.setInitialCountdown(100);
			this.setDefaultWait(60);
			this.rankLevel = 2;
		} else if (450 <= this.experience && this.experience < 700 && this.rankLevel < 3) {
			this.rankTitle = "\u4e0b\u58eb";
			this.setInitialCountdown(110);
			this.setDefaultWait(70);
			this.rankLevel = 3;
		} else if (700 <= this.experience && this.experience < 1000 && this.rankLevel < 4) {
			this.rankTitle = "\u4e2d\u58eb";
			this.setInitialCountdown(110);
			this.setDefaultWait(80);
			this.rankLevel = 4;
		} else if (1000 <= this.experience && this.experience < 1350 && this.rankLevel < 5) {
			this.rankTitle = "\u4e0a\u58eb";
			this.setInitialCountdown(110);
			this.setDefaultWait(90);
			this.rankLevel = 5;
		} else if (1350 <= this.experience && this.experience < 1750 && this.rankLevel < 6) {
			this.rankTitle = "\u5c11\u5c09";
			this.setInitialCountdown(120);
			this.setDefaultWait(100);
			this.rankLevel = 6;
		} else if (1750 <= this.experience && this.experience < 2200 && this.rankLevel < 7) {
			this.rankTitle = "\u4e2d\u5c09";
			this.setInitialCountdown(120);
			this.setDefaultWait(110);
			this.rankLevel = 7;
		} else if (2200 <= this.experience && this.experience < 2700 && this.rankLevel < 8) {
			this.rankTitle = "\u4e0a\u5c09";
			this.setInitialCountdown(120);
			this.setDefaultWait(120);
			this.rankLevel = 8;
		} else if (2700 <= this.experience && this.experience < 3250 && this.rankLevel < 9) {
			this.rankTitle = "\u5c11\u6821";
			this.setInitialCountdown(130);
			this.setDefaultWait(130);
			this.rankLevel = 9;
		} else if (3250 <= this.experience && this.experience < 3850 && this.rankLevel < 10) {
			this.rankTitle = "\u4e2d\u6821";
			this.setInitialCountdown(130);
			this.setDefaultWait(140);
			this.rankLevel = 10;
		} else if (3850 <= this.experience && this.experience < 4500 && this.rankLevel < 11) {
			this.rankTitle = "\u4e0a\u6821";
			this.setInitialCountdown(130);
			this.setDefaultWait(150);
			this.rankLevel = 11;
		} else if (4500 <= this.experience && this.experience < 5200 && this.rankLevel < 12) {
			this.rankTitle = "\u51c6\u5c06";
			this.setInitialCountdown(140);
			this.setDefaultWait(160);
			this.rankLevel = 12;
		} else if (5200 <= this.experience && this.experience < 5950 && this.rankLevel < 13) {
			this.rankTitle = "\u5c11\u5c07";
			this.setInitialCountdown(140);
			this.setDefaultWait(170);
			this.rankLevel = 13;
		} else if (5950 <= this.experience && this.experience < 6750 && this.rankLevel < 14) {
			this.rankTitle = "\u4e2d\u5c07";
			this.setInitialCountdown(140);
			this.setDefaultWait(180);
			this.rankLevel = 14;
		} else if (6750 <= this.experience && this.experience < 7600 && this.rankLevel < 15) {
			this.rankTitle = "\u4e0a\u5c07";
			this.setInitialCountdown(140);
			this.setDefaultWait(190);
			this.rankLevel = 15;
		} else if (7600 <= this.experience && this.rankLevel < 16) {
			this.rankTitle = "\u4e94\u661f\u4e0a\u5c07";
			this.setInitialCountdown(160);
			this.setDefaultWait(240);
			this.rankLevel = 16;
		}
		// The countdown is refilled to its maximum only when the level actually changed.
		if (previousLevel != this.rankLevel) {
			super.countdown = super.maxCountdown;
		}

		// A countdown of zero or less is raised to 20 on every call, even when the rank did not
		// change.
		super.countdown = super.countdown <= 0 ? (short) 20 : super.countdown;
	}

	public final int getScore() {
		return this.score;
	}

	public final void setScore(int score) {
		this.score = score;
	}

	public final byte getRankLevel() {
		return this.rankLevel;
	}

	public final void setRankLevel(byte rankLevel) {
		this.rankLevel = rankLevel;
	}

	public final String getRankTitle() {
		return this.rankTitle;
	}

	public final void setRankTitle(String rankTitle) {
		this.rankTitle = rankTitle;
	}

	public final Vector getTasks() {
		return this.tasks;
	}

	public final FrameData findTask(int id) {
		// Breaking out of the labelled block returns null when no task matches, and this includes
		// an empty list. Breaking out of the loop returns the first task whose id matches.
		labelloop: {
			FrameData task = null;

			int index = 0;
			while (true) {
				if (index >= this.tasks.size()) {
					break labelloop;
				}
				task = (FrameData) this.tasks.elementAt(index);
				if (task.getId() == id) {
					break;
				}

				++index;
			}

			return task;
		}

		return null;
	}

	public final void addOrReplaceTask(FrameData task) {
		int index;
		// An existing task with the same id is replaced at its old position. Otherwise the new
		// task is appended at the end.
		for (index = 0; index < this.tasks.size(); ++index) {
			FrameData existing = (FrameData) this.tasks.elementAt(index);
			if (existing.getId() == task.getId()) {
				break;
			}
		}

		if (index >= this.tasks.size()) {
			this.tasks.addElement(task);
			return;
		}

		this.tasks.setElementAt(task, index);
	}

	public final int getEnergy() {
		return this.energy;
	}

	public final void setEnergy(int energy) {
		this.energy = energy;
	}

	public final Vector getInventory() {
		return this.inventory;
	}

	// Inventory entries are packed as type (4 bits) | phase (6 bits) | count (22 bits).
	public final void stackItem(Entity item) {
		// If an entry with the same type and phase exists, its count plus one is written back.
		// Otherwise a new entry starts at count 1. For example, type 3, phase 5, count 2 packs to
		// 0x31400002.
		int count = 1;
		int index;
		for (index = 0; index < this.inventory.size(); ++index) {
			int packed = ((Integer) this.inventory.elementAt(index)).intValue();
			if (item.getType() == (packed >>> 28 & 15) && item.getPhase() == (packed >> 22 & 63)) {
				count = 1 + (packed & 4194303);
				break;
			}
		}

		// Each field is masked to its width, so a count above 4194303 wraps and any type or phase
		// bits beyond 4 and 6 bits are lost.
		int packed = item.getType() << 28 & 0xf0000000 | item.getPhase() << 22 & 0xfc00000 | count & 4194303;
		// The index reaches the size only when the search found no match.
		if (index == this.inventory.size()) {
			this.inventory.addElement(new Integer(packed));
		} else {
			this.inventory.setElementAt(new Integer(packed), index);
		}
	}

	public final void setCountdown(int countdown) {
		// The value is narrowed to short first. The warning is shown only for a countdown from 1
		// to 19, so zero stays silent.
		super.countdown = (short) countdown;
		if (super.countdown < 20 && super.countdown > 0) {
			showMessage("\u60a8\u7684\u751f\u547d\u904e\u4f4e\uff0c\u8acb\u76e1\u5feb\u5728\u652f\u63f4\u4e2d\u4f7f\u7528\u91ab\u85e5\u5305\u6062\u5fa9\u751f\u547d\u3002", 3000);
		}
	}

	public final int sumItemCount(int type, int phase) {
		// Entries with another type are skipped. With phase -1 the counts of every entry of that
		// type are added up. Otherwise the count of the first entry with that phase is returned at
		// once. For entries (0,1,5) and (0,2,3), phase -1 gives 8 and phase 2 gives 3. An empty
		// inventory gives 0.
		int total = 0;
		int index = 0;
		while (true) {
			if (index < this.inventory.size()) {
				int packed = ((Integer) this.inventory.elementAt(index)).intValue();
				int itemType = packed >>> 28 & 15;
				int itemPhase = packed >> 22 & 63;
				if (type != itemType) {
					++index;
					continue;
				}

				if (phase == -1) {
					total += packed & 4194303;
					++index;
					continue;
				}

				if (phase != itemPhase) {
					++index;
					continue;
				}

				total = packed & 4194303;
			}

			return total;
		}
	}

	public final int getCombo() {
		return this.combo;
	}

	public final void setCombo(int combo) {
		this.combo = combo;
	}

	public final int getCoins() {
		return this.coins;
	}

	public final void setCoins(int coins) {
		this.coins = coins;
	}

	public final void addEffect(Item effect) {
		this.effects.addElement(effect);
	}

	public final Vector getEffects() {
		return this.effects;
	}

	public final Vector getSlots() {
		return this.slots;
	}

	public final Weapon findSlot(int id) {
		// Slots are matched on getType, not on their position, and the first match wins. The
		// result is null when nothing matches, and selectSlot uses it without a check.
		Weapon slot = null;

		int index = 0;
		while (index < this.slots.size()) {
			slot = (Weapon) this.slots.elementAt(index);
			if (slot.getType() != id) {
				++index;
				continue;
			}

			return slot;
		}

		return null;
	}

	public final int countAvailableSlots() {
		int count = 0;

		int index = 0;
		// Counts the slots whose isUsed() is true.
		while (index < this.slots.size()) {
			if (!((Weapon) this.slots.elementAt(index)).isUsed()) {
				++index;
				continue;
			}

			++count;
			++index;
		}

		return count;
	}

	public final void selectSlot(int slotIndex, boolean equip) {
		Weapon weapon = this.findSlot(slotIndex);
		// The slot is marked used even when equip is false. setPhase relies on this to mark slot
		// 10 without equipping it.
		weapon.markUsed();
		if (equip) {
			// Type 17 only fills specialSlot and leaves currentWeapon unchanged.
			if (weapon.getType() == 17) {
				this.specialSlot = weapon;
				return;
			}

			this.currentWeapon = weapon;
			// cleanup clears finished and resets the owner's direction. An unlimited weapon with
			// ammo then sets finished again through fireBullet.
			this.cleanup();
			if (weapon.getAmmo() > 0) {
				if (weapon.isUnlimited()) {
					this.fireBullet();
				}

				showMessage(weapon.getName(), 3000);
			} else {
				showMessage("\u6b66\u5668\u5f48\u85e5\u8017\u76e1\uff0c\u8acb\u76e1\u5feb\u9078\u64c7\u5176\u4ed6\u6b66\u5668\u3002", 0);
			}
		}
	}

	public static void showMessage(String text, long duration) {
		// One shared notice gets the text even when there is no overlay. With an overlay, it is
		// removed and shown again on each call.
		LevelScene scene = GameCore.getInstance().getOverlay();
		notice.setText(text, duration);
		if (scene != null) {
			scene.removePopup(notice);
			scene.showPopup(notice);
		}
	}

	public final void setPhase(byte phase) {
		super.phase = phase;
		switch (phase) {
		case 0:
		// Phases 0 and 1 allow weapon swapping. Slot 10 is equipped when nothing is equipped yet
		// or when the phase-2/3 weapon (type 16) is still held. The special slot is re-equipped if
		// it was used before.
		case 1: {
			this.canSwapWeapon = true;
			this.selectSlot(10, false);
			if ((this.currentWeapon == null) || (this.currentWeapon.getType() == 16)) {
				this.selectSlot(10, true);
			}

			Weapon special = this.findSlot(17);
			if (special.isUsed()) {
				this.selectSlot(17, true);
			}

			// Walk and run tables have four entries, indexed by the state-2 direction 0 to 3.
			// Attack and skill tables have seven, indexed by the state-3 direction 0 to 6.
			this.walkFrames = new byte[] { 0, 1, 2, 3 };
			this.runFrames = new byte[] { 4, 5, 6, 7 };
			this.attackFrames = new byte[] { 8, 9, 10, 11, 12, 13, 14 };
			this.skillFrames = new byte[] { 15, 16, 17, 18, 19, 20, 21 };
			this.guardFrames = new byte[] { 22 };
			this.hitFrames = new byte[] { 23 };
			this.fallFrames = new byte[] { 24 };
			this.ultimateFrames = new byte[] { 25 };
			break;
		}
		case 2:
		case 3:
			// Phases 2 and 3 fix facing to 1, forbid swapping and force slot 16. Walk and run
			// tables are not set here, since these phases are configured into state 3.
			super.setFacing((byte) 1);
			this.canSwapWeapon = false;
			this.selectSlot(16, true);
			this.attackFrames = new byte[] { 0 };
			this.skillFrames = new byte[] { 1, 2, 3, 4, 5, 6, 7 };
			this.guardFrames = new byte[] { 8 };
			this.shootFrames = new byte[] { 9 };
			this.hitFrames = new byte[] { 10 };
			this.fallFrames = new byte[] { 11 };
			this.ultimateFrames = new byte[] { 11 };
			break;
		default:
			break;
		}

		// Re-applies the current countdown so the low-countdown warning appears again after a
		// phase change.
		this.setCountdown(super.countdown);
	}

	private void cycleSlot(boolean forward) {
		if (super.phase == 3 || super.phase == 2) {
			return;
		}

		int size = this.slots.size();
		if (size <= 1) {
			return;
		}

		// If currentWeapon is not found, index ends equal to size. Stepping forward then wraps to
		// 0, and stepping back starts at size - 1.
		int index = 0;
		while (true) {
			if (index < size) {
				Weapon slot = (Weapon) this.slots.elementAt(index);
				if (slot == this.currentWeapon) {
					break;
				}

				++index;
				continue;
			}
			break;
		}

		Weapon next;
		if (forward) {
			// Skips unused slots and types 16 and 17. With slots 10 to 17 at indexes 0 to 7,
			// current 10 and only 12 also used, forward lands on index 2. Backward goes 7, 6, 5
			// and so on down to index 2.
			do {
				if (++index >= size) {
					index = 0;
				}
				next = (Weapon) this.slots.elementAt(index);
			} while (!next.isUsed() || (next.getType() == 17) || (next.getType() == 16));

			this.selectSlot(next.getType(), true);
			return;
		}

		do {
			if (--index < 0) {
				index = size - 1;
			}
			next = (Weapon) this.slots.elementAt(index);
		} while (!next.isUsed() || (next.getType() == 17) || (next.getType() == 16));

		this.selectSlot(next.getType(), true);
	}

	public final void reset() {
		super.posX = 0;
		super.posY = 0;
		// State 0 is accepted even while locked.
		this.setState(0);
		this.stageTurns = 0;
		// Snapshots rank, experience and score. Each bonus is the total count of one item type
		// across all phases.
		this.savedRank = this.rankLevel;
		this.savedExperience = this.experience;
		this.savedScore = this.score;
		this.attackBonus = this.sumItemCount(0, -1);
		this.defenseBonus = this.sumItemCount(4, -1);
		this.speedBonus = this.sumItemCount(3, -1);
		this.healthBonus = this.sumItemCount(1, -1);
	}

	public final void fireBullet() {
		super.finished = true;
		// Owner directions 7 to 14 go with slot types 10 to 17 here, while cleanup uses 0 to 7.
		// For example, type 12 gives 9 here and 2 there.
		this.currentWeapon.getOwner().setDirection(this.currentWeapon.getType() - 10 + 7);
		this.updateFacing(this.currentWeapon.getOwner());
	}

	public final void cleanup() {
		super.finished = false;
		this.currentWeapon.getOwner().setDirection(this.currentWeapon.getType() - 10);
		this.updateFacing(this.currentWeapon.getOwner());
	}

	public final void configure(int x, int y, int frame, byte facing) {
		// The lock is cleared first, because setState below would otherwise be refused.
		this.locked = false;
		super.setPose(x, y, frame, facing);
		LevelScene scene = GameCore.getInstance().getOverlay();
		scene.resortEntity(this);
		// Spawn and bound are set to the same point, so the first onFrameChange in phase 2 or 3
		// picks a fresh wander target.
		this.spawnY = super.boundY = (short) y;
		this.spawnX = super.boundX = (short) x;

		switch (super.phase) {
		case 0:
		case 1:
			this.setState(2);
			break;
		case 2:
		case 3:
			this.setState(3);
			return;
		default:
			break;
		}
	}

	public final void updateFacing(FocusCursor target) {
		switch (super.state) {
		case 2: {
			// Uses the ratio dy*100/dx. Here dx 0 or a ratio above 373 gives 0, 101 to 372 gives
			// 1, 51 to 100 gives 2, and anything else gives 3. For example, hero (100,100) and
			// target (140,130) give 3000/40 = 75, so direction 2.
			int dx = Math.abs(super.posX - target.getScreenX());
			int dy = Math.abs(super.posY - target.getScreenY()) * 100;
			int direction;
			if (dx != 0 && dy / dx <= 373) {
				if (dy / dx < 373 && dy / dx > 100) {
					direction = 1;
				} else if (dy / dx <= 100 && dy / dx > 50) {
					direction = 2;
				} else {
					direction = 3;
				}
			} else {
				direction = 0;
			}

			// Run frames are used while finished and walk frames otherwise. The animation is set
			// only when it differs, so it is not restarted on every call.
			if (isFinished()) {
				if (super.animId != this.runFrames[direction]) {
					super.setAnimation(this.runFrames[direction]);
				}
			} else if (super.animId != this.walkFrames[direction]) {
				super.setAnimation(this.walkFrames[direction]);
			}

			if (target.getScreenX() > super.posX) {
				super.facing = 1;
				return;
			}

			super.facing = 0;
			return;
		}
		case 3: {
			// Same ratio bands as state 2. A vertical target gives 3, 101 to 372 gives 2 or 4, 51
			// to 100 gives 1 or 5, and the rest give 0 or 6. For example, facing 1, target at
			// greater x, ratio 75 gives 5.
			int dx = Math.abs(super.posX - target.getScreenX());
			int dy = Math.abs(super.posY - target.getScreenY()) * 100;
			// Higher indices are used while facing toward the target.
			int direction = dx != 0 && dy / dx <= 373 ? (dy / dx >= 373 || dy / dx <= 100 ? (dy / dx > 100 || dy / dx <= 50 ? (target.getScreenX() <= super.posX || super.facing != 1)
					&& (target.getScreenX() >= super.posX || super.facing != 0) ? 0 : 6
					: (target.getScreenX() <= super.posX || super.facing != 1) && (target.getScreenX() >= super.posX || super.facing != 0) ? 1 : 5)
					: (target.getScreenX() <= super.posX || super.facing != 1) && (target.getScreenX() >= super.posX || super.facing != 0) ? 2 : 4) : 3;
			// Skill frames are used while finished and attack frames otherwise.
			if (isFinished()) {
				if (super.animId != this.skillFrames[direction]) {
					super.setAnimation(this.skillFrames[direction]);
				}

				return;
			}

			if (super.animId == this.attackFrames[direction]) {
				return;
			}

			super.setAnimation(this.attackFrames[direction]);
			break;
		}
		default:
			break;
		}
	}

	public final synchronized void setState(int newState) {
		// Repeating the current state does nothing. While locked, only state 0 is accepted.
		if (super.state != newState && (!this.locked || newState == 0)) {
			LevelScene scene = GameCore.getInstance().getOverlay();
			byte previousState = super.state;
			super.state = (byte) newState;
			switch (newState) {
			case 2:
			case 3:
				// Requires currentWeapon to be set, because facing is taken from its owner.
				this.updateFacing(this.currentWeapon.getOwner());
				break;
			case 4:
				super.setAnimation(this.shootFrames[0]);
				break;
			case 6:
				super.setAnimation(this.guardFrames[0]);
				break;
			case 7:
				super.setAnimation(this.hitFrames[0]);
				break;
			case 8:
				super.setAnimation(this.fallFrames[0]);
				break;
			case 14:
				super.setAnimation(this.ultimateFrames[0]);
				break;
			default:
				break;
			}

			// The event for the previous state is fired before the event for the new one, and both
			// come after the animation is chosen.
			if (scene != null) {
				scene.fireScriptEvent(3, this, new Long(previousState));
				scene.fireScriptEvent(2, this, new Long(newState));
			}
		}
	}

	public final void handleKey(int key, int action) {
		// Action 1 sets attacking, and onFrameChange later turns that into movement. It also
		// resets the weapon direction unless the weapon is unlimited.
		if (action == 1) {
			if (!this.currentWeapon.isUnlimited()) {
				this.cleanup();
			}

			this.attacking = true;
		}

		switch (super.state) {
		case 2:
		case 3:
		case 6:
			// Input reaches the weapon owner only in states 2, 3 and 6.
			this.currentWeapon.getOwner().onPointer(key, action);
			if (action == 0) {
				switch (key) {
				case 2:
				case 53:
					this.fireBullet();
					// The special slot is consumed on fire only for weapon types 10 and 11, and
					// only when a special weapon has been equipped.
					if ((this.currentWeapon.getType() != 10 && this.currentWeapon.getType() != 11) || this.specialSlot == null) {
						break;
					}

					this.specialSlot.consume();
					break;
				case 49:
					// canSwapWeapon is true only in phases 0 and 1, so these keys do nothing in
					// phases 2 and 3.
					if (this.canSwapWeapon) {
						super.setFacing((byte) 0);
						this.setState(3);
					}
					break;
				case 51:
					if (this.canSwapWeapon) {
						super.setFacing((byte) 1);
						this.setState(3);
					}
					break;
				case 55:
					this.cycleSlot(false);
					break;
				case 57:
					this.cycleSlot(true);
					break;
				default:
					break;
				}

				// Any action-0 event clears attacking, whatever the key.
				this.attacking = false;
			}
			break;
		default:
			break;
		}
	}

	public final void startAttacking() {
		// Ignored in states 0, 7, 8 and 4, so an attack already in progress is not restarted.
		if (super.state != 0 && super.state != 7 && super.state != 8 && super.state != 4) {
			LevelScene scene = GameCore.getInstance().getOverlay();
			scene.deactivateEntities();
			TileMap layer = scene.getLayer();
			layer.setTarget(layer.getTargetX(), 4);
			this.setState(4);
			// Starts the state-4 timer that onFrameChange counts up.
			this.frameCounter = 0;
		}
	}

	public final void draw(Graphics g) {
		if (super.state == 0) {
			return;
		}

		// The weapon owner is painted before the hero, and nothing is drawn in state 0.
		this.currentWeapon.getOwner().paint(g);
		super.draw(g);
	}

	public final void animate() {
		if (super.state == 0) {
			return;
		}

		this.currentWeapon.getOwner().update();
		super.animate();
	}

	public final void startMoving() {
		// Phases 2 and 3 go to state 3 instead of the superclass movement.
		if (super.phase != 3 && super.phase != 2) {
			super.startMoving();
			return;
		}

		this.setState(3);
	}

	/**
	 * Lifts the lock when the player leaves for a level.
	 */
	public final void unlock() {
		// Unlike unlock(int), this only clears the lock that setState and onFrameChange check.
		this.locked = false;
	}

	public final HudOverlay getOverlayBar() {
		return this.overlayBar;
	}

	public final void setOverlayBar(HudOverlay overlayBar) {
		this.overlayBar = overlayBar;
	}

	public final void setLocked(boolean playAnimation) {
		if (playAnimation) {
			// State 14 must be set before locking, because setState refuses non-zero states while
			// locked.
			this.setState(14);
		}

		this.locked = true;
	}

	public final void onFrameChange() {
		// Computer-controlled phases wander around the spawn point.
		if ((super.phase == 3 || super.phase == 2) && super.state != 7 && super.state != 8) {
			if (super.phase == 2) {
				// When the target row is reached, only the random results 2 and 3 move the bound
				// off spawnY. Any other result leaves it, so the next frame draws again. Otherwise
				// the position steps one unit toward the bound.
				if (super.boundY == super.posY) {
					int direction = Util.randomIndex(4);
					int offset = Util.randomSigned(16);
					switch (direction) {
					case 2:
						super.boundY = (short) (this.spawnY - offset);
						break;
					case 3:
						super.boundY = (short) (this.spawnY + offset);
						break;
					default:
						break;
					}
				} else if (super.boundY > super.posY) {
					++super.posY;
				} else if (super.boundY < super.posY) {
					--super.posY;
				}
			}

			if (super.boundX == super.posX) {
				int direction = Util.randomIndex(4);
				// The horizontal wander offset uses range 8 in phase 2 and range 50 in phase 3.
				// Only results 0 and 1 set a new target.
				int offset = Util.randomSigned(super.phase == 2 ? 8 : 50);
				switch (direction) {
				case 0:
					super.boundX = (short) (this.spawnX - offset);
					break;
				case 1:
					super.boundX = (short) (this.spawnX + offset);
					break;
				default:
					break;
				}
			} else if (super.boundX > super.posX) {
				++super.posX;
			} else if (super.boundX < super.posX) {
				--super.posX;
			}
		}

		if (isFinished()) {
			// While finished, the current weapon is consumed on every frame.
			this.currentWeapon.consume();
		}

		switch (super.state) {
		case 3:
			if (super.phase != 3 && super.phase != 2) {
				if (super.facing == 0) {
					// Each frame moves 8 in x or 4 in y along the facing. The clamp applies only
					// once the edge is reached: from x 225 the hero goes to 233, then back to 230.
					super.posX = super.posX <= 10 ? 10 : super.posX - 8;
					break;
				}
				if (super.facing == 1) {
					super.posX = super.posX >= 230 ? 230 : super.posX + 8;
					break;
				}
				if (super.facing == 2) {
					super.posY = super.posY <= 0 ? 0 : super.posY - 4;
					break;
				}
				if (super.facing == 3) {
					super.posY = super.posY >= 320 ? 320 : super.posY + 4;
				}
			}
			break;
		case 4: {
			++this.frameCounter;
			Entity spark;
			// A spark is requested on every fourth frame. Nothing is spawned when findEntity
			// returns null.
			if ((GameCore.getFrameCount() % 4 == 1)
					&& ((spark = GameCore.getInstance().getOverlay().findEntity(6, 2)) != null)) {
				int offset = Util.randomIndex(60);
				spark.configure(super.posX - offset, super.posY, super.frame, super.facing);
			}

			// The expression equals frameCounter*4, so the sequence ends on the 48th counted
			// frame. It then deactivates the layer, enters the flash, shoots and resets the
			// counter.
			if ((this.frameCounter << 3) / 2 >= 192) {
				TileMap layer = GameCore.getInstance().getOverlay().getLayer();
				layer.deactivate(false);
				FlashTransition.enter(true);
				this.shoot(false);
				this.frameCounter = 0;
			}
			// Returning here skips the attacking check at the end.
			return;
		}
		case 6:
			// When the guard animation ends, the hero resumes moving and faces the cursor again.
			if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
				this.startMoving();
				this.updateFacing(this.currentWeapon.getOwner());
			}
			return;
		case 7:
			if (super.phase == 2) {
				if (this.frameCounter < 6) {
					Entity debris;
					int[] box;
					// In phase 2, debris is placed at a random point inside the attack box for the
					// first six frames. The box is read as x1, y1, x2, y2.
					if ((debris = GameCore.getInstance().getOverlay().findEntity(5, 4)) != null && (box = this.getAttackBox()) != null) {
						debris.configure(box[0] + Util.randomIndex(box[2] - box[0]), box[1] + Util.randomIndex(box[3] - box[1]), super.frame, super.facing);
					}
				}

				++this.frameCounter;
			}

			if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
				this.startExploding();
			}
			return;
		case 8:
		case 9:
		case 14:
			// When the last frame of these animations ends, the hero goes to state 0 and the scene
			// is asked to retry. This works even while locked.
			if (super.sprite.isLastFrame(super.animId, super.frameIndex)) {
				this.setState(0);
				LevelScene scene = GameCore.getInstance().getOverlay();
				scene.requestRetry();
			}
			return;
		default:
			break;
		}

		// Movement resumes only when an action-1 press is pending and the hero is not locked.
		if (this.attacking && !this.locked) {
			this.startMoving();
		}
	}

	/**
	 * Frame tables are indexed by the direction computed in updateFacing, and setPhase replaces
	 * them.
	 */
	private byte[] walkFrames;
	private byte[] runFrames;
	private byte[] attackFrames;
	private byte[] skillFrames;
	private byte[] guardFrames;
	private byte[] hitFrames;
	private byte[] fallFrames;
	private byte[] shootFrames;
	private byte[] ultimateFrames;
	private byte rankLevel;
	private short spawnX;
	private short spawnY;
	/**
	 * Shared by all instances. Each showMessage call overwrites its text.
	 */
	private static final PopupMenu notice = new PopupMenu(((byte) 0),
			ScreenMetrics.screenWidth, "", 5, 13846025, 14474717);
	private boolean locked;
	private HudOverlay overlayBar;
	private boolean attacking;
	private boolean canSwapWeapon;
	/**
	 * Used both as the state-4 timer and as the state-7 debris counter.
	 */
	private int frameCounter;
	private byte expFactor = 1;
	public int stageTurns;
	/**
	 * These eight public fields are filled by reset.
	 */
	public int savedExperience;
	public int savedScore;
	public int savedRank;
	public int attackBonus;
	public int defenseBonus;
	public int speedBonus;
	public int healthBonus;
	private Vector slots;
	private Vector effects;
	private Weapon currentWeapon;
	/**
	 * Filled only when a type-17 slot is equipped. handleKey consumes it when firing.
	 */
	private Weapon specialSlot;

	private short flags;
	private int unlockedMask;
	private int experience;

	private String rankTitle;
	private int score;

	public boolean visible = true;
	private Vector tasks;

	private int energy;

	/**
	 * Holds Integer values packed as described at stackItem.
	 */
	private Vector inventory;

	private int coins;

	private int combo;

	public byte modeFlag;
}
