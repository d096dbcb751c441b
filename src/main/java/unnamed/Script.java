/*
 * One operation of an event timeline, run by calling step repeatedly: it returns true while the
 * operation continues and false once it has finished, and it zeroes counter before returning false
 * so the same script can start over. Between calls, counter holds progress: frames elapsed,
 * animation loops seen, or 0 to mark the first call. An actor must be bound through bindActor
 * before step runs, because every opcode except 17 calls it. Operations drive the actor through
 * its start methods, setState and hasReachedBound, and opcode 17 repositions another entity and
 * resets its timeline.
 */
package unnamed;

/**
 * 事件时间线行为脚本单元。
 *
 * <p>定义时间线在特定步骤中执行的操作，
 * 例如移动、攻击、射击、状态切换等。</p>
 *
 * <p><b>操作码：</b></p>
 * <pre>
 *   1  移动 amount 帧
 *   2  发射子弹，等待动画播放 amount 遍后恢复移动
 *   3  切换到状态3，持续 amount 帧后恢复移动
 *   5  以 amount/extra 启动，直到到达边界后恢复移动
 *   6  同 5，并发射子弹
 *   9  以 amount/extra 启动攻击，直到到达边界后消失
 *   10 同 9，并发射子弹
 *   11 切换到状态5，等待动画播放 amount 遍后恢复移动
 *   12 保持状态5
 *   13 执行中断
 *   15 按 name 指定的方向重新配置，动画播放完毕后恢复移动
 *   16 设置朝向
 *   17 把目标实体放到执行者位置并重启其时间线
 * </pre>
 *
 * @see EventTimeline
 */
public final class Script {

    /** 操作码 */
    private byte opcode;

    /** 操作参数1（通用数值） */
    private int amount;

    /** 操作参数2 */
    private int extra;

    /** 操作参数3（与 frame 比较的值） */
    private int value;

    /** 方向名称参数（left/right/up/down） */
    private String name;

    /** 运行计数器，用于控制步骤内部流程 */
    private int counter;

    /** 执行此脚本的实体 */
    private Entity actor;

    /** 目标实体（用于跨实体操作） */
    private Entity target;

    public final void setOpcode(byte b) {
        this.opcode = b;
    }

    public final void setAmount(int i) {
        this.amount = i;
    }

    public final void setExtra(int i) {
        this.extra = i;
    }

    public final void setValue(int i) {
        this.value = i;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setTarget(Entity entity) {
        this.target = entity;
    }

    /** 执行一步，步骤完成时返回 false */
    public final boolean step() {
        switch (this.opcode) {
            case 1: {
                // ========= 移动指定帧数 =========
                this.actor.startMoving();
                // With amount 3, the calls move counter from 0 to 3 and return true three times,
                // and the fourth call finishes; startMoving is reasserted on every call.
                if (this.counter >= this.amount) {
                    this.counter = 0;
                    return false;
                }
                this.counter++;
                break;
            }
            case 2: {
                // ========= 发射子弹并等待动画播放 =========
                if (this.counter == 0) {
                    this.actor.fireBullet();
                    this.counter = 1;
                }

                if (this.actor.getSprite()    .isLastFrame(this.actor.getAnimId(), this.actor.getFrameIndex())) {
                    this.counter++;
                }
                if (this.counter > this.amount) {
                    this.actor.cleanup();
                    this.actor.startMoving();
                    this.counter = 0;
                    return false;
                }
                break;
            }
            case 3: {
                // ========= 保持状态3指定帧数 =========
                this.actor.setState(3);
                // Same counting as opcode 1, while state 3 is reasserted on every call.
                if (this.counter >= this.amount) {
                    this.actor.startMoving();
                    this.counter = 0;
                    return false;
                }
                this.counter++;
                break;
            }
            case 5:
            case 6: {
                // ========= 到达边界后恢复移动（6 额外发射子弹）=========
                if (this.counter == 0) {
                    this.actor.moveTo(this.amount, this.extra);
                    if (this.value != this.actor.getFrame()) {
                        this.actor.startDying(this.value);
                    } else {
                        this.actor.setState(3);
                        if (this.opcode == 6) {
                            this.actor.fireBullet();
                        }
                    }
                }

                // When the dying animation reaches its last cell, switch to state 3 and keep
                // heading for the bound.
                if (this.actor.getState() == 10
                        && this.actor.getSprite()    .isLastFrame(this.actor.getAnimId(), this.actor.getFrameIndex())) {
                    this.actor.setState(3);
                }

                // Completion depends only on hasReachedBound, so the step keeps running for an
                // actor facing 4 or above.
                if (this.actor.hasReachedBound()) {
                    this.actor.cleanup();
                    this.actor.startMoving();
                    this.counter = 0;
                    return false;
                }
                this.counter++;
                break;
            }
            case 9:
            case 10: {
                // ========= 攻击至边界后消失（10 额外发射子弹）=========
                if (this.counter == 0) {
                    this.actor.moveTo(this.amount, this.extra);
                    if (this.value != this.actor.getFrame()) {
                        this.actor.startDying(this.value);
                    } else {
                        this.actor.startAttacking();
                        if (this.opcode == 10) {
                            this.actor.fireBullet();
                        }
                    }
                }

                // As with opcodes 5 and 6, the state-10 animation hands over to attacking once it
                // reaches its last cell.
                if (this.actor.getState() == 10
                        && this.actor.getSprite()    .isLastFrame(this.actor.getAnimId(), this.actor.getFrameIndex())) {
                    this.actor.startAttacking();
                }

                // Reaching the bound ends with startVanish instead of startMoving, which needs the
                // actor to have a behavior.
                if (this.actor.hasReachedBound()) {
                    this.actor.cleanup();
                    this.actor.startVanish();
                    this.counter = 0;
                    return false;
                }
                this.counter++;
                break;
            }
            case 11: {
                // ========= 状态5，等待动画播放指定遍数 =========
                this.actor.setState(5);
                // Counts completed animation loops; because the check is counter >= amount, an
                // amount of 0 finishes on the first call.
                if (this.actor.getSprite()    .isLastFrame(this.actor.getAnimId(), this.actor.getFrameIndex())) {
                    this.counter++;
                }
                if (this.counter >= this.amount) {
                    this.actor.startMoving();
                    this.counter = 0;
                    return false;
                }
                break;
            }
            case 12: {
                // ========= 保持状态5 =========
                // This never returns false, so the timeline stays on this step.
                this.actor.setState(5);
                break;
            }
            case 13: {
                // ========= 执行中断 =========
                this.actor.startVanish();
                this.counter = 0;
                return false;
            }
            case 15: {
                // ========= 按方向重新配置 =========
                if (this.counter == 0) {
                    byte direction = 0;
                    if (this.name != null) {
                        // Lowercases in place so "Left" matches; a null or unknown name leaves the
                        // direction at 0.
                        this.name = this.name.toLowerCase();
                        if (this.name.equals("left")) {
                            direction = 0;
                        } else if (this.name.equals("right")) {
                            direction = 1;
                        } else if (this.name.equals("down")) {
                            direction = 3;
                        } else if (this.name.equals("up")) {
                            direction = 2;
                        }
                    }
                    this.actor.configure(this.amount, this.extra, this.value, direction);
                    this.counter = 1;
                }
                // Can finish on the same call as configure if that already leaves the animation on
                // its last cell.
                if (this.actor.getSprite()    .isLastFrame(this.actor.getAnimId(), this.actor.getFrameIndex())) {
                    this.actor.startMoving();
                    this.counter = 0;
                    return false;
                }
                break;
            }
            case 16: {
                // ========= 设置朝向 =========
                this.actor.setFacing((byte) this.amount);
                this.counter = 0;
                return false;
            }
            case 17: {
                // ========= 放置目标实体并重启其时间线 =========
                if (this.target != null && this.target.getBehavior() != null) {
                    this.target.setPose(this.actor.getX() + this.actor.getDamage(), this.actor.getY() + this.actor.getDuration(),
                            this.actor.getFrame(), this.actor.getFacing());
                    this.target.startMoving();
                    this.target.getBehavior().reset(this.amount, this.extra);
                }
                this.counter = 0;
                return false;
            }
        }
        // True keeps the timeline on this step.
        return true;
    }

    /** 复制脚本（不复制执行者） */
    static Script copy(Script source) {
        // The counter is copied too, so a copy taken mid-run resumes where the source was, and the
        // target reference is shared.
        Script copy = new Script();
        copy.opcode = source.opcode;
        copy.amount = source.amount;
        copy.extra = source.extra;
        copy.value  = source.value;
        copy.name = source.name;
        copy.counter = source.counter;
        copy.target = source.target;
        return copy;
    }

    /**
     * Returns the entity so the call can be chained.
     */
    static Entity bindActor(Script script, Entity entity) {
        return script.actor = entity;
    }

    static void resetCounter(Script script) {
        script.counter = 0;
    }
}
