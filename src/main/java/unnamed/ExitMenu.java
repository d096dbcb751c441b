/*
 * Exit prompt scene: a tap or key press either closes the prompt or quits the application,
 * depending on the exit type given at construction, and fireGameExit passes that type to the Lua
 * global gameExit.
 */
package unnamed;

public final class ExitMenu extends SceneNode implements Scene
{
	private int exitType;
	public ExitMenu(int exitType) 
	{
		super();
		this.exitType = exitType;
		setUpdateStart(true);
	}
	public final void fireGameExit() 
	{
		GameCore engine = GameCore.getInstance();
		LuaClosure handle = (LuaClosure)engine.getLuaState().getGlobals().get("gameExit");
		engine.getLuaState().call(handle, this, new Long(this.exitType), null);
	}
	public final void onPointer(int key, int action) 
	{
		if (action != 1 && action != 3 && action != 4) 
		{
			GameCore gameEngine = GameCore.getInstance();
			if (action == 2) 
			{
				// Pointer position: x in the high half, y in the low half
				int pointerX = key >> 16 & 0xffff;
				int pointerY = key & 0xffff;
				// Taps below y 158 act as soft keys: x up to 50 becomes key 0 and x from 158
				// becomes key 1, so (30,170) gives key 0.
				if (pointerY > 158) {
					if (pointerX <= 50)
						key = 0;
					else if (pointerX >= 158)
						key = 1;
				}
			}
			// Key 0 always reaches exitApp; keys 1 and 8 detach and quit only for exit type 1.
			if (key != 1 && key != 8) 
			{
				if (key != 0)
					return;
				if (this.exitType == 0)
					detach();
				else
					gameEngine.getScreen().getMidlet().openBrowser("http://go.carrier.example/gcomm1/portal/spchannel.do?url=http://games.carrier.example/wap/s.do?j=3channel");
			} 
			else 
			{
				detach();
				if (this.exitType != 1)
					return;
			}
			gameEngine.exitApp();
			return;
		}
	}
	public final void dispose() 
	{
		reset();
	}
}
