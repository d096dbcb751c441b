/*
 * Implements Renderer by forwarding each call unchanged to Util, with one eagerly created instance
 * shared through getInstance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stateless singleton that passes sprite drawing and frame-size queries straight to Util.
 */
public final class DefaultRenderer implements Renderer {
   private static DefaultRenderer instance = new DefaultRenderer();
   
   /**
    * Private so the static field holds the only instance.
    */
   private DefaultRenderer(){
      
   }
   
   public static DefaultRenderer getInstance(){
      
	   return instance;
   }
   
   public final void draw(Graphics canvas, Image source, int srcX, int srcY, int w, int h, 
                                                       int transform, int x, int y, int anchor, int clipW, int clipH) {
      
	  Util.drawRotated(canvas, source, srcX, srcY, w, h, transform, x, y, anchor, clipW, clipH);
   }
   
   /**
    * Returns whatever anchor Util derives for the given transform.
    */
   public final int getAnchor(int transform) {
      return Util.getAnchor(transform);
   }
}
