/*
 * A scene node that draws one element chosen by an integer type code: 0 a filled rectangle, 1 a
 * cached image, 2 a bar drawn by BarRenderer, 3 an animated SpriteSet cell, 4 outlined text. The
 * constructor turns the content argument into the resource for that type, paint dispatches on the
 * same code, and dispose releases what the constructor loaded before calling reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawElement
  extends SceneNode
  implements Scene
{
  private int x;
  private int y;
  private int width;
  private int height;
  private int type;
  private Object content;
  private int frame;
  private int color;
  private int outlineColor;
  private int frameOffset;
  private int anchor = Graphics.TOP | Graphics.LEFT;
  
  public DrawElement(int x, int y, int width, int height, int type, Object content, int frame, int color, int outlineColor, int anchor)
  {
    this.type = type;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.frame = frame;
    this.anchor = anchor;
    this.color = color;
    this.outlineColor = outlineColor;
    // Types 1 to 3 need content to be a resource name String. Type 0 keeps content as given but
    // draws only with color. Other type values store no content and paint nothing.
    if (type == 0) {
      this.content = content;
    } else if (type == 1) {
      this.content = ResourceCache.getImage((String)content);
    } else if (type == 2) {
      this.content = BarRenderer.load((String)content);
    } else if (type == 3) {
      this.content = SpriteSet.load((String)content);
      // frameOffset starts at the first cell of the animation chosen by frame.
      frameOffset = ((SpriteSet)this.content).firstCell(
        frame, 0);
    } else if (type == 4) {
      this.content = (String)content;
    }
  }
  
  public final void paint(Graphics graphics)
  {
    if (type == 0)
    {
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
      return;
    }
    if (type == 1)
    {
      // The clip is narrowed to the element's box and afterwards set to the full 240 by 320
      // screen, not back to the caller's previous clip.
      graphics.setClip(x, y, width, height);
      graphics.drawImage((Image)content, x, y, anchor);
      graphics.setClip(0, 0, 240, 320);
      return;
    }
    if (type == 2)
    {
      graphics.setClip(x, y, width, height);
      ((BarRenderer)content).draw(
        DefaultRenderer.getInstance(), graphics, x, 
        y, frame, anchor);
      graphics.setClip(0, 0, 240, 320);
      return;
    }
    if (type == 3)
    {
      SpriteSet sprite;
      // Each paint advances one cell, so the animation speed follows the repaint rate.
      frameOffset = (sprite = (SpriteSet)content).nextCell(
        frame, frameOffset);
      sprite.draw(DefaultRenderer.getInstance(), graphics, x, 
        y, frame, frameOffset, 0, false);
      return;
    }
    if (type == 4)
    {
      // Text is drawn in ScreenMetrics.FONT with color as the fill and outlineColor as the
      // outline, placed by anchor.
      graphics.setFont(ScreenMetrics.FONT);
      ScreenMetrics.drawText(graphics, (String)content, x, y, 
        color, outlineColor, anchor);
    }
  }
  

  /**
   * Only types 1 to 3 hold resources. Type 1 images are dropped from the ResourceCache cache
   * instead of being released.
   */
  public final void dispose()
  {
    if (type == 1) {
      ResourceCache.removeCachedValue(content);
    } else if (type == 2) {
      ((BarRenderer)content).release();
    } else if (type == 3) {
      ((SpriteSet)content).release();
    }
    reset();
  }
}
