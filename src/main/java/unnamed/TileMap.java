/*
 * Loads a layered tile map from a named resource stream, caches it by name in ResourceCache, and
 * scrolls its layers together. load reads every layer's tile size, grid size, tileset image name
 * and tile grid, then an optional byte mask. init must follow before any scroll or draw, because
 * it allocates the off-screen image and the per-layer depths those use. setOffset, setPosition and
 * moveBy store the map offset and hand each layer that offset scaled by its depth over the last
 * layer's depth. setTarget turns on tracking, so each update moves the map by the stored step
 * until deactivate.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   private int pixelWidth;
   private int pixelHeight;
   /**
    * Set by setTarget and cleared by deactivate; while true, update moves the map on each call.
    */
   private boolean tracking;
   private int offsetX;
   private int offsetY;
   /**
    * A per-call step, not an absolute position, since update passes it to moveBy.
    */
   private int targetX;
   private int targetY;
   private TileMapLayer[] layers;
   private MaskLayer mask;
   /**
    * Per-layer scroll factors; offsets are scaled by each depth over the last layer's depth.
    */
   private byte[] layerDepths;
   private boolean flipped;
   private Renderer renderer;
   /**
    * Off-screen buffer size in pixels: the screen size rounded up to whole tiles, plus scale extra
    * tiles.
    */
   private int imageWidth;
   private int imageHeight;
   private int tilesAcross;
   private int tilesDown;
   private Image image;
   private Graphics imageGraphics;
   private int scale;
   
   public final void init(int scale, boolean flip, byte[] depths, Renderer renderer) {
	   
      this.flipped = flip;
      this.renderer = renderer;
      this.scale = scale;
      
          
      // Sized from layer 0's tiles: with tile width 16 and scale 2, 32 + (255 / 16) * 16 = 32 +
      // 240 = 272, so tilesAcross is 17.
      this.imageWidth = this.layers[0].tileWidth * scale + (240 + this.layers[0].tileWidth - 1) / this.layers[0].tileWidth * this.layers[0].tileWidth;
      this.imageHeight = this.layers[0].tileHeight * scale + (320 + this.layers[0].tileHeight - 1) / this.layers[0].tileHeight * this.layers[0].tileHeight;
      this.tilesAcross = this.imageWidth / this.layers[0].tileWidth;
      this.tilesDown = this.imageHeight / this.layers[0].tileHeight;
      this.image = Image.createImage(this.imageWidth, this.imageHeight);
      this.imageGraphics = this.image.getGraphics();
      
      TileMap map =  this;   
      // Each depth is set to 1, so every layer receives the same offset.
      map.layerDepths = new byte[map.layers.length];
      
      for (int index = 0; index < map.layers.length; index++) {
    	  
         map.layerDepths[index] = 1;
         // All layers are marked wrapping, and draw skips wrapping layers after the first, so
         // after init only layer 0 is painted.
         map.layers[index].wrapping = true;
      }   
   }
   
   public final void setOffset(int x, int y) {	   

      TileMap map = this;
      map.offsetX = x;
      map.offsetY = y;
      
      for (int index = 0; index < map.layers.length; index++){
    	  
         // Dividing by the last layer's depth requires that depth to be nonzero; init sets it to
         // 1.
         map.layers[index].setViewport(map.offsetX * map.layerDepths[index] / map.layerDepths[map.layers.length - 1], 
        		 map.offsetY * map.layerDepths[index] / map.layerDepths[map.layers.length - 1]);
      }
      
   }
   
   public static TileMap load(String name) {
	   
      TileMap map = null;
      DataInputStream in = null;
      
      try {     
    	 
    	 // A cached map is returned as the same shared object without reading the stream again.
    	 if((map = (TileMap)ResourceCache.lookup(name)) !=  null){
    		 
    		 return map;
    	 }
         in = ResourceCache.getInstance().openStream(name);
         map = new TileMap();
         // Format: a layer count byte, then for each layer four shorts, a name, and mapCols by
         // mapRows tile shorts.
         byte len = in.readByte();
         map.layers = new TileMapLayer[len];
         
         for (int index = 0; index < len; index++) {
            map.layers[index] = new TileMapLayer();
            
            // Read order is tile height, tile width, mapCols, mapRows.
            map.layers[index].tileHeight = in.readShort();
            map.layers[index].tileWidth = in.readShort();
            map.layers[index].mapCols = in.readShort();
            map.layers[index].mapRows = in.readShort();
            // Overwritten by each layer, so the last layer's size wins unless a mask follows.
            map.pixelWidth = map.layers[index].tileWidth * map.layers[index].mapRows;
            map.pixelHeight = map.layers[index].tileHeight * map.layers[index].mapCols;
            // Name length is one unsigned byte, so tileset names hold at most 255 bytes, decoded
            // with the platform default charset.
            byte[] data = new byte[in.readUnsignedByte()];
            in.read(data, 0, data.length);
            String key = new String(data, 0, data.length);
            map.layers[index].tileset = ResourceCache.getImage(key);
            // The grid is indexed [col][row], with mapCols as the outer size.
            map.layers[index].tileGrid = new short[map.layers[index].mapCols][map.layers[index].mapRows];
            
            for (int col = 0; col < map.layers[index].mapCols; col++) {
               for (int row = 0; row < map.layers[index].mapRows; row++) {
                  map.layers[index].tileGrid[col][row] = in.readShort();
               }
            }
            
            // Back-reference to this map, whose package-private getters expose the shared buffer,
            // renderer and scale.
            map.layers[index].mapView = map;
         }
         
         // A boolean flag tells whether a byte mask grid follows; if one does, its dimensions set
         // the map's pixel size.
         if (in.readBoolean()) {
            map.mask = new MaskLayer();
            map.mask.tileHeight = in.readShort();
            map.mask.tileWidth = in.readShort();
            map.mask.mapCols = in.readShort();
            map.mask.mapRows = in.readShort();
            map.pixelWidth = map.mask.mapRows * map.mask.tileWidth;
            map.pixelHeight = map.mask.mapCols * map.mask.tileHeight;
            map.mask.tileGrid = new byte[map.mask.mapCols][map.mask.mapRows];
            
            for (int col = 0; col < map.mask.mapCols; col++) {
            	for (int row = 0; row < map.mask.mapRows; row++){
            	    map.mask.tileGrid[col][row] = in.readByte();
            	}
            }
         }
         // Cached only after a complete read, so a failed load is tried afresh next time.
         ResourceCache.cacheValue(name, map);
      } catch (Exception e) {
         e.printStackTrace();
         map = null;
      } finally {
         try {
            if (in != null) {
               in.close();
            }
         } catch (Exception e) {
         }    
      }
      return map;
   }
   
   public final void draw(Graphics graphics) {
      // Layer 0 is always painted; the others only when not wrapping.
      this.layers[0].paint(graphics);
      
      for (int index = 1; index < this.layers.length; index++) {
  
         if (!this.layers[index].wrapping) {
        	 
            this.layers[index].paint(graphics);
         }
      }
   }
   
   public final void update() {
      if (this.tracking) {
         // Applies targetX and targetY as a step on each call, so the map keeps drifting until
         // deactivate.
         this.moveBy(this.targetX, this.targetY);
      }
   }
   
   public final void setTarget(int x, int y) {
      this.tracking = true;
      this.targetX = x;
      this.targetY = y;
   }
   
   public final void deactivate(boolean idle) {
      this.tracking = false;
   }
   
   /**
    * Relative move: for example, offset (10, 5) moved by (2, -1) becomes (12, 4).
    */
   public final void moveBy(int x, int y) {
      this.setPosition(this.offsetX + x, this.offsetY + y);
   }
   
   /**
    * Unlike setOffset, passes each scaled offset to the layers' scrollTo rather than setViewport.
    */
   public final void setPosition(int x, int y) {
      TileMap map = this;
      map.offsetX = x;
      map.offsetY = y;
      
      for (int index = 0; index < map.layers.length; index++) {
        
         map.layers[index].scrollTo(map.offsetX * map.layerDepths[index] / map.layerDepths[map.layers.length - 1], 
        		 map.offsetY * map.layerDepths[index] / map.layerDepths[map.layers.length - 1]);
      }
   }
   
   /**
    * Size from the last layer read, or from the mask when one is present.
    */
   public final int getPixelHeight() {
      return this.pixelHeight;
   }
   
   public final int getPixelWidth() {
      return this.pixelWidth;
   }
   
   public final boolean isFlipped() {
      return this.flipped;
   }
   
   final Renderer getRenderer() {
      return this.renderer;
   }
   
   public final int getTargetX() {
      return this.targetX;
   }
   
   final int getImageHeight() {
      return this.imageHeight;
   }
   
   final int getImageWidth() {
      return this.imageWidth;
   }
   
   final int getTilesDown() {
      return this.tilesDown;
   }
   
   final int getTilesAcross() {
      return this.tilesAcross;
   }
   
   final int getScale() {
      return this.scale;
   }
   
   final Graphics getGraphics() {
      return this.imageGraphics;
   }
   
   final Image getImage() {
      return this.image;
   }
   
   /**
    * Removes the map and each tileset image from ResourceCache and nulls the grids, buffer and
    * depths, so drawing or scrolling afterwards would find them gone.
    */
   public final void dispose() {
      ResourceCache.removeCachedValue(this);
      
      if (this.layers != null) {      
    	 
         for (int index = 0; index < this.layers.length; index++) {
        	 
            TileMapLayer layer = this.layers[index];
            
            if(layer.tileGrid != null) {      
            	
               for (int col = 0; col < layer.mapCols; col++) {            	   
            	   
                  layer.tileGrid[col] = null;
               }
               layer.tileGrid = null;
            }
            
            if(layer.tileset != null) {              
            	
               ResourceCache.removeCachedValue(layer.tileset);
               layer.tileset = null;
            }           
            this.layers[index] = null;
         }         
      }
      
      
      if(this.mask != null) {     
    	 
    	 MaskLayer maskLayer;
      	
         if((maskLayer = this.mask).tileGrid != null) {
        	 
            for (int col = 0; col < maskLayer.mapCols; col++) {            	  
            	
               maskLayer.tileGrid[col] = null;
            }
            maskLayer.tileGrid = null;
         }
         this.mask = null;
      }
  
      this.image = null;
      this.imageGraphics = null;
      this.layerDepths = null;
   }
}
