/*
 * A full-area wipe, fade or iris transition chosen by its type number. The constructor seeds
 * extent and progress for each type; types 5, 7, 9, 12, 14 and 20 keep both at 0 and grow from
 * there. Every paint steps the values, fills shapes in color 0 and, on the frame that reaches the
 * limit, calls detach so the effect removes itself. How many frames an effect lasts follows from
 * its start value and step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Efecto de transicion de Pantalla. Muestra varias formas para salir o entrar de una pantalla.
 */
public final class TransitionEffect extends SceneNode implements Scene {

    private byte transitionType;    //tipo de efecto a mostrar
    private int extent; //medida horizontal del efecto
	private int progress; //medida vertical del efecto

	/**
	 * Crea un nuevo efecto de Transicion
	 * @param type el tipo ed efecto de transicion
	 */
	public TransitionEffect(byte type) {
		transitionType = type;

		//Segun el tipo
		switch (type) {
        case 0:
			// Type 0 gives ten 20-pixel bands, each shrinking by 2 toward its lower edge, so it
			// lasts 10 frames.
			progress = 20;
			break;
		case 1:
			// Type 1 gives ten 17-pixel columns, each shrinking by 1, so it lasts 17 frames.
			extent = 17;
			break;
		case 2:
			// Types 2 and 3 use this value as the arc diameter. Type 2 sweeps two arcs from 180
			// degrees down in steps of 20 (9 frames), and type 3 sweeps four arcs from 90 degrees
			// down in steps of 10 (9 frames).
			extent = Util.sqrt(74240);
			progress = 180;
			break;
		case 3:
			extent = Util.sqrt(74240);
			progress = 90;
			break;
		case 4:
			// Type 4 shrinks four corner blocks by 5 horizontally and 6 vertically, and closes
			// after 18 frames when extent drops from 3 to -2.
			extent = 88;
			progress = 104;
			break;
		case 6:
		case 8:
		case 10:
		case 11:
		case 13:
		case 15:
		case 16:
		case 17:
		case 18:
			// These types start covering the full 176 by 208 area and shrink it.
			extent = 176;
			progress = 208;
			break;
		case 19:
			// Type 19 counts down from 100 in steps of 10.
			extent = 100;
			break;
		}
	}

	/**
	 * Dibuja el efecto.
	 */
	public final void paint(Graphics graphics) {
		// Every shape in every type is filled with color 0.
		graphics.setColor(0);
		boolean close = false;

		switch (transitionType) {
        case 0:
            // Bands sit at y = 20(i+1) - progress, so with progress 14 band 0 covers y 6 to 20.
            progress -= 2;
            if (progress <= 0){
				close = true;
			}
            
            
            for (int i = 0; i < 10; i++){
				graphics.fillRect(0, 20 * (i + 1) - progress, 176, progress);
			}
			break;
		case 1:
            // Column i spans from 17(i+1) - extent to 17(i+1).
            extent -= 1;
            if (extent <= 0){
				close = true;
			}
            
            
            for (int i = 0; i < 10; i++){
				graphics.fillRect(17 * (i + 1) - extent, 0, extent, 208);
			}
			break;
		case 2:
			// Each arc covers progress degrees from its start angle.
			progress -= 20;
			if (progress <= 0){
				close = true;
			}

			graphics.fillArc((176 - extent) / 2, (208 - extent) / 2, extent, extent, 90, progress);
			graphics.fillArc((176 - extent) / 2, (208 - extent) / 2, extent, extent, 270, progress);
			break;
		case 3:
			// The four quarter start angles make the arcs overlap until each sweep drops below 90.
			progress -= 10;
			if (progress <= 0){
				close = true;
			}

			graphics.fillArc((176 - extent) / 2, (208 - extent) / 2, extent, extent, 0, progress);
			graphics.fillArc((176 - extent) / 2, (208 - extent) / 2, extent, extent, 90, progress);
			graphics.fillArc((176 - extent) / 2, (208 - extent) / 2, extent, extent, 180, progress);
			graphics.fillArc((176 - extent) / 2, (208 - extent) / 2, extent, extent, 270, progress);
			break;
		case 4:
			// Closing depends only on extent, so progress may already be negative on the last
			// frame.
			extent -= 5;
			progress -= 6;
			close = (extent <= 0);

            graphics.fillRect(0, 0, extent, progress);
			graphics.fillRect(176 - extent, 0, extent, progress);
			graphics.fillRect(0, 208 - progress, extent, progress);
			graphics.fillRect(176 - extent, 208 - progress, extent, progress);
			break;
		case 5:
			// A frame around a centered hole that grows by 17 by 20; it closes after 11 frames,
			// when extent reaches 187.
			extent += 17;
			progress += 20;
			if (extent >= 176){
				close = true;
			}

			graphics.fillRect(0, 0, 176, (208 - progress) / 2);
			graphics.fillRect(0, (208 + progress) / 2, 176, (208 - progress) / 2);
			graphics.fillRect(0, (208 - progress) / 2, (176 - extent) / 2, progress);
			graphics.fillRect((176 + extent) / 2, (208 - progress) / 2, (176 - extent) / 2, progress);
			break;
		case 6:
			// The reverse of type 5: a centered block shrinking by 17 by 20.
			extent -= 17;
			progress -= 20;
			if (extent <= 0){
				close = true;
			}

			graphics.fillRect((176 - extent) / 2, (208 - progress) / 2, extent, progress);
			break;
		case 7:
			// Top and bottom bars open from the middle, closing after 11 frames at 220.
			progress += 20;
			if (progress >= 208){
				close = true;
			}

			graphics.fillRect(0, 0, 176, (208 - progress) / 2);
			graphics.fillRect(0, (208 + progress) / 2, 176, (208 - progress) / 2);
			break;
		case 8:
			// A centered horizontal band shrinks by 20 per frame.
			progress -= 20;
			if (progress <= 0){
				close = true;
			}

			graphics.fillRect(0, (208 - progress) / 2, 176, progress);
			break;
		case 9:
			// Side curtains open from the center by 17 per frame.
			extent += 17;
			if (extent >= 176){
				close = true;
			}

			graphics.fillRect(0, 0, (176 - extent) / 2, 208);
			graphics.fillRect((176 + extent) / 2, 0, (176 - extent) / 2, 208);
			break;
		case 10:
			// A centered vertical band shrinks by 17 per frame.
			extent -= 17;
			if (extent <= 0){
				close = true;
			}

			graphics.fillRect((176 - extent) / 2, 0, extent, 208);
			break;
		case 11:
			// Types 11 and 12 wipe vertically by 13 per frame: 208/13 is exactly 16 frames.
			progress -= 13;
			if (progress <= 0){
				close = true;
			}

			graphics.fillRect(0, 0, 176, progress);
			break;
		case 12:
			// The cover runs from progress down to the bottom edge and shrinks as progress grows.
			progress += 13;
			if (progress >= 208){
				close = true;
			}

			graphics.fillRect(0, progress, 176, 208 - progress);
			break;
		case 13:
			// Types 13 and 14 wipe horizontally by 11 per frame: 176/11 is exactly 16 frames.
			extent -= 11;
			if (extent <= 0){
				close = true;
			}

			graphics.fillRect(0, 0, extent, 208);
			break;
		case 14:
			// The cover runs from extent to the right edge.
			extent += 11;
			if (extent >= 176){
				close = true;
			}

			graphics.fillRect(extent, 0, 176 - extent, 208);
			break;
		case 15:
			// Types 15 to 18 shrink one rectangle anchored at the bottom-left, top-left,
			// bottom-right and top-right corner respectively, each lasting 16 frames.
			extent -= 11;
			progress -= 13;
			if (extent <= 0){
				close = true;
			}

			graphics.fillRect(0, 208 - progress, extent, progress);
			break;
		case 16:
			extent -= 11;
			progress -= 13;
			if (extent <= 0){
				close = true;
			}

			graphics.fillRect(0, 0, extent, progress);
			break;
		case 17:
			extent -= 11;
			progress -= 13;
			if (extent <= 0){
				close = true;
			}

			graphics.fillRect(176 - extent, 208 - progress, extent, progress);
			break;
		case 18: 
			extent -= 11;
			progress -= 13;
			if (extent <= 0){
				close = true;
			}

			graphics.fillRect(176 - extent, 0, extent, progress);
			break;
        case 19:
            // The region is drawn before the decrement, so the values used are 100 down to 10, and
            // the effect closes after 10 frames.
            Util.fillAlphaRect(graphics, 0, 0, 176, 208, 0,  extent);
            extent -= 10;
			if (extent <= 0){
				close = true;
			}
			
            break;
        case 20:
            // Here the values used run from 0 up to 90, and the effect closes once extent reaches
            // 100.
            Util.fillAlphaRect(graphics, 0, 0, 176, 208, 0, extent);
            extent += 10;
			if (extent >= 100){
				close = true;
			}
			break;
		}

		// detach runs after the final frame is drawn, so that frame is still painted once.
		if (close){
			detach();
		}
	}
}
