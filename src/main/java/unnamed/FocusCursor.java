package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusCursor {
	private int x = 120;
	private int y = 160;

	private SpriteSet sprite = SpriteSet.load("Focus.xani");
	private byte direction;
	private byte moveDirection; // 4 = izquierda, 8 = derecha, 16 = arriba, 32 = abajo
	private boolean moving;
	private short frame;

	private int speed;

	private static FocusCursor instance = new FocusCursor();

	public static FocusCursor getInstance()
	{
	  return instance;
	}

	private FocusCursor() {
	}

	public final void setDirection(int dir) {
		frame = sprite.firstCell(dir, frame);
		direction = (byte) dir;
	}

	public final void paint(Graphics g) {
		sprite.draw(DefaultRenderer.getInstance(), g, x, y, direction, frame, 0, false);
	}

	public final void update() {
		if(moving)
		{
			Hero2 player = GameCore.getInstance().getPlayer();
			GameView camera = GameCore.getInstance().getScreen();
			int[] bounds = getBounds();
			int w = (bounds[2]-bounds[0]) >> 1;
			int h = (bounds[3]-bounds[1]) >> 1;
			if(moveDirection == 4)
			{
				// Movement is clamped to half the sprite size from the left, right and top edges;
				// the bottom limit is 32 pixels above the player in view.
				x = x <= w ? (short)w : (short)(x - speed);
			}
			else if(moveDirection == 8)
			{
				x = x >=(240-w) ? (short)(240 - w) : (short)(x + speed);
			}
			else if(moveDirection == 16)
			{
				y = y<=h ? (short)h : (short)(y-speed);
			}
			else if(moveDirection == 32)
			{
			    // At the bottom limit y stays put instead of being clamped, so a step of 16 can
			    // overshoot it by up to speed-1 pixels.
			    y = y >= player.getY() - camera.getScrollY() - 32 ? (short)y : (short)(y + speed);
			}
			player.updateFacing(this);
		}
		frame = sprite.nextCell(direction, frame);
	}

	
	
	// bounds devuelve un array con los 2 puntos xmín ymín xmáx ymax, con el recuadro delimita
	// el cursor.
	public final int[] getBounds()
	{
		// getBounds returns null when the sprite has no bounds, and update and onPointer then
		// throw on the array access.
		int[] bounds = sprite.getRectA(direction, frame);
		if(bounds==null)
		{
			return null;
		}
		GameView camera = GameCore.getInstance().getScreen();
		
		bounds[0] = bounds[0] + x + camera.getScrollX();
		bounds[1] = bounds[1] + y + camera.getScrollY();
		bounds[2] = bounds[2] + x + camera.getScrollX();
		bounds[3] = bounds[3] + y + camera.getScrollY();
		return bounds;
	}

	public final void onPointer(int stroke, int action) {
		if(action == 4)
		// con el puntero, la posición tocada (70 más arriba) pasa a ser la del cursor
		{
			// The touched point is moved 70 pixels up so the cursor is not covered by the finger,
			// then clamped like keyboard movement.
			int newx = (stroke>>16)&0xffff, newy = (stroke&0xffff)-70;
			x = newx;
			y = newy;
			Hero2 player = GameCore.getInstance().getPlayer();
			GameView camera = GameCore.getInstance().getScreen();
			// Check for bounds 
			int[] bounds = getBounds();
			int w = (bounds[2]-bounds[0]) >> 1;
			int h = (bounds[3]-bounds[1]) >> 1;
			x = x <= w ? (short)w : (short)x;
			x = x >= (240 - w) ? (short)(240 - w) : (short)x;
			y = y <= h ? (short)h : (short)y;
			y = y >= player.getY() - camera.getScrollY() - 32 ? (short)(player.getY() - camera.getScrollY() - 32) : (short)y;

			
			player.updateFacing(this);
		}
		else if(action == 0)
		{
			// Each direction accepts a key code and a numeric key; 49 and 51 move left or right at
			// half speed.
			if(stroke == 3 || stroke == 52)
			{
				moving = true;
				moveDirection = 4;
				speed = 16;
			}
			else if(stroke == 4 || stroke == 54)
			{
				moving = true;
				moveDirection = 8;
				speed = 16;
			}
			else if(stroke == 5 || stroke == 50)
			{
				moving = true;
				moveDirection = 16;
				speed = 16;
			}
			else if(stroke == 6 || stroke == 56)
			{
				moving = true;
				moveDirection = 32;
				speed = 16;
			}
			else if(stroke == 49)
			{
				moving = true;
				moveDirection = 4;
				speed = 8;
			}
			else if(stroke == 51)
			{
				moving = true;
				moveDirection = 8;
				speed = 8;
			}
		}
		else if(action == 1 || action == 3)
		{
			// Release or move stops motion; update still advances the animation.
			moving = false;
		}
		
	}
	
	/*
	 * Devuelve el centro del cursor desde la cámara virtual
	 * */
	public final int getScreenX() {
		GameView camera = GameCore.getInstance().getScreen();
		return x + camera.getScrollX();
	}

	/*
	 * Devuelve el centro del cursor desde la cámara virtual
	 * */
	public final int getScreenY() {
		GameView camera = GameCore.getInstance().getScreen();
		return y + camera.getScrollY();
	}

}
