package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stateless singleton that passes sprite drawing and frame-size queries straight to Util.
 */
public final class DefaultRenderer implements Renderer {
   private static DefaultRenderer instance = new DefaultRenderer();
   
   private DefaultRenderer(){
      
   }
   
   public static DefaultRenderer getInstance(){
      
	   return instance;
   }
   
   public final void draw(Graphics canvas, Image source, int destX, int destY, int srcX, int srcY, 
                                                       int width, int height, int transform, int blend, int tileWidth, int tileHeight) {
      
	  Util.drawRotated(canvas, source, destX, destY, srcX, srcY, width, height, transform, blend, tileWidth, tileHeight);
   }
   
   public final int getFrameWidth(int index) {
      return Util.getTileSize(index);
   }
}
