/*
 * Drives a moving sprite. setPhase fills animation ids and motion settings for one of twelve
 * phases, configure places the sprite and starts the idle animation, and onCollide takes a target
 * point and starts flight in state 11. Each onFrameChange call in state 11 moves it one straight
 * step or one step along a parabola. Once it sits on the target's y, attachTo passes its position,
 * frame, facing and hit mode to an entity the level scene finds for the phase's two slots, and
 * then resets it.
 */
package unnamed;

/**
 * スプライトクラス
 */
public final class Sprite extends Entity {

    /**
     * Animation ids picked by setState: hitFrames for state 7, idleFrames for 1 and jumpFrames for
     * 11, each indexed by frame when frame is 4 or less, else by 0.
     */
    private byte[] hitFrames;

    private byte[] idleFrames;

    private byte[] jumpFrames;

    /**
     * Slots passed to the level scene's findEntity at handoff; every phase sets fromSlot to 5.
     */
    private byte fromSlot;

    private byte toSlot;

    /**
     * 1 moves in a straight line and 2 along a parabola; onCollide computes steps only for these
     * two.
     */
    private byte motionType;

    private byte hitMode;

    /**
     * Steps taken since onCollide reset it; drives the parabola and its landing at step 10.
     */
    private int frame2;

    /**
     * posY at the time onCollide ran, the launch height for the parabola.
     */
    private int baseY;

    /**
     * Marks that the sprite may stop at boundY: straight motion sets it on the first step, the
     * parabola at step 10.
     */
    private boolean landed;

    /**
     * Per-step movement in pixels, kept in a byte, so values outside -128 to 127 wrap.
     */
    private byte stepX;

    private byte stepY;


    public Sprite() {
        kind = 2;
        state = 0;
        frame = 8;
    }

    /**
     * 種類ごとのパラメータを設定する
     * @param pattern
     */
    public final void setPhase(final byte pattern) {
        phase = pattern;
        // Phase p uses animation ids 2p and 2p+1 for idle and jump and 2p+1 for hits, so phase 5
        // uses 10 and 11. Phases 1 and 11 leave stepX and stepY unset because onCollide computes
        // both for motionType 2.
        switch(phase) {
            case 0:
                idleFrames = jumpFrames = (new byte[] {
                        0, 1
                });
                hitFrames = (new byte[] {
                        1
                });
                fromSlot = 5;
                toSlot = 1;
                motionType = 1;
                hitMode = 2;
                stepX = 6;
                stepY = 6;
                return;

            case 1:
                idleFrames = jumpFrames = (new byte[] { 2, 3 });
                hitFrames = (new byte[] {3});
                fromSlot = 5;
                toSlot = 2;
                motionType = 2;
                hitMode = 2;
                return;
            case 2:
                idleFrames = jumpFrames = (new byte[] {
                        4, 5
                });
                hitFrames = (new byte[] {
                        5
                });
                fromSlot = 5;
                toSlot = 5;
                motionType = 1;
                hitMode = 2;
                stepX = 6;
                stepY = 6;
                return;
            case 3:
                idleFrames = jumpFrames = (new byte[] {
                        6, 7
                });
                hitFrames = (new byte[] {
                        7
                });
                fromSlot = 5;
                toSlot = 3;
                motionType = 1;
                hitMode = 2;
                stepX = 6;
                stepY = 6;
                return;

            case 4:
                idleFrames = jumpFrames = (new byte[] { 8, 9 });
                hitFrames = (new byte[] { 9 });
                fromSlot = 5;
                toSlot = 3;
                motionType = 1;
                hitMode = 2;
                stepX = 6;
                stepY = 6;
                return;

            case 5:
                idleFrames = jumpFrames = (new byte[] { 10, 11 });
                hitFrames = (new byte[] { 11 });
                fromSlot = 5;
                toSlot = 9;
                motionType = 1;
                hitMode = 2;
                stepX = 6;
                stepY = 6;
                return;
            case 6:
                idleFrames = jumpFrames = (new byte[] {
                        12, 13
                });
                hitFrames = (new byte[] {
                        13
                });
                fromSlot = 5;
                toSlot = 3;
                motionType = 1;
                hitMode = 2;
                stepX = 6;
                stepY = 6;
                return;

            case 7:
                idleFrames = jumpFrames = (new byte[] { 14, 15 });
                hitFrames = (new byte[] { 15 });
                fromSlot = 5;
                toSlot = 3;
                motionType = 1;
                hitMode = 2;
                stepX = 6;
                stepY = 6;
                return;
            case 8:
                idleFrames = jumpFrames = (new byte[] {
                        16, 17
                });
                hitFrames = (new byte[] {
                        17
                });
                fromSlot = 5;
                toSlot = 3;
                motionType = 1;
                hitMode = 2;
                stepX = 6;
                stepY = 6;
                return;

            case 9:
                idleFrames = jumpFrames = (new byte[] { 18, 19 });
                hitFrames = (new byte[] {19});
                fromSlot = 5;
                toSlot = 3;
                motionType = 1;
                hitMode = 1;
                stepX = 12;
                stepY = 12;
                return;
            case 10:
                idleFrames = jumpFrames = (new byte[] {
                        20, 21
                });
                hitFrames = (new byte[] {
                        21
                });
                fromSlot = 5;
                toSlot = 4;
                motionType = 1;
                hitMode = 1;
                stepX = 12;
                stepY = 12;
                return;

            case 11:
                idleFrames = jumpFrames = (new byte[] {
                        22, 23
                });
                hitFrames = (new byte[] {
                        23
                });
                fromSlot = 5;
                toSlot = 3;
                motionType = 2;
                hitMode = 1;
                break;
        }
    }

    public final void setState(final int a) {
        // Repeating the current state returns early, so the running animation is not restarted.
        if(state == a)
            return;
        // The constructor sets frame to 8, which selects index 0.
        final int index = frame <= 4 ? frame : 0;
        switch(a) {
            case 1:
                setAnimation(idleFrames[index]);
                break;

            // 3,8,9 用のフレーム表は無く、今のアニメーションを使う
            case 3:
                setAnimation(animId);
                break;

            case 7:
                setAnimation(hitFrames[index]);
                break;

            case 8:
                setAnimation(animId);
                break;

            case 9:
                setAnimation(animId);
                break;

            case 11:
                setAnimation(jumpFrames[index]);
                break;

            case 0:
                // State 0 clears the phase, the step count, the target and the landing flag.
                phase = -1;
                frame2 = 0;
                boundX = 0;
                boundY = 0;
                landed = false;
                break;
        }
        // Any other value, such as 2, is only stored.
        state = (byte)a;
    }



    public final void cleanup() {
        finished = false;
    }

    public final void fireBullet() {
        finished = true;
    }

    public final void startExploding() {
        // Uses this phase's slots; called from state 7 once the hit animation ends.
        attachTo(fromSlot, toSlot);

    }
    public final void configure(final int x, final int y, final int frame, final byte facing) {
        // The level scene re-sorts the entity only when setPose changed its frame; the idle
        // animation starts either way.
        final int currentFrame = getFrame();
        setPose(x, y, frame, facing);
        if(currentFrame != getFrame()) {
            final LevelScene scene = GameCore.getInstance().getOverlay();
            scene.resortEntity(this);
        }
        setState(1);
    }

    /**
     * The entity found for the two slots is treated as a Missile. It is placed at this sprite's
     * position, frame and facing, with this phase's hit mode. reset() runs whether or not an entity
     * was found.
     */
    private void attachTo(final int fromSlot, final int toSlot) {
        Entity e;
        if((e = GameCore.getInstance().getOverlay().findEntity(fromSlot, toSlot)) != null) {
            e.configure(posX ,posY , frame, facing);
            ((Missile)e).setHitMode(hitMode);
        }
        reset();
    }

    public final void onCollide(final int mx, final int my) {
        boundX = (short)mx;
        boundY = (short)my;
        // The current y becomes the launch height; a target above (smaller y) gives facing 2,
        // otherwise 3.
        baseY = posY;
        if(boundY < baseY) {
            setFacing((byte) 2);

        } else {
            setFacing((byte) 3);
        }
        frame2 = 0;
        if(motionType == 1) {
            // For motion 1, stepY is negated when facing 2 and stepX is scaled so both axes reach
            // the target in the same number of steps. Example: from (100, 200) to (160, 140) with
            // stepY 6, stepY becomes -6 and stepX is 60 * 6 / 60 = 6, reaching y 140 after 10
            // steps. With equal y, stepX keeps its old value.
            if(getFacing() == 2)
                stepY = (byte)-stepY;
            if(boundY != posY) {
                stepX = (byte)((boundX - posX) * Math.abs(stepY) / Math.abs(boundY - posY));
            }
        } else if(motionType == 2) {
            final short stepY2 = boundY;
            int stepY1;
            // For motion 2 the launch speed depends on how far below the target the sprite starts:
            // 200 or more gives 43, then 40, 36 and 32 by bands of 40, 30 for 0 to 79, and 18 when
            // the target is lower. stepX spreads the x distance over 12 steps.
            if((stepY1 = posY - stepY2) >= 200) {
                stepY1 = 43;
            } else if(160 <= stepY1 && stepY1 < 200) {
                stepY1 = 40;
            } else if(120 <= stepY1 && stepY1 < 160) {
                stepY1 = 36;
            } else if(80 <= stepY1 && stepY1 < 120) {
                stepY1 = 32;
            } else if(stepY1 >= 0 && stepY1 < 80) {
                stepY1 = 30;
            } else stepY1 = 18;

            stepY = (byte)stepY1;
            stepX = (byte)((boundX - posX) / 12);
        }
        setState(11);
    }

    /**
     * State 7 hands off to the spawned entity once sprite.isLastFrame reports true; states 8 and 9
     * reset at that point instead. State 11 moves the sprite one step per call.
     */
    public final void onFrameChange() {
        switch(state) {
            default:
                break;

            case 7:
                if(sprite.isLastFrame(animId, frameIndex))
                    startExploding();
                break;

            case 8:
            case 9:
                if(sprite.isLastFrame(animId, frameIndex))
                    reset();
                break;


            case 11:
                // Counts steps in flight; the parabola below uses it as n.
                frame2++;
                switch(motionType) {
                    // 移動量の表は無く、常に null を参照する
                    case 0:
                        if(facing == 0)
                            posX -= ((byte[]) null)[getFrame()];
                        else
                        if(facing == 1)
                            posX += ((byte[]) null)[getFrame()];
                        else
                        if(facing == 2)
                            posY -= (((byte[]) null)[getFrame()] / 2);
                        else
                        if(facing == 3)
                            posY += (((byte[]) null)[getFrame()] / 2);
                        else
                        if(facing == 4) {
                            posX -= ((byte[]) null)[getFrame()];
                            posY -= (((byte[]) null)[getFrame()] / 2);
                        } else
                        if(facing == 5) {
                            posX -= ((byte[]) null)[getFrame()];
                            posY += (((byte[]) null)[getFrame()] / 2);
                        } else
                        if(facing == 6) {
                            posX += ((byte[]) null)[getFrame()];
                            posY -= (((byte[]) null)[getFrame()] / 2);
                        } else
                        if(facing == 7) {
                            posY += (((byte[]) null)[getFrame()] / 2);
                            posY += (((byte[]) null)[getFrame()] / 2);
                        }
                        break;

                    case 1:
                        // Landing is allowed from the first step; the clamp stops posY at boundY,
                        // and reaching it exactly starts the handoff below.
                        posX += stepX;
                        posY += stepY;
                        if(getFacing() == 3) {
                            landed = true;
                            posY = posY < boundY ? posY : (int)boundY;
                        } else
                        if(getFacing() == 2) {
                            landed = true;
                            posY = posY > boundY ? posY : (int)boundY;
                        }
                        break;

                    case 2:
                        posX += stepX;
                        // Height above baseY is stepY*n - 2n², a parabola peaking near n =
                        // stepY/4. Example with stepY 30, baseY 200 and boundY 150: step 10 gives
                        // 100 (posY 100), then 88, 72, 52, and at step 14 height 28 puts posY at
                        // 172, clamped to 150, which ends the flight.
                        final int y = ((stepY * frame2 - ((frame2 * frame2) << 1)));
                        posY = baseY - y;
                        if(frame2 == 10)
                            landed = true;
                        // Until step 10 the clamp is skipped; without that, a sprite starting
                        // below a higher target would be snapped to boundY on its first step.
                        if(landed)
                            posY = posY < boundY ? posY : (int)boundY;
                        break;
                }
                // Handoff needs posY to equal boundY exactly; x is not checked.
                if(landed && boundY == posY) {
                    attachTo(fromSlot, toSlot);
                }
                // The first jump animation plays once, then the second takes over.
                if(animId == jumpFrames[0] && sprite.isLastFrame(animId, frameIndex))
                    setAnimation(jumpFrames[1]);
                break;
        }
    }
}
