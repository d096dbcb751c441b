/*
 * Shows a scrollable text menu whose layout comes from a Lua function, used as either the main
 * menu (mode 0) or the pause menu (mode 1). loadLayout must run first: it calls the global Lua
 * function gameMenu with this node and the mode, reads position, font, colours, bar style and rows
 * from the returned table, and fills three parallel vectors. onPointer moves cursor and
 * scrollOffset, or acts on the selected row, sometimes inserting a PopupMenu child whose answer
 * comes back through notify. paint draws only the visible window of rows and advances animated bar
 * frames on each call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameMenuList extends SceneNode implements Scene {

	public GameMenuList(int mode){
		super();
		setDrawStart(true);
		
		// 模式：0為遊戲主選單，1為暫停選單
		this.mode = mode;
		
		// The three vectors are parallel: index i in each describes the same row, so they grow
		// only together, through addItem.
		this.items = new Vector(2, 2);
		this.selectedBarValues = new Vector(2, 2);
		this.normalBarValues = new Vector(2, 2);
		
		this.maxItemWidth = 0;
	}
	
	/**
	 * The visible row count leaves one LINE_HEIGHT below a 320-pixel height; for example, with
	 * itemY 100, LINE_HEIGHT 20 and itemHeight 40, (320-100-20)/40 gives 5 rows.
	 */
	public final void loadLayout(){
		GameCore game = GameCore.getInstance();
		Interpreter state = game.getLuaState();
		
		// 獲取選單設定
		LuaClosure config = (LuaClosure)state.getGlobals().get("gameMenu");
		
		// 執行Lua方法
		DataNode gameMenu = (DataNode)state.call(config, this, new Long(mode), null);
		
		itemX = (int)Numbers.asNumber(gameMenu.get("x")).longValue();
		itemY = (int)Numbers.asNumber(gameMenu.get("y")).longValue();
		itemHeight = (int)Numbers.asNumber(gameMenu.get("height")).longValue();
		
		// 載入物品精靈
		barType = (int)Numbers.asNumber(gameMenu.get("bartype")).longValue();
		Object barName = gameMenu.get("bar");
		
		// 物品欄的色彩：高32位元為選中色，低32位元為一般色
		long ic = Numbers.asNumber(gameMenu.get("ItemColor"));
		long icc = Numbers.asNumber(gameMenu.get("ItemChoseColor"));
		// The selected colour goes into the high 32 bits and the normal colour into the low 32
		// bits; paint masks each half to 24-bit RGB, so ic 0xFFFFFF and icc 0x4CD3F5 give
		// 0x004CD3F500FFFFFF.
		this.colors = ((icc << 32) & ~0xFFFFFFFFL) | ic;
		
		// Type 0 stores the raw value, which drawItem never draws; types 1 and 2 load a resource
		// that dispose must release.
		if(barType == 0){
			this.bar = barName;
		} else if(barType == 1){
			BarRenderer handle = BarRenderer.load((String)barName);
			this.bar = handle;
		} else if(barType == 2){
			SpriteSet anim = SpriteSet.load((String)barName);
			this.bar = anim;
		}

		// 文字對齊方式
		this.align = (byte)Numbers.asNumber(gameMenu.get("align")).longValue();
		
		// 字型大小
		String fontStr = Numbers.asString(gameMenu.get("font"));
		fontStr = fontStr.toLowerCase();
		// font has to be set here, because the row loop below measures each name with it.
		if(fontStr.equals("small")){
			font = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
		} else if(fontStr.equals("medium")){
			font = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_MEDIUM);
		} else if(fontStr.equals("large")){
			font = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_LARGE);
		}
		
		// 顯示項目
		int showItemSize = gameMenu.size();
		// Rows sit under integer keys 1 to size(), following Lua's one-based array numbering.
		for(int i=1;i<=showItemSize;i++){
			DataNode item = (DataNode)gameMenu.get(i);
			
			String name = Numbers.asString(item.get("name"));
			int barId = (int)Numbers.asNumber(item.get("barid")).longValue();
			int selectedBarId = (int)Numbers.asNumber(item.get("selected")).longValue();
			
			// The widest name is kept so that paint can place every bar at one x when the text is
			// centred.
			int width = font.stringWidth(name);
			if(maxItemWidth < width)
				maxItemWidth = width;
			
			addItem(name, barId, selectedBarId);
		}
		
		// 計算單一畫面顯示項目個數
		visibleRows = (byte)((320-itemY-ScreenMetrics.LINE_HEIGHT)/itemHeight);
	}
	
	public final void onPointer(int button, int state){
		// Only input whose state is not 1 is handled.
		if(state == 1)
			return;
		
		GameCore game = GameCore.getInstance();
		
		switch(button){
		case 53:
		case 0:
		case 2:
			if(mode == 0){
				switch(cursor){
				case 0:
					// 開始新遊戲
					// 這個動作會導致存檔被覆蓋
					// 所以創造新存檔前必須提出警告
					if(GameCore.hasSavedGame()){
						// Nothing is overwritten yet; notify starts the new game only if the first
						// button is chosen.
						dialog = new PopupMenu(2, 106, "開始新遊戲將覆蓋現有存檔，您是否確定？", "確定", "取消", 0x4CD3F5, 0);
						insertChild(dialog);
					} else{
						GameMenuList self = this;
						// The menu leaves the scene before the player is reset and play is shown.
						self.detach();
						
						game.resetPlayer();
						game.showPause();
					}
					
					break;
				case 1:
					// 繼續遊戲
					// 假如當前沒有存檔的話，必須警告，不讓遊戲繼續
					GameMenuList self = this;
					game = GameCore.getInstance();
					
					if(GameCore.hasSavedGame()){
						self.detach();
						
						GameCore.loadGame(game.getPlayer());
						game.showPause();
					} else{
						dialog = new PopupMenu(20, 106, "當前沒有存檔，請選擇新遊戲進入遊戲！", null, null, 0x4CD3F5, 0);
						insertChild(dialog);
					}
					
					break;
				case 2:
					game.showStage(1);
					
					break;
				case 3:
					game.showHelp(0);
					
					break;
				case 4:
					game.showHelp(1);
					
					break;
				case 5:
					// 遊戲離開
					game.showExit();
					
					break;
				// Any cursor beyond row 4 also exits.
				default:
					// 遊戲離開
					game.showExit();
				}
			} else if(mode == 1){
				switch(cursor){
				case 0:
					// 繼續遊戲
					detach();

					break;
				case 1:
					game.showStage(1);
					
					break;
				case 2:
					game.showHelp(0);
					
					break;
				case 3:
					// 返回主選單
					// 由於這個動作會導致遊戲資料清空，所以必須警告
					dialog = new PopupMenu(2, 106, "完成關卡時會自動保存進度。返回主選單則所有未保存的數據將丟失，您確定要返回主選單嗎？", "確定", "取消", 0x4CD3F5, 0);
					insertChild(dialog);
					
					break;
				}
			}
			
			break;
		// 向上按鈕
		case 50:
		case 3:
		case 5:
		case 52:
			// Moving up from row 0 wraps to the last row and scrolls so it sits at the bottom of
			// the window; with 6 rows and 4 visible, cursor becomes 5 and scrollOffset becomes 2,
			// showing rows 2 to 5.
			cursor--;
			if(cursor < 0){
				cursor = (byte)(items.size()-1);
				scrollOffset = (byte)(cursor-visibleRows+1);
				if(scrollOffset < 0)
					scrollOffset = 0;
			}
			
			if(cursor < scrollOffset)
				scrollOffset--;
			
			return;
		// 向下按鈕
		case 54:
		case 4:
		case 6:
		case 56:
			// Moving down past the last row wraps to row 0 and resets the scroll; otherwise the
			// window slides by one when the cursor leaves it, so offset 0 with 4 visible rows
			// becomes 1 at cursor 4.
			cursor++;
			if(cursor >= items.size()){
				cursor = 0;
				scrollOffset = 0;
			}
			
			if(cursor >= (scrollOffset+visibleRows))
				scrollOffset++;
			
			return;
		case 1:
			// Back closes the pause menu, but asks to exit from the main menu.
			if(mode != 0){
				detach();
			} else if(mode == 0){
				game.showExit();
			}

			return;
		case 35:
			if(mode == 1){
				// 輸入 *#09# 時保存遊戲
				GameView editor = game.getScreen();
				char[] version = editor.keys.drainKeys();
				
				Hero2 player = game.getPlayer();
				if(player != null){
					StringBuffer buffer = new StringBuffer();
					buffer.append(version);
					String text = buffer.toString();
					
					// The game is saved only when the collected key characters spell exactly *#09#
					// and a player exists.
					if(text.compareTo("*#09#") == 0){
						game.saveGame();
					}
				}
			}
			
			return;
		}
	}
	
	public final void paint(Graphics g){
		super.paint(g);
		
		// 繪製選單項目
		for(int i=0;i<visibleRows && (scrollOffset+i)<items.size();i++){
			int x = itemX;
			
			// With no measured width, text is skipped and the bar stays at itemX.
			if(maxItemWidth > 0){
				// 文字的對齊位置在此
				// 請同時修改下方繪字用的X
				if(align == Graphics.HCENTER){
					// The bar starts one itemHeight left of the widest text; with itemX 120,
					// maxItemWidth 60 and itemHeight 20 it is placed at 70, while RIGHT alignment
					// keeps it at itemX.
					x = itemX - (maxItemWidth/2) - itemHeight;
				} else if(align == Graphics.LEFT){
					x = itemX - itemHeight;
				}
				
				int rx = itemX;
				int ry = itemY + (i*itemHeight);
				
				// 繪製項目文字
				int idx = scrollOffset + i;
				String name = (String)items.elementAt(idx);
				if(name != null && !name.trim().equals("")){
					// 設置文字顏色與繪製文字
					int color;
					if(this.cursor == idx){
						color = (int)((colors >> 32) & 0xFFFFFF);
					} else{
						color = (int)(colors & 0xFFFFFF);
					}
					
					g.setColor(color);
					g.setFont(font);
					
					int drawX = rx;
					
					if(align == Graphics.HCENTER){
						drawX = rx - (font.stringWidth(name)/2);
					} else if(align == Graphics.RIGHT){
						drawX = rx - font.stringWidth(name);
					}
					
					// Anchor 0 is taken by MIDP as TOP|LEFT, so drawX is the left edge of the
					// text.
					g.drawString(name, drawX, ry, 0);
				}
			}
		
			int ry = itemY + (i*itemHeight);
			// The bar is drawn after the text, so it is painted over it.
			drawItem(g, x, ry, scrollOffset+i, this.cursor == scrollOffset+i);
		}
	}
	
	public final void dispose(){
		// Only the loaded bar types hold a resource; reset then runs for every type.
		if(barType == 1){
			((BarRenderer)bar).release();
		} else if(barType == 2){
			((SpriteSet)bar).release();
		}
		
		reset();
	}
	
	public final void notify(int code, Object self, Object data){
		super.notify(code, self, data);

		// Only result code 1 from the current dialog is acted on; data holds the index of the
		// chosen button, where 0 is the first, confirming button.
		if(code == 1 && self == dialog){
			// 只處理對話框的確認按鈕
			int button = ((Integer)data).intValue();
			if(button != 0){
				// 取消按鈕按下
				return;
			} else{
				// 確認按鈕按下
				// 依選單模式決定開始新遊戲或返回主選單
				GameCore game = GameCore.getInstance();
				if(mode == 0){
					// 開始新遊戲
					game.resetPlayer();
					game.showPause();
				} else{
					// 回到主選單
					LevelScene layer = game.getOverlay();
					if(layer != null)
						layer.detach();
					
					game.showMenu(0);
				}
				
				// 刪除自己
				detach();
			}
		}
	}
	
	/**
	 * 加入一個選單項目
	 * @param name 項目名稱
	 * @param barId 框bar的列
	 * @param selectedBarId 當選中框bar的列
	 */
	private void addItem(String name, int barId, int selectedBarId){
		items.addElement(name);

		// An animated bar packs its row into the high 16 bits and the first frame into the low 16;
		// row 3 with first frame 0 is stored as 0x00030000.
		if(barType == 2){
			// 動畫的圖層代號與幀代號以左右兩個字節來記錄
			// 左是框bar的列，右是當前幀
			barId = ((barId << 16) & 0xFFFF0000) | ((SpriteSet)bar).firstCell(barId, 0);
		}
		
		normalBarValues.addElement(new Integer(barId));
		
		if(barType == 2){
			selectedBarId = ((selectedBarId << 16) & 0xFFFF0000) | ((SpriteSet)bar).firstCell(selectedBarId, 0);
		}
		
		selectedBarValues.addElement(new Integer(selectedBarId));
	}
	
	/**
	 * 繪製指定的項目
	 * @param g 繪圖物件
	 * @param rx 繪製的X座標
	 * @param ry 繪製的Y座標
	 * @param idx 項目索引
	 * @param selected 是否為選中的項目
	 */
	private void drawItem(Graphics g, int rx, int ry, int idx, boolean selected){
		// 設置不同狀態下繪製的框bar
		if(barType == 1){
			// Static bars store the row number unpacked.
			int row = 0;
			if(selected){
				row = ((Integer)selectedBarValues.elementAt(idx)).intValue();
			} else{
				row = ((Integer)normalBarValues.elementAt(idx)).intValue();
			}
			
			((BarRenderer)bar).draw(DefaultRenderer.getInstance(), g, rx, ry, row, Graphics.TOP | Graphics.LEFT);
		} else if(barType == 2){
			SpriteSet anim = (SpriteSet)bar;
			
			if(selected){
				int value = ((Integer)selectedBarValues.elementAt(idx)).intValue();
				// The cast keeps the low 16 bits as the frame, and the shift recovers the row.
				short frame = (short)value;
				
				value = (value >> 16) & 0x0000FFFF;
				int cell = value;
				
				// 繪製框bar
				short nextFrame = anim.nextCell(cell, frame);
				anim.draw(DefaultRenderer.getInstance(), g, rx, ry, cell, nextFrame, 0, false);
				
				// 替換顯示幀
				selectedBarValues.setElementAt(new Integer(cell << 16 & 0xFFFF0000 | nextFrame), idx);
			} else{
				int value = ((Integer)normalBarValues.elementAt(idx)).intValue();
				short frame = (short)value;
				
				value = (value >> 16) & 0x0000FFFF;
				int cell = value;
				
				// 繪製框bar
				short nextFrame = anim.nextCell(cell, frame);
				anim.draw(DefaultRenderer.getInstance(), g, rx, ry, cell, nextFrame, 0, false);
				
				// 替換顯示幀
				normalBarValues.setElementAt(new Integer(cell << 16 & 0xFFFF0000 | nextFrame), idx);
			}
		}
	}
	
	private Font font;  // 字體大小
	
	private int itemX;
	private int itemY;
	/**
	 * This stays 0 until loadLayout measures names, and paint then draws no text.
	 */
	private int maxItemWidth; // 使用字體大小來去得最大寬度以置中
	private int itemHeight;
	/**
	 * visibleRows is the number of rows that fit below itemY.
	 */
	private byte visibleRows;
	
	/**
	 * cursor is an absolute index into items, not relative to the window.
	 */
	private byte cursor;
	/**
	 * scrollOffset is the index of the first visible row; the window holds visibleRows rows.
	 */
	private byte scrollOffset;
	
	// 選單模式：0為遊戲選單，1為暫停選單
	private int mode;
	
	// item names, and bar values for the normal and the selected state
	// for animation bars: high 16 bits hold the bar id,
	// low 16 bits hold the current frame
	private Vector items;
	private Vector selectedBarValues;
	private Vector normalBarValues;

	/**
	 * barType 0 is a raw value, 1 is a BarRenderer, 2 is a SpriteSet; it decides how bar is cast
	 * and drawn.
	 */
	private int barType;

	private Object bar;
	
	private byte align;
	private long colors;
	
	/**
	 * dialog is the popup awaiting an answer; notify compares against it to ignore other children.
	 */
	private Scene dialog;
}
