/*
 * Builds and paints the end-of-mission debrief. The constructor adds the background and stops the
 * current sound track. buildResults must run before the first paint, because paint and dispose use
 * the sprite set it loads. buildResults refreshes the player's rank, derives each statistic as a
 * current value minus a stored field on the player, writes the lines into a ScreenMetrics text
 * panel and empties the player's effect list. paint draws a framed border, a title coloured by
 * outcome and a blinking prompt. Key 2 or 53 saves the game, shows the pause screen and detaches
 * this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen mission debrief shown when a mission ends in success or failure.
 *
 * <p>Displays the player's statistics as deltas from the values saved on
 * {@link Hero2} when the mission began: enemies killed, aircraft shot down,
 * armour destroyed, buildings destroyed, merit gained and spent, rank
 * promotion and the items and medals obtained.
 */
public final class MissionResultScreen extends SceneNode implements Scene {
   
   /**
    * Gap in pixels left after each corner before the first edge tile, applied at both ends of
    * every side.
    */
   private static int margin = 23;
   /**
    * Step in pixels between consecutive edge tiles; paint rounds the tile count up, so the last
    * tile may reach past the far margin.
    */
   private static int tileSize = 8;
   /**
    * The four border fields are the frame's corner positions on the 240 by 320 screen; the text
    * panel, title and prompt are placed from them too.
    */
   private static int borderLeft = 2;
   private static int borderRight = 238;
   private static int borderTop = 2;
   private static int borderBottom = 318;
   /**
    * Order is top-left, top-right, bottom-left, bottom-right, matching the corner draws in paint.
    */
   private int[] cornerFrames = new int[]{0x04, 0x05, 0x06, 0x07}; // menu边框角AnimationFrame组
   /**
    * Order is top, bottom, left, right, matching the edge loops in paint.
    */
   private int[] edgeFrames = new int[]{0x08, 0x09, 0x0A, 0x0B}; // menu边框边缘AnimationFrame组
   
   /**
    * First cell of cornerFrames[0], reused for all four corners; edgeFrame below is likewise
    * reused for every edge.
    */
   private int cornerFrame;
   private int edgeFrame;
   private SpriteSet sprite;
   
   private ScreenMetrics textPanel;
   private Hero2 stage;   
   
	private boolean success;
	private int meritGained;
	private int meritSpent;
	private int rankGained;
	private int enemyKills;
	private int aircraftShot;
	private int armorDestroyed;
	private int buildingsDestroyed;	
	
   /**
    * Only the background is added here; the statistics panel is added later by buildResults.
    */
   public MissionResultScreen(boolean success){
      this.success = success;
      this.setDrawStart(true);
      //背景
      addChild(new DrawElement(0, 0, 240, 320, 1, "BackGround.png", 0, 0, 0, 0));
      
      GameCore game = GameCore.getInstance();
      
      SoundPlayer sound = game.getSoundPlayer();
      // Stops whatever track the sound player reports as current.
      sound.stopCurrent(sound.getCurrentIndex());
   }
   
   public final void buildResults() {
	   
      this.sprite = SpriteSet.load("Menu.xani");
      this.cornerFrame = this.sprite.firstCell(this.cornerFrames[0], 0);
      this.edgeFrame = this.sprite.firstCell(this.edgeFrames[0], 0);
      this.stage = GameCore.getInstance().getPlayer();
	  // Runs before rankGained is computed, so the promotion check compares the refreshed rank
	  // level with savedRank.
	  this.stage.updateRank();
	  
      // Sum of experience and score gains since the saved values. For example, experience 150 and
      // score 40 against saved 100 and 30 give 60; meritSpent below takes only the score part, 10.
      this.meritGained = this.stage.getExperience() + this.stage.getScore() - this.stage.savedExperience - this.stage.savedScore;
      this.meritSpent = this.stage.getScore() - this.stage.savedScore;
      
      // Each count subtracts its paired baseline field on the player from sumItemCount, so a total
      // of 12 with attackBonus 5 shows 7.
      this.enemyKills = this.stage.sumItemCount(0, -1) - this.stage.attackBonus;
      this.aircraftShot = this.stage.sumItemCount(4, -1) - this.stage.defenseBonus;
      this.armorDestroyed = this.stage.sumItemCount(3, -1) - this.stage.speedBonus;
      this.buildingsDestroyed = this.stage.sumItemCount(1, -1) - this.stage.healthBonus;
      this.rankGained = this.stage.getRankLevel() - this.stage.savedRank;
      
      StringBuffer buffer1 = new StringBuffer();
      StringBuffer buffer2 = null;
      
	  buffer1.append("殺死敵人： ");
      buffer1.append(this.enemyKills);
      buffer1.append("  個");
      buffer1.append("\n擊落飛機： ");
      buffer1.append(this.aircraftShot);
      buffer1.append("  架");
      buffer1.append("\n摧毀裝甲： ");
      buffer1.append(this.armorDestroyed);
      buffer1.append("  個");
      buffer1.append("\n破壞建築： ");
      buffer1.append(this.buildingsDestroyed);
      buffer1.append("  個");      
      
      buffer1.append("\n獲得軍功： ");
      buffer1.append(this.meritGained);
      buffer1.append("  點");
      buffer1.append("\n軍功消耗： ");
      buffer1.append(this.meritSpent);
      buffer1.append("  點");
      
      // Any nonzero difference, even a negative one, adds the rank line showing the current title.
      if(this.rankGained != 0){
         buffer1.append("\n軍銜提升： ");
         buffer1.append(this.stage.getRankTitle());        
      }
      
      if(this.stage.getEffects().size() > 0) {
         buffer1.append("\n獲得物品： ");
         for(int index = 0;index < this.stage.getEffects().size();index++){
            Item item;
            // types below 70 are items, the rest are medals
            if((item = (Item)this.stage.getEffects().elementAt(index)).getType() < 70){
               buffer1.append("\n        ");
               buffer1.append(item.getName());
            } else {
               // Created on the first medal only, so its header appears once and only when a medal
               // exists; it is appended after the loop so medals follow all items.
               if(buffer2 == null){
            	   buffer2 = new StringBuffer();
            	   buffer2.append("\n\u7372\u5f97\u52db\u7ae0\uff1a ");
               }
               buffer2.append("\n        ");
               buffer2.append(item.getName());
            }
         }
         // Clearing the list keeps these entries from being reported again on a later debrief.
         this.stage.getEffects().removeAllElements();
      }
      
      if(buffer2 != null){
         buffer1.append(buffer2.toString());
      }
      
      (this.textPanel = new ScreenMetrics()).layout(buffer1.toString(), borderLeft + 12, borderTop + ScreenMetrics.PADDING, 
    		  borderRight - borderLeft - 26, borderBottom - borderTop - (ScreenMetrics.PADDING << 1), ScreenMetrics.FONT, false);     
      
      this.textPanel.setStyle((byte)4, 12632256, 12632256, 1);
      this.textPanel.setItems(0, new Long(0L), 4, 0, new Long(12632256L), 4);
      
      this.addChild(this.textPanel);      
   }
   
   public final void onPointer(int key, int type) {
	      
	   // 53 is the MIDP key code of the 5 key named in the prompt. The panel still receives the
	   // key after the screen detaches.
	   if(key == 2 || key == 53) {
		         GameCore.getInstance().saveGame();
		         GameCore.getInstance().showPause();
		         this.detach();
	   }
	   // Null until buildResults has run.
	   if(this.textPanel != null){
	         this.textPanel.onPointer(key, type);
	   }
   }
   
   public final void paint(Graphics graphics) {
	   
	   // Parent painting runs first, so the border, title and prompt below are drawn over it.
	   super.paint(graphics);
	   Graphics canvas = graphics;
	   MissionResultScreen self = this;
	   
	   // 在四个角绘制corner AnimationFrame
	   self.sprite.draw(DefaultRenderer.getInstance(), canvas, borderLeft, borderTop, self.cornerFrames[0], self.cornerFrame, 0, false);
	   self.sprite.draw(DefaultRenderer.getInstance(), canvas, borderRight, borderTop, self.cornerFrames[1], self.cornerFrame, 0, false);
	   self.sprite.draw(DefaultRenderer.getInstance(), canvas, borderLeft, borderBottom, self.cornerFrames[2], self.cornerFrame, 0, false);
	   self.sprite.draw(DefaultRenderer.getInstance(), canvas, borderRight, borderBottom, self.cornerFrames[3], self.cornerFrame, 0, false);
	   
	   // Tile counts are rounded up: the top and bottom span 236 - 46 = 190 pixels, 190 % 8 = 6,
	   // so 24 tiles cover 192 pixels.
	   int totalWidth;
	   int tileCount;
	   // 上下边缘的邊框, 每段edge間隔tileSize個pixel
		  if (((totalWidth = borderRight - borderLeft - (margin << 1)) % tileSize) == 0) {
			tileCount = (totalWidth / tileSize);
		  } else {
			tileCount = (totalWidth / tileSize + 1);
		  }

		  for (int index = 0; index < tileCount; index++) {

			// 上層edge
			self.sprite.draw(DefaultRenderer.getInstance(), canvas, borderLeft + margin + index
					* tileSize, borderTop, self.edgeFrames[0], self.edgeFrame, 0, false);
			// 下層edge
			self.sprite.draw(DefaultRenderer.getInstance(), canvas, borderLeft + margin + index
					* tileSize, borderBottom, self.edgeFrames[1], self.edgeFrame, 0, false);
		  }
		  
		// 左右边缘的邊框, 每段edge間隔tileSize個pixel

			   if (((totalWidth = borderBottom - borderTop - (margin << 1)) % tileSize) == 0) {
			   
			   // Same rounding vertically: 316 - 46 = 270, 270 % 8 = 6, so 34 tiles.
			   tileCount = (totalWidth / tileSize);
		   		} else {
			   
			   tileCount = (totalWidth / tileSize + 1);
		   		}

			   for (int index = 0; index < tileCount; index++) {
				   // left側edge
				   self.sprite.draw(DefaultRenderer.getInstance(), canvas, borderLeft, borderTop + margin
						   + index * tileSize, self.edgeFrames[2], self.edgeFrame, 0, false);
				   // right側edge
				   self.sprite.draw(DefaultRenderer.getInstance(), canvas, borderRight, borderTop + margin
						   + index * tileSize, self.edgeFrames[3], self.edgeFrame, 0, false);
			   }
	   
       canvas.setFont(ScreenMetrics.FONT);           
       canvas.setColor(12632256);
       
       String msg = "任  務  完  成";
       if(!self.success) msg = "任  務  失  敗";
       
       // X works out to 119 + 1 = 120, the middle of the frame; the title colours are chosen by
       // success.
       ScreenMetrics.drawText(canvas, msg, borderRight / 2 + (borderLeft / 2), borderTop + ScreenMetrics.LINE_HEIGHT + 8, 
   			success ? 0x33FF33 : 0xFFCC33, 0x660000, Graphics.HCENTER | Graphics.BASELINE);
       
       // Hides the prompt on the one frame in five whose count leaves remainder 1, so it blinks.
       if(GameCore.getFrameCount() % 5 != 1) {
      	 
            ScreenMetrics.drawText(canvas, "請按5鍵繼續", borderRight / 2 + (borderLeft / 2), borderBottom - ScreenMetrics.LINE_HEIGHT + 8, 
    			 0xCCFFFF, 0x000066, Graphics.HCENTER | Graphics.BASELINE);
       }	   
   }
   
   /**
    * Releases the sprite set loaded in buildResults, so paint must not run afterwards.
    */
   public final void dispose() {
      this.sprite.release();
      this.sprite = null;
      this.textPanel = null;
      this.stage = null;
      this.reset();
   }
}
