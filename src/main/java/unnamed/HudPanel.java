/*
 * Paints a row of labels along y 200 (208 minus margin) using Menu.xani, with up to three digit
 * cells beside the score, time, lives and current-item labels taken from Menu.xmod. It also draws
 * a level label chosen by level number and a distance label with no number. Each label keeps its
 * own frame value, which every paint passes through nextCell and stores again, so the labels
 * animate from one paint to the next. Counts are clamped to 999, and leading zeros are not drawn.
 */
package unnamed;

/**
 * Panel de Nivel. Mostrar los datos del nivel, como puntos, tiempo, etc.
 */
public final class HudPanel extends SceneNode implements Scene {

    /**
     * Each holds a label's frame value; the constructor sets it and each paint advances it.
     */
    private short levelX,scoreX,timeX,coinsX,livesX,distanceX;

	private BarRenderer menuSprite;
	private SpriteSet menuAnim;
    private Hero2 gameState;

	/**
	 * Digit d is drawn with cell digitFrames[d], that is 18 + d.
	 */
	private static byte[] digitFrames = { 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 }; // Digitos
																					// 0-9
	private static byte blankFrame = 29; // Imagen en blanco
	private static byte levelLabelFrame = 19; // Imagen base del nivel
	private static byte scoreLabelFrame = 14; // Imagen de puntos
	private static byte timeLabelFrame = 15; // Imagen de tiempo
	private static byte coinsLabelFrame = 16; // Imagen del objeto actual
	private static byte livesLabelFrame = 17; // Imagen de vidas

    private static byte distanceLabelFrame = 18;
	private byte padding = 9; // Relleno horizontal de iconos e imagenes
	private byte margin = 8; // Espacio vertical
	private byte digitSpacing = 6; // Espacio entre digitos
	private int labelIndex; // Indice para la imagen de nivel

    
	/**
	 * Crea una nueva pantalla HudPanel.
	 */
	public HudPanel() {
		gameState =  GameCore.getInstance().getPlayer();

		menuSprite = BarRenderer.load("Menu.xmod");
		menuAnim = SpriteSet.load("Menu.xani");
		// For level number 2 this gives frame 21.
		labelIndex = levelLabelFrame + gameState.getLevelNumber();

		// Cuadros iniciales de cada imagen
		levelX = menuAnim.firstCell(labelIndex, 0);
		scoreX = menuAnim.firstCell(scoreLabelFrame, 0);
		timeX = menuAnim.firstCell(timeLabelFrame, 0);
		coinsX = menuAnim.firstCell(coinsLabelFrame, 0);
        livesX = menuAnim.firstCell(livesLabelFrame,0);
        distanceX = menuAnim.firstCell(distanceLabelFrame, 0);
	}

	/**
	 * Pinta el estado del nivel
	 */
	public final void paint(Graphics graphics) {
		// Imagen del nivel
		levelX = menuAnim.nextCell(labelIndex, levelX);
		menuAnim.draw(DefaultRenderer.getInstance(), graphics, padding, 208 - margin, labelIndex, levelX, 0, false);

		scoreX = menuAnim.nextCell(scoreLabelFrame, scoreX);
		menuAnim.draw(DefaultRenderer.getInstance(), graphics, padding * 3, 208 - margin, scoreLabelFrame, scoreX, 0, false);
			// Clamping to 999 keeps the hundreds digit within digitFrames; a negative score would
			// give a negative index. For example, 47 skips the hundreds cell, 5 draws only units,
			// and 305 draws 3, 0, 5.
			short puntos = gameState.getScore();
			if (puntos >= 1000) {
				puntos = 999;
			}

			// Calcular centenas
			int hundreds = puntos / 100;
			if (hundreds != 0) {
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, padding * 3 + digitSpacing, 208 - margin, digitFrames[hundreds], 0);
			}

			// Calcular decenas
			int val = (puntos - hundreds * 100) / 10;
			// The tens cell is drawn whenever hundreds is nonzero, so a zero in the middle still
			// shows.
			if ((puntos / 100) != 0 || val != 0) {
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, padding * 3 + digitSpacing * 2, 208 - margin, digitFrames[val], 0);
			}

			// Calcular unidades
			val = puntos % 10;
			menuSprite.draw(DefaultRenderer.getInstance(), graphics, padding * 3 + digitSpacing * 3, 208 - margin, digitFrames[val], 0);
		
		// The time block starts at x 9*6 + 6 = 60, with digits at 66, 72 and 78.
		int pos = padding * 6 + 6;
		timeX = menuAnim.nextCell(timeLabelFrame, timeX);
		menuAnim.draw(DefaultRenderer.getInstance(), graphics, pos, 208 - margin, timeLabelFrame, timeX, 0, false);
			short time = gameState.getTime();
			if (time >= 1000) {
				time = 999;
			}

			// Calcular centenas
			hundreds = Math.min(time / 100, 9);
			if (hundreds != 0) {
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, pos + digitSpacing, 208 - margin, digitFrames[hundreds], 0);
			}

			// Calcular decenas
			val = (time - hundreds * 100) / 10;
			if ((time / 100) != 0 || val != 0) {
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, pos + digitSpacing * 2, 208 - margin, digitFrames[val], 0);
			}

			// Calcular unidades
			val = time % 10;
			menuSprite.draw(DefaultRenderer.getInstance(), graphics, pos + digitSpacing * 3, 208 - margin, digitFrames[val], 0);
			
		distanceX = menuAnim.nextCell(distanceLabelFrame, distanceX);
		// The distance label sits at x 167 and has no digits.
		menuAnim.draw(DefaultRenderer.getInstance(), graphics, 176 - padding, 208 - margin, distanceLabelFrame, distanceX, 0, false);

		livesX = menuAnim.nextCell(livesLabelFrame, livesX);
		menuAnim.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 5, 208 - margin, livesLabelFrame, livesX, 0, false);
			// Lives come from Hero2 counter 13 and are drawn from x 131 (176 - 45).
			int vidas = gameState.getCounter(13).getValue();
			if (vidas >= 1000) {
				vidas = 999;
			}

			// Calcular centenas
			hundreds = vidas / 100;
			if (hundreds != 0) {
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 5 + digitSpacing, 208 - margin, digitFrames[hundreds], 0);
			}

			// Calcular decenas
			val = (vidas - hundreds * 100) / 10;
			if ((vidas / 100) != 0 || val != 0) {
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 5 + digitSpacing * 2, 208 - margin, digitFrames[val], 0);
			}

			// Calcular unidades
			val = vidas % 10;
			menuSprite.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 5 + digitSpacing * 3, 208 - margin, digitFrames[val], 0);
			
		coinsX = menuAnim.nextCell(coinsLabelFrame, coinsX);
		// The item block starts at x 95 (176 - 81).
		menuAnim.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 9, 208 - margin, coinsLabelFrame, coinsX, 0, false);
			Item currentItem = gameState.getCurrentItem();
			// With no item, or an item of type 10 or 17, the first two digit cells are painted
			// blank and the units cell is not painted.
			if (currentItem == null || currentItem.getType() == 10 || currentItem.getType() == 17) {
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 9 + digitSpacing, 208 - margin, blankFrame, 0);
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 9 + digitSpacing * 2, 208 - margin, blankFrame, 0);
			}
			else {
				int coins = currentItem.getCount();
				if (coins >= 1000){
					coins = 999;
				}

				// Calcular centenas
				hundreds = Math.min(coins / 100, 9);
				if (hundreds != 0){
					menuSprite.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 9 + digitSpacing, 208 - margin, digitFrames[hundreds], 0);
				}

				// Calcular decenas
				val = (coins - hundreds * 100) / 10;
				if ((coins / 100) != 0 || val != 0){
					menuSprite.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 9 + digitSpacing * 2, 208 - margin, digitFrames[val], 0);
				}

				// Calcular unidades
				val = coins % 10;
				
				menuSprite.draw(DefaultRenderer.getInstance(), graphics, 176 - padding * 9 + digitSpacing * 3, 208 - margin, digitFrames[val], 0);
			}
	}
}
