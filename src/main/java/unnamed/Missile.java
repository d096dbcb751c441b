/*
 * Projectile entity with two active states: state 12 plays an attack animation in place and runs
 * hit tests, and state 11 flies a parabolic arc toward a target point. setPhase chooses image ids
 * and damage, configure places the missile and enters state 12, and onCollide sets up the arc and
 * enters state 11. onFrameChange advances whichever state is active and resets the missile when
 * the arc lands or the attack animation ends. hitMode decides whether damage goes to the player,
 * to overlay entities or nowhere, and type 0 entities that are hit are handed a shifted point
 * through onCollide.
 */
package unnamed;

import java.util.Vector;

/**
 * Projectile with arc flight and hit detection.
 */
public final class Missile extends Entity {

	// 不同状态使用的帧索引数组
	private byte[] phase2ImgIds; //攻击与抛物线飞行状态使用的图片索引
	private byte[] phase3ImgIds; //状态7使用的图片索引

	/**
	 * Only phases 1 to 5 and 9 assign it; phases 0, 6, 7 and 8 keep whatever value was there
	 * before.
	 */
	private short delay; //命中目标时造成的伤害值
	
	// 抛物线轨迹
	private byte step;  //每帧的横向位移
	private byte height; //抛物线高度系数
	private int baseY; //抛物线原点Y
	private int tick; //当前运动帧数（计时）
	private boolean goDown; //是否开始下落阶段
	private int maxY; //记录的最大Y偏移量
	private byte hitMode; //命中检测模式（0:不检测,2:检测玩家,其他:检测实体列表）

	public Missile() {
		kind = 5; 
		state = 0; 
		frame = 8;
	}

	/**
	 * Phases 0 to 9 are handled; with any other value the switch has no match and every array
	 * keeps its previous contents.
	 */
	public final void setPhase(byte phase) { 
		this.phase = phase;
      switch (this.phase) {
        case 0:
       	phase2ImgIds = new byte[] {0};
       	phase3ImgIds = new byte[] {3};
       	break; 
        case 1: 
       	phase2ImgIds = new byte[] {4};
       	
       	delay = 1; 
       	break; 
        case 2: 
       	delay = 5; //影响伤害值

       	phase2ImgIds = new byte[] {0};
       	break; 
        case 3: 
       	delay = 20; 
       	this.phase2ImgIds = new byte[] {1};
       	break; 
        case 4: 
       	delay = 40; 
       	phase2ImgIds = new byte[] {2}; 
       	break; 
        case 5: 
       	delay = 10; 
       	phase2ImgIds = new byte[] {3}; 
       	
       	break; 
        
        case 6:
       	phase2ImgIds = new byte[] {5,6,7};
       	
       	break; 
        case 7:
       	phase2ImgIds = new byte[] {8,9,10};
       	break; 
        case 8:
       	phase2ImgIds = new byte[] {11,12,13};
       	break;
        case 9:
       	delay = 5; 
       	phase2ImgIds = new byte[] {14}; //固定就是第14帧
       	break;
       	
         
      } 
   } 
	
	public final void setState(int state) {
		
		if(this.state == state) { 
			return; 
      }
		// Frames above 4 fall back to index 0 for the state 7 lookup below.
		int idx = frame > 4 ? 0 : frame; 
		int id;
		

		switch (state) {
		case 0:

			hitMode = 0;
			phase = (byte) -1;
			break;
		case 11: //抛物线飞行
			// Phase 6 picks one of its three images at random; other phases use the frame clamped
			// to 2, so frame 1 gives index 1 and any frame of 3 or more gives 2.
			id = phase == 6 ? Util.randomIndex(3) : frame > 2 ? 2 : frame; 
			setAnimation(phase2ImgIds[id]);
			break;
		case 8: 
			// 该状态没有帧数组，沿用当前动画
			setAnimation(animId);
			break; 
		case 1: 
			// 该状态没有帧数组，沿用当前动画
			setAnimation(animId);
			break; 
		case 12: 
			//攻击
			setAnimation(phase2ImgIds[0]);
			break; 
		case 7: 
			setAnimation(phase3ImgIds[idx]);
			break;
		}
		
		// Stored after the switch so the early return above sees the new state on the next call
		// and does not restart its animation.
		this.state =(byte) state;

	}
	@Override
	public final void fireBullet() {
	}
	
	@Override
	public final void cleanup() {
	}
	
	public final void setHitMode(byte hitMode) { 
		this.hitMode = hitMode; 
   } 

    /** Places the projectile and starts its attack state. */
	public final void configure(int x, int y, int frame, byte facing) {
		

		// Comparing the frame before and after setPose tells whether the overlay must re-sort this
		// entity; an unchanged frame skips the re-sort.
		int frameBefore = getFrame();
		
		super.setPose(x, y, frame, facing);
		
		if(frameBefore != getFrame()) {
		   LevelScene overlay = GameCore.getInstance().getOverlay();
			overlay.resortEntity(this);
		}
		// setState ignores a repeat of the current state, so configuring a missile already in
		// state 12 keeps its running animation.
		setState(12); //开始攻击状态
	} 

    /** Starts an arc flight toward the supplied destination. */
	public final void onCollide(int bX, int bY) {
      boundX = (short)bX; 
      boundY = (short)bY;
      
      baseY = bY;
      setFacing((byte) 2); 
      tick = 0;
      height = (byte)(Util.randomIndex(10) + 15);
      // The horizontal distance is spread over 12 frames with integer division, e.g. a target 120
      // pixels to the right gives step 10.
      step = (byte)((boundX - posX) / 12);
      setState(11);
   } 
   
    /** Advances the projectile for its current state. */
	public final void onFrameChange() {
		
		switch (this.state) {
		case 11:
			
         //抛物线模拟
			tick++;
			
			posX += this.step;
	      // Arc offset height*tick - tick*tick: with height 20, tick 1 gives 19, tick 10 gives the
	      // peak 100 and tick 20 gives 0, bringing posY back to baseY, which equals boundY.
	      final int y = height * tick - tick * tick;
	      
	      posY = baseY - y;
	      if (y >= maxY) {
	      	maxY = y; 
	         posY = posY == boundY ? posY + 1 : posY;
	      } else {
	      	goDown = true;
	      }
	      
	      if (goDown) {
	      	// Once descending, Y is clamped to boundY, so the landing test below ends the flight
	      	// on the first frame the arc reaches the target height.
	      	posY = posY >= boundY ? boundY : posY;
	      }
	      
	      //到达目标高度后重置
	      if(this.posY >= this.boundY) {
	      	this.reset();
	      }
			break;
			
		case 12:
			
			int i;
			Entity entity;
			
			LevelScene overlay = GameCore.getInstance().getOverlay();
			Entity player = GameCore.getInstance().getPlayer();
			
			// hitMode 0 skips hit tests, 2 tests only the player, and any other value tests every
			// entity.
			if (this.hitMode != 0) {
				
		         // The player is hit at most once: hitMode drops to 0 after a hit, while a miss
		         // leaves it set so the test repeats on the next frame.
		         if (this.hitMode == 2) {
		        	 if(Util.intersects(player.getAttackBox(), this.getBoundingBox())) {
		        		 this.applyDamage(player, delay);
		        		 this.hitMode = 0;
		        	 }
		        	 
		        	 
		         } else {
		        	 //检测与所有实体的碰撞
		             Vector entities = overlay.getEntities();
		             if (entities != null) {
		                 // Walks the list from its end; unlike the player test, this pass runs for
		                 // one frame only, since hitMode is cleared after the loop whenever the
		                 // list exists.
		                 for(i = entities.size() - 1; i >= 0; --i) {
		                    entity = (Entity) entities.elementAt(i);
		                    
		                    if(Weapon.isValidTarget(entity) && Util.intersects(entity.getAttackBox(), this.getBoundingBox())) {
		                    	
		                    	if(Weapon.isPathClear(entity, getBoundingBox())) {
		                    		this.applyDamage(entity, delay);
		                    		
			                       if (entity.getType() == 0 && entity.getCountdown() <= 0) {
			                    	   // Knock-back distance is 80 plus a random offset, and the
			                    	   // entity faces the way it is pushed: a target left of the
			                    	   // missile gets facing 0 and a negative shift.
			                    	   int direction = 80 + Util.randomIndex(80);
			                    	   if (entity.getX() < this.getX()) {
			                    		   entity.setFacing((byte) 0);
			                    		   direction = -direction;
			                    		   
			                    	   } else {
			                    		   entity.setFacing((byte) 1);
			                    	   }
			                    	   
			                    	   entity.onCollide(entity.getX() + direction, entity.getY());
			                       }
		                    	}
		                    	
		                    }
		                 }

		        this.hitMode = 0;
		             }
		         }
		      }
			
			
			
			// 帧播放完毕后，重置对象
			if(this.sprite.isLastFrame(animId, frameIndex)) {
				this.reset();
			}
			
			break;
		}
	} 

   
}
