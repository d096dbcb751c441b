/*
 * A closable exit screen whose mode, 0 or 1, decides what its two soft keys do. In mode 0 the back
 * keys (1 and 8) only close the screen, while key 0 closes it and exits the application. In mode 1
 * both keys exit, and key 0 first opens a web page through the platform MIDlet. exitGame
 * dispatches the "gameExit" event with the mode as its argument.
 */
package unnamed;

/**
 * Menu de salida. Permite cerrar el juego.
 */
public final class ExitScreen extends SceneNode implements Scene {
    
    private int exitMode;
    
	/**
	 * Crea el menu de salida.
	 * @param mode el modo de salida, 0 o 1
	 */
	public ExitScreen(int mode) {
        exitMode = mode;
        setDrawStart(true);
	}
    
    
    public final void exitGame()
    {
        Interpreter events = GameCore.getInstance().getLuaState();
		LuaClosure e = (LuaClosure) events.getGlobals().get("gameExit");
		// The mode is boxed as a Long to go in the event's argument slot.
		events.call(e, this, new Long(exitMode), null);
    }
    
	/**
	 * Notifica un evento de teclado.
	 * 
	 * @param key el codigo de la tecla
	 * @param state el tipo de evento; 1, 3 y 4 se ignoran
	 */
	public final void onPointer(int key, int state) {
		if(state == 1 || state == 3 || state == 4) return;   
		GameCore app = GameCore.getInstance();

        if(state == 2)
        {
            int x = key >> 16 & 0xffff;
            int y = key & 0xffff;
            // Touches below y 270 map to key 0 when x is 50 or less and to key 1 when x is 190 or
            // more; touches in between fall through as they are and are ignored.
            if(y>270){
                if(x<=50){
                    key = 0;
                }
                else if (x>=190) {
                        key = 1;
                }
            }
        }
        
		// In mode 1 this falls through to exitApp after closing.
		if (key == 1 || key == 8) {
			detach();
            if(exitMode!=1){
               return;
            }
		}
		else {
			// Keys other than 0, 1 and 8 are ignored.
			if (key != 0) {
				return;
			}
			// Salir
            if(exitMode==0)
               detach();
            else
               app.getScreen().getMidlet()
                       .openBrowser("http://portal.example/gcomm1/portal/spchannel.do?url=http://store.example/wap/s.do?j=3channel");
		}
		// Reached after a back key in mode 1 or after key 0 in either mode.
		app.exitApp();
	}

	/**
	 * Libera la pantalla.
	 */
	public final void dispose() {
		reset();
	}
}
