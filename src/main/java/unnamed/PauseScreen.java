/*
 * A modal, closable pause screen that dispatches the "gamePause" event through the application's
 * EventManager as soon as it is built. A key 1 or 8 closes it through goBack, and a touch in the
 * bottom-right corner is turned into key 1.
 */
package unnamed;

/**
 * Pantalla de 'Pausa'. Mientras esta activa, el resto del juego se pausa.
 */
public final class PauseScreen extends BaseScreen implements InputListener {

	/**
	 * Crea una nueva pantalla de pausa.
	 */
	public PauseScreen() {
		setClosable(true);
		setModal(true);

		EventManager events = MidletApp.getInstance().getEvents();
		GameEvent e = (GameEvent) events.getRegistry().find("gamePause");
		events.dispatch(e, this, null, null);
	}

	/**
	 * Notifica un evento de teclado.
	 * 
	 * @param key el codigo de la tecla
	 * @param state el tipo de evento; 1, 3 y 4 se ignoran
	 */
	public final void handleKey(int key, int state) {
        if(state == 1 || state == 3 || state == 4) return;
         if(state == 2)
         {
            // For touch events the key packs x in its high 16 bits and y in its low 16 bits.
            int x = key >> 16 & 0xffff;
            int y = key & 0xffff;
            // A touch near the bottom edge maps to key 0 at the left and key 1 at the right; only
            // the right side then closes the screen.
            if(y > 208 - (3 * ScreenMetrics.unit) / 2)
            {
                if(x <= (ScreenMetrics.spacing << 2)) //presiono a la izquierda
                    key = 0;
                else if(x >= 176 - (ScreenMetrics.spacing << 2)) //presiono a la derecha
                    key = 1;
            }
            
        }
		if (key == 1 || key == 8) {
            goBack();
        }
	}

	/**
	 * Libera la pantalla.
	 */
	public final void dispose() {
		deactivate();
	}
}
