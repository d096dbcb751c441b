/*
 * A modal, closable pause screen that dispatches the "gamePause" event through the application's
 * Interpreter as soon as it is built. A key 1 or 8 closes it through detach, and a touch in the
 * bottom-right corner is turned into key 1.
 */
package unnamed;

/**
 * Pantalla de 'Pausa'. Mientras esta activa, el resto del juego se pausa.
 */
public final class PauseScreen extends SceneNode implements Scene {

	/**
	 * Crea una nueva pantalla de pausa.
	 */
	public PauseScreen() {
		setDrawStart(true);
		setUpdateStart(true);

		Interpreter events = GameCore.getInstance().getLuaState();
		LuaClosure e = (LuaClosure) events.getGlobals().get("gamePause");
		events.call(e, this, null, null);
	}

	/**
	 * Notifica un evento de teclado.
	 * 
	 * @param key el codigo de la tecla
	 * @param state el tipo de evento; 1, 3 y 4 se ignoran
	 */
	public final void onPointer(int key, int state) {
        if(state == 1 || state == 3 || state == 4) return;
         if(state == 2)
         {
            // For touch events the key packs x in its high 16 bits and y in its low 16 bits.
            int x = key >> 16 & 0xffff;
            int y = key & 0xffff;
            // A touch near the bottom edge maps to key 0 at the left and key 1 at the right; only
            // the right side then closes the screen.
            if(y > 208 - (3 * ScreenMetrics.LINE_HEIGHT) / 2)
            {
                if(x <= (ScreenMetrics.margin << 2)) //presiono a la izquierda
                    key = 0;
                else if(x >= 176 - (ScreenMetrics.margin << 2)) //presiono a la derecha
                    key = 1;
            }
            
        }
		if (key == 1 || key == 8) {
            detach();
        }
	}

	/**
	 * Libera la pantalla.
	 */
	public final void dispose() {
		reset();
	}
}
