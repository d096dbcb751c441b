/*
 * An entity of kind 6 whose animation comes from a three-entry frame table picked by setPhase.
 * configure moves it, asks the overlay LevelScene to resort it when its frame changes, and enters
 * state 2, which plays the table entry for the current frame. onFrameChange resets the entity once
 * its animation reaches the last frame.
 */
package unnamed;

public final class Enemy
  extends Entity
{
  private byte[] frames;
  
  public Enemy()
  {
    kind = 6;
    state = 0;
    frame = 0;
  }
  
  public final void setPhase(byte phase)
  {
    this.phase = phase;
    switch (phase)
    {
    case 0: 
      frames = new byte[] { 0, 1, 2 };
      break;
    case 1: 
      frames = new byte[] { 3, 4, 5 };
      break;
    case 2: 
      frames = new byte[] { 6, 7, 8 };
      break;
    }
  }
  
  public final void setState(int newState)
  {
    if (state == newState) {
      return;
    }
    // frame picks the table entry, capped at 2: frame 5 uses frames[2]. frames is filled only by
    // setPhase with phase 0 to 2, so entering state 2 needs that call first.
    int index = frame > 2 ? 2 : frame;

    switch (newState)
    {
    case 0: 
      // Entering state 0 also marks the phase as -1.
      phase = -1;
      break;
    case 2: 
      setAnimation(frames[index]);
      break;
    }
    
    state = ((byte)newState);
  }
  
  public final void fireBullet() {}
  
  public final void cleanup() {}
  
  public final void configure(int x, int y, int frame, byte facing)
  {
    int frameBefore = getFrame();
    setPose(x, y, frame, facing);
    if (frameBefore != getFrame())
    {
      LevelScene levelScene;
      (levelScene = GameCore.getInstance().getOverlay()).resortEntity(this);
    }
    setState(2);
  }
  
  public final void onFrameChange()
  {
    if (sprite.isLastFrame(animId, frameIndex)) {
      reset();
    }
  }
}
