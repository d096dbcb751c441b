/*
 * Animates twelve clouds in pairs, where each pair shares one frame and one speed, over a main
 * frame drawn with a vertical scroll. update moves every cloud left each tick, and in game mode 4
 * it also moves the clouds and the main frame upward. paint draws the main frame first and then
 * the clouds, so the clouds appear over it. Clouds wrap back to the right when they leave on the
 * left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Efecto, que muestra un un conjunto de nubes moviendose por el fondo del juego.
 */
public final class CloudScreen extends SceneNode implements Scene {
	private int[] xs; // Coordenada X
	private int[] ys; // Coordenada Y
	private int scrollY = 0; // Desplazamiento de la nube principal
	private int frame = 6; // Numero de imagen
	private int count = 12; // Numero de nubes
	private byte[] xSpeeds = { 2, 4, 6, 8, 10, 12 }; // Velocidades horizontales
	private byte[] ySpeeds = { 4, 5, 6, 7, 8, 9 }; // Velocidades verticales
	private byte[] frameIndexes = { 0, 1, 2, 3, 4, 5 }; // Imagenes de cada nube
	private SpriteSet cloudAnim; // Animador del sprite de las nubes

	/**
	 * Crea un nuevo efecto de nubes.
	 */
	public CloudScreen() {
		xs = new int[count];
		ys = new int[count];
		cloudAnim = SpriteSet.load("Cloud.xani");

		for (int i = 0; i < count; i++) {
			// Even indexes start at x 88 and odd ones 176 further right, so the two clouds of a
			// pair follow each other across.
			if (i % 2 == 0) {
				xs[i] = 88;
			}
			else {
				xs[i] = 88 + 176;
			}
			// Pair p gets y = 123 + p*208/13; for pair 5 that is 123 + 80 = 203.
			ys[i] = 123 + (int) ((i / 2) * 208 / (count + 1));
		}
	}

	/**
	 * Pinta el efecto.
	 */
	public final void paint(Graphics graphics) {
		if (cloudAnim == null){
			return;
		}

		// The value from firstCell feeds nextCell, whose result becomes the frame argument of
		// draw.
		short y = cloudAnim.firstCell(frame, 0);
		short x = cloudAnim.nextCell(frame, y);
		cloudAnim.draw(DefaultRenderer.getInstance(), graphics, 88, scrollY, frame, x, 0, false);

		for (int i = 0; i < count; i++) {
			y = cloudAnim.firstCell(frameIndexes[i / 2], 0);
			x = cloudAnim.nextCell(frameIndexes[i / 2], y);
			cloudAnim.draw(DefaultRenderer.getInstance(), graphics, xs[i], ys[i], frameIndexes[i / 2], x, 0, false);
		}
	}

	/**
	 * Actualiza el estado del efecto.
	 */
	public final void update() {
		Hero2 player = GameCore.getInstance().getPlayer();

		if (player.getState() == 4) {
			// Only in mode 4 does the main frame move, by 2 per tick.
			scrollY -= 2;
		}

		for (int i = 0; i < count; i++) {
			xs[i] = xs[i] - xSpeeds[i / 2];
			if (player.getState() == 4) {
				ys[i] = ys[i] - ySpeeds[i / 2];
			}
			// Only x wraps: at -88 or less it jumps to 264. In mode 4, y keeps decreasing with no
			// reset.
			if (xs[i] <= -88){
				xs[i] = 176 + 88;
			}
		}
	}

	/**
	 * Libera los datos.
	 */
	public final void dispose() {
		// Releases only when loading succeeded in the constructor.
		if (cloudAnim != null) {
			cloudAnim.release();
		}

	}
	
}
