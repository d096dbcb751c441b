/*
 * The kind-1 entity, whose animations depend on a damage stage from 0 to 3 that rises as its
 * countdown falls. setState picks an animation from the phase-0 frame tables and reports the old
 * and new states to the overlay's script events. startRetreat raises the damage stage and plays
 * the stage animation (state 13). onFrameChange returns states 6 and 13 to state 2 when their
 * animation ends; in state 7 it moves a linked kind-6 entity along and, at the end, launches
 * kind-5 entities before exploding.
 */
package unnamed;

public final class Hero
  extends Entity
{
  private byte[] startFrames;
  private byte[] endFrames;
  private byte[] midFrames;
  private byte[] lastFrame;
  private byte[] idleFrame;
  private int damageStage;
  private int targetId;
  /**
   * -1 means no target index; onFrameChange then launches nothing.
   */
  private int targetIndex = -1;
  
  public Hero()
  {
    kind = 1;
    state = 0;
  }
  
  public final void setPhase(byte phase)
  {
    this.phase = phase;
    switch (phase)
    {
    case 0: 
      startFrames = new byte[] { 0, 1, 2, 3 };
      endFrames = new byte[] { 4, 5, 6, 7 };
      midFrames = new byte[] { 8, 9, 10 };
      
      lastFrame = new byte[] { 11 };
      idleFrame = new byte[] { 12 };
      // Phase 0 restarts the damage stage at 0.
      damageStage = 0;
      break;
    }
  }
  
  public final void setTargetId(int targetId)
  {
    this.targetId = targetId;
  }
  
  public final void setTargetIndex(int targetIndex)
  {
    this.targetIndex = targetIndex;
  }
  
  public final void setState(int newState)
  {
    if (state == newState) {
      return;
    }
    switch (newState)
    {
    case 1: 
      setAnimation(animId);
      break;
    case 2: 
      setAnimation(startFrames[damageStage]);
      break;
    case 6: 
      setAnimation(endFrames[damageStage]);
      break;
    case 7: 
      setAnimation(lastFrame[0]);
      break;
    case 8: 
      setAnimation(idleFrame[0]);
      break;
    case 9: 
      setAnimation(animId);
      break;
    case 13: 
      // midFrames has only three entries; startRetreat enters state 13 before raising the stage,
      // so this read uses stage 0 to 2.
      setAnimation(midFrames[damageStage]);
      break;
    }
    // Events fire after state is updated: event 3 carries the old state and event 2 the new one,
    // both boxed as Long. Nothing fires when there is no overlay.
    int oldState = state;
    state = ((byte)newState);
    LevelScene overlay;
    if ((overlay = GameCore.getInstance().getOverlay()) != null)
    {
      overlay.fireScriptEvent(3, this, new Long(oldState));
      overlay.fireScriptEvent(2, this, new Long(newState));
    }
  }
  
  public final void startRetreat()
  {
    // While the state-13 stage animation plays, no retreat starts and the stage stays unchanged.
    if (getState() == 13) {
      return;
    }
    super.startRetreat();
    Hero hero = this;
    int percent;
    // switch to the next damage stage each time the countdown drops a quarter
    if ((percent = getCountdown() * 100 / 
      hero.getInitialCountdown()) > 50) {
      // Example: a countdown of 70 out of 100 gives 70, so a hero in stage 0 moves to stage 1; at
      // 40 it needs stage 1 to reach stage 2. Each band moves only from the stage just before it,
      // so a drop straight from 100 to 30 leaves stage 0 unchanged, and 0 percent matches no band.
      if (percent <= 75)
      {
        if (hero.damageStage == 0)
        {
          hero.setState(13);
          hero.damageStage = 1; return;
        } }
    }
    else if (percent > 25)
    {
      if (percent <= 50)
      {
        if (hero.damageStage == 1)
        {
          hero.setState(13);
          hero.damageStage = 2; return;
        } }
    }
    else if ((percent > 0) && 
      (percent <= 25) && 
      (hero.damageStage == 2))
    {
      hero.setState(13);
      hero.damageStage = 3;
    }
  }
  
  public final void cleanup() {
    // finished is set by fireBullet and cleared here.
    finished = false;
  }
  
  public final void fireBullet()
  {
    finished = true;
  }
  
  public final void configure(int x, int y, int frame, byte facing)
  {
    int frameBefore = getFrame();
    setPose(x, y, frame, facing);
    if (frameBefore != getFrame())
    {
      LevelScene levelScene;
      (levelScene = GameCore.getInstance().getOverlay()).resortEntity(this);
    }
    // Unlike an Enemy, the hero starts moving after being posed instead of changing to a fixed
    // state.
    startMoving();
  }
  
  public final void onFrameChange() {
    switch (state)
    {
    case 0: 
      break;
    case 6: 
      if (sprite.isLastFrame(animId, frameIndex))
      {
        setState(2);
        return;
      }
      break;
    case 7: 
      Hero self;
      Entity target;
      // On every frame change in state 7, the kind-6 entity with id targetId is moved to this
      // hero's position, frame and facing.
      if ((self = this).targetId != -1)
      {
        LevelScene levelScene;
        if ((target = (levelScene = 
          GameCore.getInstance().getOverlay()).findEntity(6, 
          self.targetId)) != null) {
          target.configure(self.posX, self.posY, self.frame, 
            self.facing);
        }
      }
      if (sprite.isLastFrame(animId, frameIndex))
      {
        Hero self2 = this;
        LevelScene levelScene2;
        if ((self2.targetIndex != -1) && 
          ((levelScene2 = 
          GameCore.getInstance().getOverlay()) != null)) {
          // The lookup uses the same arguments on each of the six passes. Each entity it finds is
          // posed at the hero and then sent to the hero's x plus Util.randomSigned(113), at the
          // hero's y.
          for (int index = 0; index < 6; index++)
          {
            Entity other;
            if ((other = levelScene2.findEntity(5, 
              self2.targetIndex)) != null)
            {
              other.configure(self2.posX, self2.posY, self2.frame, 
                self2.facing);
              other.onCollide(Util.randomSigned(113) + self2.posX, 
                self2.posY);
            }
          }
        }
        // The hero explodes at the end of the state-7 animation whether or not any entities were
        // found.
        startExploding();
      }
      break;
    case 13: 
      if (sprite.isLastFrame(animId, frameIndex))
      {
        setState(2);
        return;
      }
      break;
    }
  }
}
