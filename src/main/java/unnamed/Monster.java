/*
 * Enemy entity driven by phase and state. setPhase picks the animation id arrays and speed tables,
 * setState maps a state to an image chosen by the clamped frame and reports the old and new state
 * to the overlay as script events, and onFrameChange advances the current state every frame.
 * Movement comes in three kinds sharing moveKind, stepX, stepY and tick: walking by facing,
 * straight steps toward a bound set by moveTo, and a parabolic fall set by onCollide. fireBullet
 * and fire work as a pair: fireBullet picks the shot and image and sets the finished flag, and
 * fire launches the shot through an overlay entity when the frame counter matches. Phase 14 has
 * its own loop that cycles shot patterns by remaining health.
 */
package unnamed;

/**
 * Enemy entity with phase-driven animations and behaviors.
 */
public final class Monster extends Entity {
    private byte[] walkFrames; //走路动画帧
    private byte[] deathFrames; //死亡动画帧
    private byte[] hitFrames; //受击动画帧
    private byte[] finishFrames; //状态4开火时的动画帧
    private byte[] idleFrames; //待机动画帧
    private byte[] attackFrames; //攻击动画帧
    private byte[] castFrames; //状态6的动画帧
    private byte[] jumpFrames; //跳跃动画帧
    private byte[] runFrames; //跑步动画帧
    private byte[] guardFrames; //防御动画帧
    private byte[] bonusFrames; //状态4的动画帧
    private byte[] stunFrames; //眩晕动画帧
    private byte[] fallFrames; //落地动画帧

    /**
     * Indexed by getFrame(); most phases hold five entries and phase 14 only one, so the frame
     * must stay within the array while moving.
     */
    private byte[] speeds2; //按帧索引的移动速度
    
    // 移动参数
    private byte stepX; // X轴每步的偏移量
    private byte stepY; // Y轴每步的偏移量
    
    private byte moveKind; // 当前自动移动类型
    private int baseY; // 拋物线运动的基准Y值
    private int tick; // 计时（阶段14用作开火倒计时）
    private int peakHeight; //拋物线运动的最大高度
    private boolean descending; //拋物线运动是否处于下落状态

    /**
     * Set by startDying; in state 10 it picks the odd or even death entry and then becomes the
     * frame itself.
     */
    private int facing3; //死亡动画的帧参数
    
    /**
     * Position within the phase 14 shot cycle, which runs two, three or four shots long depending
     * on the health band.
     */
    private int phaseIndex = 0;
    
    public Monster() { 
		kind = 0; 
		state = 0; 
    } 

    /** Selects animation strips and default speed profile for the current phase. */
    public final void setPhase(byte phase) { 
    	this.phase = phase;
    	
		// Phases 11 to 13 only set guard and idle images; a phase outside 0 to 14 matches no case
		// and leaves every array as it was.
		switch (phase) {
		case 0:
		case 1: 
		case 2:
		case 5: 
		case 6: 
		case 8:
		case 9:
		case 10:
			
			idleFrames = new byte[] {0, 1, 2, 3};
			walkFrames = new byte[] {4, 5, 6, 7};
			attackFrames = new byte[] {8, 9, 10, 11};
			
			jumpFrames = new byte[] {12, 13, 14, 15};
			runFrames = new byte[] {16, 17, 18, 19};
			
			fallFrames = new byte[] {20, 21, 22, 23};
			deathFrames = new byte[] {-1, 24, 25, 26, 27, 28, 29, -1};
			hitFrames = new byte[] {30, 31, 32, 33};
			
			guardFrames = new byte[] {34, 35, 36, 37};
			stunFrames = new byte[] {38, 39, 40, 41};
			
			moveKind = 0;
			speeds2 = new byte[] {3, 4, 5, 6, 7};
			break;
			
		
		case 3:
			idleFrames = new byte[] { 0, 1, 2, 3 };
			walkFrames = new byte[] { 4, 5, 6, 7 };
			attackFrames = new byte[] { 8, 9, 10, 11};
			
			castFrames = new byte[] { 12, 13, 14, 15 };
			// Phase 3 shares one array between jump and fall, and its run images reuse the idle
			// ids.
			fallFrames = jumpFrames = new byte[] { 20, 21, 22, 23 };
			runFrames = new byte[] { 0, 1, 2, 3};
			
			hitFrames = new byte[] { 24, 25, 26, 27 };
			guardFrames = new byte[] { 28, 29, 30, 31 };
			stunFrames = new byte[] { 32, 33, 34, 35 };
			speeds2 = new byte[] {3, 4, 5, 6, 7};
			
			break;
			
			
		// Phase 4 has single-image arrays, so lookups in this phase only succeed with index 0.
		case 4: 
			bonusFrames = 
			idleFrames = 
			guardFrames = new byte[] {0};
			finishFrames = new byte[] {1};
			jumpFrames = new byte[] {2};
			fallFrames = runFrames = new byte[] {3};
			stunFrames = new byte[] {4};
			
			speeds2 = new byte[] {3, 4, 5, 6, 7};
			break;
			
		
		case 7: 
			idleFrames = walkFrames = new byte[] {0, 1, 2, 3, 4};
			attackFrames = new byte[] {5, 6, 7, 8, 9};
			jumpFrames = new byte[] {10, 11, 12, 13, 14};
			fallFrames = runFrames = new byte[] {15, 16, 17, 18, 19};
			deathFrames = new byte[] {-1, 20, 21, 22, 23, 24, 25, 26, 27, -1};
			hitFrames = new byte[] {28, 29, 30, 31, 32};
			guardFrames = new byte[] {33, 34, 35, 36, 37};
			stunFrames = new byte[] {38, 39, 40, 41, 42};
			
			speeds2 = new byte[] {3, 4, 5, 6, 7};
			speeds = new short[] { 0, 0, 0, 0, 0 };
			break;
		
		case 11:
		case 12:
		case 13:
			guardFrames = new byte[] {0};
			idleFrames = new byte[] {0};
			break;
			
		case 14:
			guardFrames = idleFrames = new byte[] {0};
			
			attackFrames = new byte[] {1};
			walkFrames = new byte[] {2,3,4};
			jumpFrames = new byte[] {5};
			runFrames = new byte[] {6};
			
			// Counts down before the first phase 14 shot sequence; onFrameChange starts it on the
			// frame the counter reaches 0.
			tick = 20;
			speeds = new short[] { 1 };
			speeds2 = new byte[] {16};
			speeds2 = new byte[] {16};
			break;
			
		}
		
    }
    
   /** Enters the requested state and notifies the overlay of the change. */
	public final void setState(int state) {

		if (this.state == state) {
			return;
		}

		// Animation arrays are indexed by the frame clamped to 4, e.g. frame 6 uses index 4.
		int idx = frame > 4 ? 4 : frame;
		switch (state) {
		case 0:
			moveKind = 0;
			break;
		case 2: 
			setAnimation(idleFrames[idx]);
			break; 
			
		case 5:
			setAnimation(hitFrames[idx]);
			break;	
		case 1: 
			setAnimation(guardFrames[idx]);
			break; 
			
		case 3: 
			setAnimation(attackFrames[idx]);
			break; 
			        
		case 6: 
			// Without cast images the state is not entered at all: the behavior, if present, is
			// advanced instead, and neither the state nor the overlay events change.
			if (this.castFrames == null || this.castFrames.length == 0) {
				if (behavior != null) {
					behavior.advance(false); 
				}
				
				return; 
			}

			 
			setAnimation(castFrames[idx]);
			break;
			
        case 8: 
           setAnimation(runFrames[idx]);
           
        break; 
        case 7: 
           setAnimation(jumpFrames[idx]);
           break; 
        case 9: 
           setAnimation(stunFrames[idx]);
           break; 
       case 10: 
          // deathFrames holds a pair per frame index: idx 2 reads entry 5 when facing3 is above 2,
          // otherwise entry 4.
          if (facing3 > idx) {
             setAnimation(deathFrames[idx << 1 | 1]);
          } else {
             setAnimation(deathFrames[idx << 1]);
          }
          
       
          setFrame((byte)facing3); 
          break; 
       case 11: 
          setAnimation(fallFrames[idx]);
          break; 
        case 4: 
           setAnimation(bonusFrames[idx]); 
           break; 
        
		}

		

		// The overlay receives event 3 with the previous state and then event 2 with the new one;
		// no events fire when there is no overlay.
		byte old = this.state;
		this.state = (byte) state;
		LevelScene overlay; 
		  
	      if ((overlay = GameCore.getInstance().getOverlay()) != null) { 
	    	  
	         overlay.fireScriptEvent(3, this, new Long(old)); 
	         overlay.fireScriptEvent(2, this, new Long(state)); 
	      } 
	}
	
	
	
	/** Restores the base animation after temporary actions finish. */
	public final void cleanup() {
    	// Clears the flag set by fireBullet before the base image for the state is restored.
    	finished = false;
    	
    	switch (this.state) {
    	
    	case 2:
    		setAnimation(idleFrames[frame]);
    		break;
    	case 3:
    		setAnimation(attackFrames[frame]);
    		break;
    	case 4: 
    		setAnimation(bonusFrames[frame]); 
    		
    		break;
    	}

     }
	
	public final void fireBullet() {
	   
		finished = true;
		int idx = frame;
		
		if(phase == 14) {
			// Remaining health as an integer percentage, e.g. 45 of 60 gives 75, which falls in
			// the 60 to 80 band.
			int hp = getCountdown() * 100 / getInitialCountdown();
			
			
			// Above 80 percent: scattered type 1 shots, alternating a 5-frame pause with a pause
			// of 20 plus a random amount.
			if(hp > 80) {
				
				targetType = 1;
				idx = 1;
				this.bulletType = 1;
				if(phaseIndex == 0) {
					tick = 5;
					phaseIndex++;
				} else {
					tick = Util.randomIndex(10) + 20;
					phaseIndex = 0;
				}
				
			} else if(60 < hp && hp <= 80) {
				// 60 to 80 percent: an aimed shot with target type 0 and a 2-frame pause, then a
				// scattered one followed by the long pause.
				if(phaseIndex == 0) {
					targetType = 0;
					idx = 0;
					this.bulletType = 0;
					tick = 2;
					
					phaseIndex++;
				} else {
					targetType = 1;
					idx = 1;
					this.bulletType = 1;
					tick = Util.randomIndex(10) + 20;
					
					phaseIndex = 0;
				}
				
				
				
			} else if(40 < hp && hp <= 60) {
				// 40 to 60 percent: one type 1 shot, then two type 6 shots, the last followed by
				// the long pause.
				targetType = 1;
				switch(phaseIndex) {
				case 0:
					idx = 1;
					this.bulletType = 1;
					tick = 5;
					break;
				case 1:
					idx = 2;
					this.bulletType = 6;
					tick = 2;
					break;
				case 2:
					idx = 2;
					this.bulletType = 6;
					tick = Util.randomIndex(10) + 20;
					break;
				}
				
				
				phaseIndex++;
				phaseIndex = phaseIndex > 2 ? 0 : phaseIndex;
				
			} else {
				// 40 percent or below: four quick shots alternating type 6 and type 1, then a
				// pause of 10 plus a random amount.
				targetType = 1;
				
				switch(phaseIndex) {
				case 0:
					idx = 2;
					this.bulletType = 6;
					tick = 2;
					break;
				case 1:
					idx = 1;
					this.bulletType = 1;
					tick = 2;
					break;
				case 2:
					idx = 2;
					this.bulletType = 6;
					tick = 2;
					break;	
				case 3:
					idx = 1;
					this.bulletType = 1;
					tick = Util.randomIndex(10) + 10;
					break;
				}
				
				phaseIndex++;
				phaseIndex = phaseIndex > 3 ? 0 : phaseIndex;
				
			}
			
			
		} 
		
		// idx picks the image, so in phase 14 the chosen shot also picks the walk or finish image;
		// state 3 restarts its current animation.
		switch (this.state) {
		case 2:
			setAnimation(walkFrames[idx]);
			break;
		case 3:
			// 该状态没有帧数组，沿用当前动画
			setAnimation(animId);
			break;
		case 4:
			setAnimation(finishFrames[idx]);
			break;
		}
	}
	 
   /**
    * 阶段7时生成导弹并爆炸，否则向玩家附近发射子弹。
    */
	private void fire() {
		
		Entity entity;
		LevelScene overlay = GameCore.getInstance().getOverlay();
		// Phase 7 does not shoot: it launches a kind 5 entity as a missile with hit mode 2, so it
		// only tests the player, and then explodes itself.
		if(this.phase == 7) {
			if((entity = GameCore.getInstance().getOverlay().findEntity(5, 2)) != null) {
				entity.configure(posX, posY, frame, facing);
				((Missile) entity).setHitMode((byte) 2);
			}
			
			startExploding();
			return;
		}
		
		Hero2 player = GameCore.getInstance().getPlayer();
		
		
		
		//根据目标类型处理X发射的位置
		int x;
		// Target X: type 0 aims at the player, type 1 adds the random offset from randomSigned(24)
		// around the player, and any other type picks a random X.
		if(targetType == 0) {
			x = player.getX();
		} else if(targetType == 1) {
			x = player.getX() + Util.randomSigned(24);
		} else {
			x = Util.randomIndex(240);
		}
			
	   Entity missile;
	   if ((missile = overlay.findEntity(2, this.bulletType)) != null) {
		   // The shot starts offset from the monster by getDamage() and getDuration(), with frame
		   // 8 and facing 3, and onCollide then receives the target point.
		   missile.configure(posX + getDamage(), posY + getDuration(), 8, (byte) 3);
		  
	       missile.onCollide(x, player.getY() - 16); //发射到玩家头上大概16像素的位置
	   }
			   
	}
	
	
	public final void configure(int x, int y, int frame, byte facing) {
	   int frameBefore = getFrame(); 
	   super.setPose(x, y, frame, facing);
	   if (frameBefore != getFrame()) {
	      LevelScene overlay; 
	      (overlay = GameCore.getInstance().getOverlay()).resortEntity(this); 
	   } 

	   // Placement puts the monster into state 1, which shows the guard images.
	   setState(1);
	} 
	
	public final void startDying(int newAnimId) { 
      facing3 = newAnimId; 
      setState(10);
   } 
	
	/**
	 * The child copies position, bounds, movement settings and a copy of the behavior, which is
	 * advanced with moveBounds; this monster is reset whether or not a child was found.
	 */
	private void spawnChild(byte s, byte s2, boolean moveBounds) { 
		Entity monster; 
      if ((monster = GameCore.getInstance().getOverlay().findEntity(0, 0)) != null) { 
         monster.configure(posX, posY, frame, facing);
         monster.boundX = boundX; 
         monster.boundY = boundY; 
         ((Monster) monster).stepX = stepX; 
         ((Monster) monster).stepY = stepY; 
         ((Monster) monster).moveKind = moveKind; 
         if (behavior != null) { 
            monster.setBehavior(behavior.copy()); 
            monster.getBehavior().advance(moveBounds); 
         } 
      } 

      reset(); 
   } 
	
	public final void onCollide(int bX, int bY) {
	   if (fallFrames == null) {
	      shoot(true); 
	   } else {
	      moveKind = 2; 
	      boundX = (short)bX; 
	      // A target equal to the current Y is moved one pixel down, so the state 11 test posY ==
	      // boundY does not end the fall on its very first frame.
	      if (posY == bY) { 
	    	  bY = bY + 1;
	      } 

	      boundY = (short)bY; 
	      baseY = posY; 
	      stepY = 20; 
	      tick = 0; 
	      // stepY serves as the arc height here: with 20 the arc y = 20*tick - tick*tick returns
	      // to baseY after 20 frames, so X spreads the distance over 20 steps, e.g. 100 pixels
	      // gives stepX 5.
	      stepX = (byte)((boundX - posX) / stepY); 
	      descending = false; 
	      peakHeight = 0; 
	      setState(11);
	   }

	} 

	public final void moveTo(int bX, int bY) {
		boundX = (short) bX;
		boundY = (short) bY;

		// Bounds are stored before the early return, so a move to the current point still updates
		// the target but leaves moveKind unchanged.
		if (bX == getX() && bY == getY()) {
			return;
		}

		moveKind = 1;
		// The dominant axis moves at full speed and the other is scaled to keep the line: speed 5
		// toward (+40, +10) gives stepX 5 and stepY 10*5/40 = 1 with integer division.
		if (Math.abs(bX - getX()) > Math.abs(bY - getY())) {
			stepX = (byte) (speeds2[getFrame()] * (bX - getX()) / Math.abs(bX - getX()));
			stepY = (byte) ((bY - getY()) * Math.abs(stepX) / Math.abs(bX - getX()));
			this.facing = bX < getX() ? (byte) 0 : (byte) 1;
		} else {
			stepY = (byte) (speeds2[getFrame()] * (bY - getY()) / Math.abs(bY - getY()));
			stepX = (byte) ((bX - getX()) * Math.abs(stepY) / Math.abs(bY - getY()));
			this.facing = bY < getY() ? (byte) 2 : (byte) 3;
		}
	}
	
	/** Moves one step according to the current move kind. */
	private void moveStep() {
		switch (moveKind) {
		case 0:
			// 按朝向以当前速度移动
			if (facing == 0) {
				posX -= speeds2[getFrame()];
			} else if (facing == 1) {
				posX += speeds2[getFrame()];
			} else if (facing == 2) {
				// Vertical speed is halved with integer division, so speed 3 moves 1 pixel;
				// diagonal facings 4 to 7 combine full X with half Y.
				posY = posY - speeds2[getFrame()] / 2;
			} else if (facing == 3) {
				posY = posY + speeds2[getFrame()] / 2;
			} else if (facing == 4) {
				posX -= speeds2[getFrame()];
				posY = posY - speeds2[getFrame()] / 2;
			} else if (facing == 5) {
				posX -= speeds2[getFrame()];
				posY = posY + speeds2[getFrame()] / 2;
			} else if (facing == 6) {
				posX += speeds2[getFrame()];
				posY = posY - speeds2[getFrame()] / 2;
			} else if (facing == 7) {
				posX += speeds2[getFrame()];
				posY = posY + speeds2[getFrame()] / 2;
			}
			break;
		case 1:
			// 直线移动
			posX += stepX;
			posY = posY + stepY;
			break;
		case 2:
			// 抛物线移动
			tick++;
			posX += stepX;
			// The same arc as Missile with stepY as height: stepY 20 gives y 19, then 36, peaking
			// at 100 on tick 10.
			final int y = stepY * tick - tick * tick;
			posY = baseY - y;
			if (y >= peakHeight) {
				peakHeight = y;
				posY = posY == boundY ? posY + 1 : posY;
			} else {
				descending = true;
			}
			if (descending) {
				// Clamping to boundY lets the state 11 check posY == boundY detect landing.
				posY = posY >= boundY ? boundY : posY;
			}
			break;
		}
	}
	
	public final void onFrameChange() {
		// Phase 14 runs its own loop and returns before the shared handling below.
		if(phase == 14) {
			if(state == 8 || state == 7 || state == 0) {
		         // 这些状态下不处理攻击节奏
		      } else if(isFinished()) {
                 // The shot goes off on the frame whose frameIndex, masked to its low 10 bits,
                 // equals getSpeed().
                 if ((frameIndex & 1023) == getSpeed()) {
                    fire();
                 }
                    
                    // When the shot animation ends, the base image is restored and the monster
                    // heads for a new random point in state 3.
                    if (sprite.isLastFrame(animId, frameIndex)) { //完全结束后
                       cleanup();
                       //移动
                       moveTo(60 + Util.randomIndex(120), 160 + Util.randomIndex(40));
                       
                       
                       setState(3);
                       
                    }
		         
		      } else if (tick-- == 0) {
	               // When the countdown set by fireBullet runs out, the next shot is prepared;
	               // tick-- tests the old value, so tick 2 waits three frames.
	               startMoving();
	               fireBullet();
	            }
			
			
			
		      switch(state) {
	            case 3:
	            	 moveStep(); 
	               // On arrival the monster snaps onto the point and picks the next one, so phase
	               // 14 keeps wandering while in state 3.
	               if (hasReachedBound()) { 
	                  setPose(boundX, boundY, frame, facing); 
	                //移动
                        moveTo(60 + Util.randomIndex(120), 160 + Util.randomIndex(40));
	               } 
	               break; 
	      
	            case 7: 
	               if (sprite.isLastFrame(animId, frameIndex)) { //完全结束后
	                  startExploding(); 
	               }
	               
	               break; 
	            case 8: 
	            case 9: 
	               if (sprite.isLastFrame(animId, frameIndex)) { 
	                  reset(); 
	               } 
	               break; 
	         }
		      return;
		     
		}
		
		
		// Other phases fire whenever the finished flag is set and the frame counter matches
		// getSpeed().
		if (isFinished()) {
			if ((frameIndex & 1023) == getSpeed()) {
				fire();
			}

			
		}

		switch (this.state) {
		case 11: 
			
	         // The fall ends when the clamp in moveStep lands Y exactly on boundY.
	         if (posY == boundY) {
	            startExploding();
	         } else {    
	        	 moveStep(); 
	         } 
	         break; 
	       
	   case 8:
		     if(sprite.isLastFrame(animId, frameIndex)) {
		    	 reset();
		     }
		     
		     break;
	   case 9:
		   if(sprite.isLastFrame(animId, frameIndex)) {  
			   // A phase 4 monster leaves a child behind when its stun animation ends; spawnChild
			   // has already reset this one before the reset below.
			   if(phase == 4) { 
				   spawnChild((byte)0, (byte)0, true); 
			   }
			   
			   reset();
		   }
		   break;
	   case 3:
		   
		   moveStep(); 
		   break;  
		   
		   // The dying monster keeps drifting with its current move kind.
		   case 10:
				moveStep();
				return;
		   case 5: 
			   return;
			   
            case 7: 
            {
            	if(sprite.isLastFrame(animId, frameIndex)) { 
            		// At the end of the jump animation, phase 3 spawns a child and phase 7
            		// launches its missile, and the monster then explodes.
            		if(phase == 3) {
    					spawnChild((byte)0, (byte)0, false);
    				}  else if(phase == 7) {
    					fire();
    				}

                   startExploding();
                }

                return; 
            }  
            
            case 6: 
               if (sprite.isLastFrame(animId, frameIndex)) { 
                  // After the cast the behavior takes over, or, when there is none, the monster
                  // starts moving.
                  if (behavior != null) {
                     behavior.advance(false);
                  }else {
                	  startMoving();
                  }
               }

               return; 
         case 4: 
        	 moveStep();
        	 break;
         }

	   

	}

}
