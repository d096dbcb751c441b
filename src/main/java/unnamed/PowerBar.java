/*
 * A scene node for two small dialogs chosen by kind: kind 0 offers a play-or-close choice and kind
 * 1 is a five-step volume control. load calls the Lua global gameSound with this node and the
 * kind, then reads position, size, colours and the UI resource from the returned table. onPointer
 * changes the game volume in steps of 20 through the game's SoundPlayer, and paint draws the level
 * in one of three styles chosen by UIType. dispose releases the bar or sprite resource that load
 * created.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PowerBar
  extends SceneNode
  implements Scene
{
  private int kind;
  private SoundPlayer soundPlayer;
  private int trackIndex;
  private int x;
  private int y;
  private int width;
  private int height;
  private int increase;
  private int color;
  private int fillColor;
  private int uiType;
  private Object ui;
  private int frame;
  
  public PowerBar(int kind)
  {
    setDrawStart(true);
    this.kind = kind;
    if (kind == 1)
    {
      GameCore game;
      soundPlayer = (game = GameCore.getInstance()).getSoundPlayer();
      // When no track is current, track 1 is used only if the game state is 1; otherwise trackIndex
      // stays 0.
      if (soundPlayer.getCurrentIndex() == -1)
      {
        if (game.getState() == 1) {
          trackIndex = 1;
        }
      } else
        trackIndex = soundPlayer.getCurrentIndex();
    }
  }
  
  public final void load()
  {
    GameCore game;
    // If the Lua call returns null, every layout field keeps its default of 0.
    LuaClosure callee = (LuaClosure)(game = GameCore.getInstance()).getLuaState().getGlobals().get("gameSound");
    
    DataNode dataNode;
    if ((dataNode = (DataNode)game.getLuaState().call(callee, this, new Long(kind), null)) != null)
    {
      x = ((int)Numbers.asNumber(dataNode.get("x")).longValue());
      y = ((int)Numbers.asNumber(dataNode.get("y")).longValue());
      uiType = ((int)Numbers.asNumber(dataNode.get("UIType")).longValue());
      ui = dataNode.get("UI");
      width = ((int)Numbers.asNumber(dataNode.get("width"))
        .longValue());
      height = ((int)Numbers.asNumber(dataNode.get("height"))
        .longValue());
      increase = ((int)Numbers.asNumber(dataNode.get("increase"))
        .longValue());
      color = ((int)Numbers.asNumber(dataNode.get("color"))
        .longValue());
      fillColor = ((int)Numbers.asNumber(dataNode.get("fillColor"))
        .longValue());
      // UI arrives as a resource name. Type 1 replaces it with a BarRenderer and type 2 with a
      // SpriteSet, and type 2 then runs refresh to pick the first cell for the current volume.
      switch (uiType)
      {
      case 0: 
        break;
      case 1: 
        ui = BarRenderer.load((String)ui);
        break;
      case 2: 
        ui = SpriteSet.load((String)ui);
        refresh();
      }
    }
  }
  
  public final void onPointer(int code, int type)
  {
    // Events whose type is 1 do nothing; only other event types act.
    if (type == 1) {
      return;
    }
    GameCore game;
    game = GameCore.getInstance();
    if (kind == 0)
    {
      // Code 0 plays the current track and then closes the dialog; code 1 only closes it.
      if (code == 0)
      {
        game.getSoundPlayer().playCurrent();
        detach(); return;
      }
      if (code == 1) {
        detach();
      }
    }
    else if (kind == 1) {
      // Codes 0, 1, 2 and 53 close the volume dialog without changing anything.
      switch (code)
      {
      case 0: 
      case 1: 
      case 2: 
      case 53: 
        detach();
        return;
      
      case 3: 
      case 52: 
      {
        int volume;
        int next;
        // Lowering takes 20 off: 40 becomes 20. A result of 0 or less stops the track and stores
        // -1, which refresh and paint treat as 0.
        if ((next = 
          (volume = game.getVolume()) - 20) <= 0)
        {
          soundPlayer.stopCurrent(trackIndex);
          next = -1;
        }
        else
        {
          soundPlayer.setVolume(soundPlayer.getCurrentIndex(), next);
        }
        game.setVolume(next);
        refresh();
        return;
      }
      
      case 4: 
      case 54: 
      {
        int next;
        // Raising adds 20 and caps at 100: 90 becomes 100, and from -1 it becomes 19.
        if ((next = game.getVolume() + 20) > 100) {
          next = 100;
        }
        // If nothing is playing, the player for trackIndex is created and started before its
        // volume is set.
        if (soundPlayer.getCurrentIndex() == -1)
        {
          soundPlayer.createPlayer(trackIndex);
          soundPlayer.play(trackIndex, -1);
        }
        soundPlayer.setVolume(trackIndex, next);
        game.setVolume(next);
        refresh();
      }
      }
    }
  }
  
  private void refresh()
  {
    int volume;
    // Volume becomes a step count from 0 to 5 by dividing by 20 and adding one when the remainder
    // is 5 or more: 45 gives 2 remainder 5, so 3 steps; 19 gives 0 remainder 19, so 1 step.
    int clamped = (volume = GameCore.getInstance().getVolume()) < 0 ? 0 : volume;
    int remainder = clamped % 20;
    int filled = clamped / 20;
    if (remainder >= 5) {
      filled++;
    }
    if ((uiType == 2) && (ui != null)) {
      // For sprite style, the cell restarts at the first cell of the animation for that step
      // count.
      frame = ((SpriteSet)ui).firstCell(filled, 
        0);
    }
  }
  
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
    if (kind == 1)
    {
      int volume;
      // The same step count as in refresh, recomputed on every paint from the current game volume.
      int clamped = (volume = GameCore.getInstance().getVolume()) < 0 ? 0 : volume;
      int remainder = clamped % 20;
      int filled = clamped / 20;
      if (remainder >= 5) {
        filled++;
      }
      int drawX = x;
      int drawY = y;
      switch (uiType)
      {
      default: 
        break;
      case 0: 
        // Style 0 draws five bars left to right, each width apart with a one-pixel gap. Each bar
        // starts increase higher and is increase taller, so their bottoms line up: with height 10
        // and increase 4 the bars are 14, 18, 22, 26 and 30 tall, and the first filled steps use
        // fillColor.
        for (int i = 1; i <= 5; i++)
        {
          if (i <= filled) {
            graphics.setColor(fillColor);
          } else
            graphics.setColor(color);
          graphics.fillRect(drawX, drawY, width - 1, height + i * increase);
          
          drawX += width;
          drawY -= increase;
        }
        break;
      // Bar style passes the step count as the frame and centres it on x, y.
      case 1: 
        ((BarRenderer)ui).draw(DefaultRenderer.getInstance(), 
          graphics, x, 
          y, filled, Graphics.HCENTER | Graphics.VCENTER);
        break;
      case 2: 
        // The cell advances on every paint, so the soundPlayer animates even when the level does not
        // change.
        frame = ((SpriteSet)ui).nextCell(
          filled, 
          frame);
        ((SpriteSet)ui).draw(DefaultRenderer.getInstance(), 
          graphics, x, 
          y, filled, 
          frame, 0, false);
      }
    }
  }
  

  /**
   * Releases the same resource type that load created for UIType 1 or 2.
   */
  public final void dispose()
  {
    if (uiType == 1) {
      ((BarRenderer)ui).release();
    } else if (uiType == 2) {
      ((SpriteSet)ui).release();
    }
    reset();
  }
}
