/*
 * Abstract base for scene actors that holds a world position, facing, two damage pools (waitTime,
 * then countdown), sprite animation state and per-frame config rows. An EventTimeline bound
 * through setBehavior drives the actor: animate runs the timeline, advances the sprite cell and
 * then calls the subclass hook onFrameChange. All state changes go through the abstract setState,
 * using codes such as 2 (startMoving), 4 (startAttacking), 6 (startRetreat), 7 (shoot), 8
 * (startExploding), 9 (startVanish) and 10 (startDying). loadConfig must run before the speed,
 * damage or duration getters return config values, and reset refills the pools from maxCountdown
 * and defaultWait, so those two must be set first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景实体
 * <p>维护实体的状态、位置、动画及碰撞数据，
 * 子类实现具体的移动、攻击逻辑。</p>
 */
public abstract class Entity {
    /**
     * World x coordinate; draw and getScreenX subtract the view scroll from it, and
     * hasReachedBound compares it with boundX for facings 0 and 1.
     */
    protected int posX;
    protected int         posY;
    /**
     * Row selector into speeds, damages and durations, where any value above 4 falls back to row
     * 0; scripts also compare it with their value parameter.
     */
    protected int         frame;
    /**
     * Direction code, 1 by default. hasReachedBound reads 0 and 1 as heading toward smaller or
     * larger x and 2 and 3 as heading toward smaller or larger y, and draw mirrors the sprite for
     * 0, 4 and 5.
     */
    protected byte        facing        = 1;
    protected SpriteSet sprite;
    protected int         animId;
    protected short       frameIndex;
    protected byte        kind;
    /**
     * Starts at -1. applyDamage checks phase 0 on kind 4 and phase 2 on the player to choose
     * startAttacking over shoot when the countdown runs out.
     */
    protected byte        phase         = -1;
    protected byte        state;
    /**
     * Second damage pool, consumed by applyDamage only after waitTime is used up; reset refills it
     * from maxCountdown.
     */
    protected short       countdown;
    protected short       maxCountdown;
    /**
     * First damage pool that absorbs hits; reset refills it from defaultWait.
     */
    private   short       waitTime;
    private   short       defaultWait;
    private boolean         active        = true;

    protected boolean finished;
    /** 时间线行为驱动器 */
    protected EventTimeline behavior;

    private boolean hasStarted;

    /** 按 frame 索引的配置数组（第3列） */
    protected  byte[]  damages;

    /** 按 frame 索引的配置数组（第4列） */
    protected  byte[]  durations;

    /** 按 frame 索引的配置数组（第2列） */
    protected short[] speeds;

    /** 子弹类型（配置项 bullet_type） */
    protected byte   bulletType;

    /** 目标类型（配置项 target） */
    protected byte   targetType;
    
    /** 生成的道具 id */
    private   int   dropItemId;

    /** 生成道具的概率（0-100） */
    private   int   dropChance;

    /** 水平方向的目标边界 */
    protected  short boundX;

    /** 竖直方向的目标边界 */
    protected  short boundY;

    public final EventTimeline getBehavior() {
        return this.behavior;
    }

    /**
     * Binds the timeline back to this entity so its scripts act on it; a null argument throws at
     * setActor.
     */
    public final void setBehavior(EventTimeline behaviour) {
        this.behavior = behaviour;
        this.behavior.setActor(this);
    }

    /**
     * Writes the fields directly and skips the LevelScene resort that setFrame performs.
     */
    public final void setPose(int x, int y, int frame, byte facing) {
        this.posX  = x;
        this.posY  = y;
        this.frame = frame;
        this.facing = facing;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final short getCountdown() {
        return this.countdown;
    }

    /** 设置倒计时 */
    public void setCountdown(int i) {
        this.countdown = (short) i;
    }

    public final short getWaitTime() {
        return this.waitTime;
    }

    public final void setWaitTime(int i) {
        this.waitTime = (short) i;
    }

    public final short getInitialCountdown() {
        return this.maxCountdown;
    }

    public final void setInitialCountdown(int i) {
        this.maxCountdown = (short) i;
    }

    public final short getDefaultWait() {
        return this.defaultWait;
    }

    public final void setDefaultWait(int i) {
        this.defaultWait = (short) i;
    }

    public final byte getType() {
        return this.kind;
    }

    public final byte getPhase() {
        return this.phase;
    }

    public void setPhase(byte b) {
        this.phase = b;
    }

    /**
     * True once the position has passed boundX or boundY in the facing direction, e.g. facing 1
     * with posX 130 and boundX 120. Facings 4 and above never reach a bound, so a script that
     * waits on this keeps running.
     */
    public final boolean hasReachedBound() {
        return (this.facing == 0 && this.posX <= this.boundX)
                || (this.facing == 1 && this.posX >= this.boundX)
                || (this.facing == 2 && this.posY <= this.boundY)
                || (this.facing == 3 && this.posY >= this.boundY);
    }

    /**
     * Reads bullet_type and target, then one child node per index 1..size, copying that child's
     * entries 2, 3 and 4 into row i-1 of speeds, damages and durations. Every index from 1 to size
     * is cast to DataNode.
     */
    public final void loadConfig(DataNode config) {
        this.bulletType = (byte) Numbers.asNumber(config.get("bullet_type")).longValue();
        this.targetType = (byte) Numbers.asNumber(config.get("target")).longValue();

        int size = config.size();
        this.speeds = new short[size];
        this.damages = new byte[size];
        this.durations = new byte[size];

        for (int i = 1; i <= size; i++) {
            DataNode animNode = (DataNode) config.get(i);
            this.speeds[i - 1]     = (short) Numbers.asNumber(animNode.get(2)).longValue();
            this.damages[i - 1] = (byte)  Numbers.asNumber(animNode.get(3)).longValue();
            this.durations[i - 1] = (byte)  Numbers.asNumber(animNode.get(4)).longValue();
        }
    }

    /**
     * Returns 0 before loadConfig or for an empty config; otherwise reads row frame, with frame 7
     * reading speeds[0].
     */
    public final short getSpeed() {
        if (this.speeds == null || this.speeds.length == 0) {
            return 0;
        }
        return this.speeds[this.frame > 4 ? 0 : this.frame];
    }

    public final byte getDamage() {
        // Same row choice as getSpeed, returning 0 only before loadConfig; Script opcode 17 uses
        // this value as an x offset.
        return this.damages == null         ? 0 : this.damages[this.frame > 4 ? 0 : this.frame];
    }

    public final byte getDuration() {
        // Script opcode 17 uses this value as the y offset when it places a target.
        return this.durations == null         ? 0 : this.durations[this.frame > 4 ? 0 : this.frame];
    }

    public final void setDropParams(int itemId, int probability) {
        this.dropItemId = itemId;
        this.dropChance   = probability;
    }

    public final byte getFacing() {
        return this.facing;
    }

    public final void setFacing(byte facing) {
        this.facing = facing;
    }

    public final int getX() {
        return this.posX;
    }

    public final int getY() {
        return this.posY;
    }

    public final int getFrame() {
        return this.frame;
    }

    /**
     * Unlike setPose, this asks the LevelScene overlay to reorder the entity, so GameCore must
     * already have an overlay.
     */
    public final void setFrame(byte frame) {
        this.frame = frame;
        LevelScene canvas = GameCore.getInstance().getOverlay();
        canvas.resortEntity(this);
    }

    public final int getAnimId() {
        return this.animId;
    }

    public final SpriteSet getSprite() {
        return this.sprite;
    }

    public final void setSprite(SpriteSet sprite) {
        this.sprite = sprite;
    }

    public final short getFrameIndex() {
        return this.frameIndex;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Restarts at the animation's first cell; the sprite must already be set.
     */
    public final void setAnimation(int animId) {
        this.animId = animId;
        this.frameIndex = this.sprite.firstCell(animId, 0);
    }

    /**
     * Takes rect A of the current cell and shifts it by the position into world coordinates [left,
     * top, right, bottom], the form Util.intersects expects. The array returned by getRectA is
     * modified in place and returned, and the method returns null when the cell has no rect.
     */
    public final int[] getBoundingBox() {
        int[] height = this.sprite.getRectA(this.animId, this.frameIndex);
        if (height == null) {
            return null;
        } else {
            int[] result = height;
            result[0] += this.posX;
            result[1] += this.posY;
            result[2] += this.posX;
            result[3] += this.posY;
            return result;
        }
    }

    public final int[] getAttackBox() {
        // Same shift as getBoundingBox, applied to rect B of the current cell.
        int[] height = this.sprite.getRectB(this.animId, this.frameIndex);
        if (height == null) {
            return null;
        } else {
            int[] result = height;
            result[0] += this.posX;
            result[1] += this.posY;
            result[2] += this.posX;
            result[3] += this.posY;
            return result;
        }
    }


    /**
     * Position minus a 120-pixel margin, clamped at 0: posX 300 gives 180 and posX 50 gives 0.
     */
    public final int getClipX() {
        return this.posX < 120 ? 0 : this.posX - 120;
    }

    /**
     * Same clamp with a 192 margin: posY 200 gives 8.
     */
    public final int getClipY() {
        return this.posY < 192 ? 0 : this.posY - 192;
    }

    /**
     * Converts the world x to a screen x with the GameView scroll.
     */
    private int getScreenX() {
        GameView overlay = GameCore.getInstance().getScreen();
        return this.posX - overlay.getScrollX();
    }

    private int getScreenY() {
        GameView overlay = GameCore.getInstance().getScreen();
        return this.posY - overlay.getScrollY();
    }


    /**
     * Skips drawing when the screen position lies outside -120..360 horizontally or -120..440
     * vertically, or when the state is 0, the state reset leaves.
     */
    public void draw(Graphics g) {
        int screenX = getScreenX();
        int screenY = getScreenY();
        if (screenX < -120 || screenX > 360) return;
        if (screenY < -120 || screenY > 440) return;
        if (this.state == 0) return;
        this.sprite
                .draw(DefaultRenderer.getInstance(), g, this.getScreenX()
                        , this.getScreenY(), this.animId, this.frameIndex, 0
                        , this.facing == 0 || this.facing == 5
                                || this.facing == 4);
    }


    /**
     * The timeline runs first so that any state or animation change it makes is in place before
     * the cell advances; onFrameChange then reacts to the new cell.
     */
    public void animate() {
        if (this.behavior != null) {
            this.behavior.update();
        }

        this.frameIndex = this.sprite.nextCell(this.animId, this.frameIndex);
        this.onFrameChange();
    }

    /**
     * After the timeline restarts and the subclass cleans up, state 0 hides the entity in draw and
     * makes applyDamage ignore it until another transition.
     */
    public void reset() {
        if (this.behavior != null) {
            this.behavior.restart();
        }

        this.cleanup();
        this.posX = 0;
        this.posY = 0;
        this.countdown = this.maxCountdown;
        this.waitTime = this.defaultWait;
        this.setState(0);
        this.active = true;
        // 每次重置时清除该标记
        hasStarted = false;
    }

    public void startMoving() {
        this.setState(2);
    }

    public void startAttacking() {
        this.setState(4);
    }

    /**
     * The base version ignores the argument and only sets state 10.
     */
    public void startDying(int i) {
        this.setState(10);
    }

    public void startRetreat() {
        // States 7 and 8 are not interrupted. The timeline is paused only when entering state 6,
        // so repeated hits during a retreat do not pause it again.
        if (this.state != 7 && this.state != 8) {
            if (this.behavior != null && this.state != 6) {
                this.behavior.pause();
            }
            this.setState(6);
        }
    }

    public void startExploding() {
        if (this.behavior != null) {
            this.behavior.pause();
        }
        this.setState(8);
    }

    /**
     * Enters state 7. When mayDrop is set, rolls 0..99 against dropChance, so a dropChance of 30
     * drops on rolls 0-29. The item is placed at this position only while a player exists, with
     * the player's posY passed along.
     */
    public void shoot(boolean mayDrop) {
        if (this.behavior != null) {
            this.behavior.pause();
        }
        this.setState(7);
        if (mayDrop && Util.randomIndex(100) < this.dropChance) {
            Entity player = GameCore.getInstance().getPlayer();
            if (player != null) {
                Item item = Item.findById(this.dropItemId);
                item.placeAt(this.posX, this.posY, 0, player.posY);
            }
        }
    }

    public void onCollide(int attackType, int attackId) {
    }

    /**
     * 对目标造成攻击后的处理逻辑
     * @param target    目标实体
     * @param healValue 攻击伤害值
     */
    public static void applyDamage(Entity target, int healValue) {
        // Targets in states 0, 7 or 8 take no damage.
        if (target.state == 0 || target.state == 7 || target.state == 8) {
            return;
        }
        // Damage comes off waitTime first, and any excess carries into countdown. With waitTime 3,
        // countdown 10 and a hit of 5, remaining is -2, so waitTime becomes 0, countdown becomes 8
        // and the target retreats.
        short remaining = (short) (target.waitTime - healValue);
        if (remaining <= 0) {
            target.waitTime = 0;
            short newCountdown = (short) (target.countdown + remaining);
            // Countdown exhausted: kind 4 at phase 0 and the player at phase 2 switch to
            // attacking, and any other target is shot with a drop roll. A non-player is then
            // passed to the player's stackItem, and the method returns without a retreat.
            if (newCountdown <= 0) {
                target.setCountdown(0);
                if (target.kind == 4 && target.phase == 0) {
                    target.startAttacking();
                } else if (target == GameCore.getInstance().getPlayer() && target.phase == 2) {
                    target.startAttacking();
                } else {
                    target.shoot(true);
                }

                if (target != GameCore.getInstance().getPlayer() && GameCore.getInstance().getPlayer() != null) {
                    GameCore.getInstance().getPlayer().stackItem(target);
                }
                return;
            }
            target.setCountdown(newCountdown);
        } else {
            target.waitTime = remaining;
        }
        // Any hit that leaves the countdown above zero sends the target into retreat.
        target.startRetreat();
    }


    public void moveTo(int x, int y) {
    }

    /** 执行中断 */
    public final void startVanish() {
        // Pauses the timeline with no null check, so a behavior must be set first.
        this.behavior.pause();
        this.setState(9);
    }

    /**
     * Script opcode 15 calls this with its amount, extra and value plus a facing parsed from its
     * name.
     */
    public abstract void configure(int x, int y, int frame, byte facing);

    /**
     * Called by Script opcodes 2, 6 and 10.
     */
    public abstract void fireBullet();

    /**
     * Called by reset and when Script opcodes 2, 5, 6, 9 and 10 finish.
     */
    public abstract void cleanup();

    public void handleKey(int key, int action) {
    }

    public abstract void onFrameChange();

    /**
     * Receives every state code used in this file, including 3 and 5 from Script.
     */
    public abstract void setState(int healValue);
}
