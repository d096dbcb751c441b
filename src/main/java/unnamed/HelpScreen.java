/*
 * Builds a scrollable text screen from a script table. loadContent picks the "gameHelp" or
 * "gameAbout" global closure by mode and calls it with this screen and a fresh ScreenMetrics. It
 * then reads content, position, size, font, colours, alignment and optional scroll bar settings
 * from the returned table into that view, and adds the view as a child. Pointer input is forwarded
 * to the view, and dispose drops the view before resetting the node.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Help/about screen showing scrollable text content.
 */
public final class HelpScreen extends SceneNode implements Scene  {
	/**
	 * 0 selects the help callback; any other value selects the about callback.
	 */
	private int mode;
	private ScreenMetrics view; 
	
	public HelpScreen(int mode) {
		this.mode = mode; 
		setDrawStart(true);
	}
	
	/** {@inheritDoc} */
	public final void loadContent() {
		GameCore c = GameCore.getInstance();
		String callbackName = mode == 0 ? "gameHelp" : "gameAbout";
       
		// The script receives this screen and the still empty view, and returns the settings table
		// read below; the cast requires the global to be a closure.
		LuaClosure callback = (LuaClosure)c.getLuaState().getGlobals().get(callbackName);
       view = new ScreenMetrics();
       DataNode table = (DataNode)c.getLuaState().call(callback, this, view, null);
       
       
       //build UI
       
       String content = Numbers.asString(table.get("content"));
       int x = (int)Numbers.asNumber(table.get("x")).longValue();
       int y = (int)Numbers.asNumber(table.get("y")).longValue();
       int w = (int)Numbers.asNumber(table.get("width")).longValue();
       int h = (int)Numbers.asNumber(table.get("height")).longValue();
       
       String fontName = Numbers.asString((table.get("font")));
       // This is the fallback when the name matches none of the three words below, so an unknown
       // name renders the same as "small".
       Font font = Font.getFont(0, 0, 8);
      
      if(fontName.toLowerCase().equals("small")) font = Font.getFont(0, 0, 8);
      if(fontName.toLowerCase().equals("medium")) font = Font.getFont(0, 0, 0);
      if(fontName.toLowerCase().equals("large")) font = Font.getFont(0, 0, 16);
         
      int bgColor = (int)Numbers.asNumber(table.get("bgColor")).longValue();
       
       int font_color = (int)Numbers.asNumber(table.get("font_color")).longValue();
      
       int font_style = (int)Numbers.asNumber(table.get("font_style")).longValue();
       byte align = (byte)(int)Numbers.asNumber(table.get("align")).longValue();
       
       view.layout(content, x, y, w, h, font, false);
       view.setStyle(align, bgColor, font_color, font_style);
       
       //build ScrollBar
       DataNode scrollBarTable = (DataNode)table.get("scroll_bar");
       // The scroll bar is optional: without a "scroll_bar" entry the view gets text and style
       // only, and its fields are read only when the entry exists.
       if(scrollBarTable != null) {
    	   
    	   int scrollbar_type = (int)Numbers.asNumber(scrollBarTable.get("scrollbar_type")).longValue();
    	   Object scrollbar = scrollBarTable.get("scrollbar");
    	   int scroll = (int)Numbers.asNumber(scrollBarTable.get("scroll")).longValue();
    	   int cursor_type = (int)Numbers.asNumber(scrollBarTable.get("cursor_type")).longValue();
    	   Object cursor = scrollBarTable.get("cursor");
           int cursor_id = (int)Numbers.asNumber(scrollBarTable.get("cursor_id")).longValue();
           view.setItems(
        		    scrollbar_type, scrollbar, scroll, cursor_type, cursor, cursor_id);
       } 
       
       //加入该视图
       this.addChild(view);
	}
	
	public final void onPointer(int key, int action) {
		
		
       // Key 1 detaches the screen, but the key is still passed to the view.
       if (key == 1) {
          detach(); 
       }
       if(view != null) view.onPointer(key, action);
    } 
	
	
	
    /** {@inheritDoc} */
	public final void dispose() {
		// Clearing the view first makes any later onPointer call skip forwarding instead of
		// reaching a disposed view.
		view = null;
		reset(); 
	}
	

}
