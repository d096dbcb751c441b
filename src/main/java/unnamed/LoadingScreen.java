/*
 * Shows a progress bar whose geometry and color come from the table returned by the global
 * gameLoad, and does one step of its loading work per paint. In mode 0 each paint loads the next
 * entry of GAME_PRELOAD according to its file extension; after the last entry it runs three
 * compiled scripts and detaches. In mode 1, ten paints create a LevelScene overlay, load the level
 * on step loadStep, then push the overlay and set state 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends SceneNode implements Scene {
   private int progress;
   private int levelIndex;
   private int loadStep;
   private int mode;
   private int barX;
   private int barY;
   private int barWidth;
   private int barHeight;
   private int barColor;
   private DataNode preloadAsset;

   public LoadingScreen(int mode, int levelIndex) {
      this.setDrawStart(true);
      this.mode = mode;
      this.levelIndex = levelIndex;
      // The level is loaded on the paint whose progress equals this value, which is two above
      // Util.randomIndex(7).
      this.loadStep = Util.randomIndex(7) + 2;
      GameCore gc = GameCore.getInstance();
      LuaClosure f = (LuaClosure)gc.getLuaState().getGlobals().get("gameLoad");
      DataNode e;
      // If gameLoad returns null, the bar fields stay 0.
      if ((e = (DataNode)gc.getLuaState().call(f, this, null, null)) != null) {
         this.barX = (int)Numbers.asNumber(e.get("x")).longValue();
         this.barY = (int)Numbers.asNumber(e.get("y")).longValue();
         this.barWidth = (int)Numbers.asNumber(e.get("width")).longValue();
         this.barHeight = (int)Numbers.asNumber(e.get("height")).longValue();
         this.barColor = (int)Numbers.asNumber(e.get("color")).longValue();
      }

      if (this.mode == 0) {
         this.preloadAsset = (DataNode)GameCore.getInstance().getLuaState().getGlobals().get("GAME_PRELOAD");
      }

   }

   public final void paint(Graphics g) {
      super.paint(g);
      int assetCount;
      if (this.mode == 0) {
         GameCore gc = GameCore.getInstance();
         // The list is read 1-based, so progress 0 reads entry 1. Names with no matching extension
         // are skipped but still counted.
         String assetName = Numbers.asString(this.preloadAsset.get(this.progress + 1));
         assetCount = this.preloadAsset.size();
         if (assetName.endsWith(".xani")) {
            SpriteSet.load(assetName);
         } else if (assetName.endsWith(".xmod")) {
            BarRenderer.load(assetName);
         } else if (assetName.endsWith(".png")) {
            ResourceCache.getImage(assetName);
         }

         ++this.progress;
         g.setColor(this.barColor);
         g.drawRect(this.barX, this.barY, this.barWidth, this.barHeight);
         // The per-asset width is divided first, so a width of 100 with 7 assets fills 14 per step
         // and ends at 98.
         g.fillRect(this.barX, this.barY, this.barWidth / assetCount * this.progress, this.barHeight);
         if (this.progress == assetCount) {
            Interpreter interp;
            LuaClosure fn = Interpreter.load("GameItem.luac", (interp = gc.getLuaState()).getGlobals());
            interp.call(fn, null, null, null);
            interp.call(Interpreter.load("global.luac", interp.getGlobals()), null, null, null);
            interp.call(Interpreter.load("GameTask.luac", interp.getGlobals()), null, null, null);
            this.detach();
         }
      } else if (this.mode == 1) {
         GameCore gc = GameCore.getInstance();
         int targetWidth;
         // On the paint that detaches, the drawing and the increment below still run.
         if (this.progress >= 10) {
            this.detach();
            gc.pushScene(gc.getOverlay());
            gc.setState(1);
         }

         g.setColor(this.barColor);
         g.drawRect(this.barX, this.barY, this.barWidth, this.barHeight);
         targetWidth = this.barWidth / 10;
         g.fillRect(this.barX, this.barY, targetWidth * this.progress, this.barHeight);
         if (this.progress == 0) {
            gc.setOverlay(new LevelScene());
         } else if (this.progress == this.loadStep) {
            gc.getOverlay().loadLevel(this.levelIndex);
         }

         ++this.progress;
      }
   }

   public final void dispose() {
      this.reset();
   }
}
