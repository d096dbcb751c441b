/*
 * Runs the game's MIDlet lifecycle around one GameView canvas, which a background thread started
 * in the constructor repaints at a fixed pace. startApp shows the canvas, pauseApp forwards to the
 * canvas's hideNotify, and exitApp ends the MIDlet through destroyApp.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class GameMIDlet extends MIDlet implements Runnable {
    private GameView canvas;
    private Display display;
	/**
	 * Target frame period in milliseconds; 80 ms gives about 12.5 repaint requests per second.
	 */
	public static final int G_FRAME_INTERVAL=80;

    public GameMIDlet() {
        canvas = new GameView(this);
        display = Display.getDisplay(this);

        // The repaint thread starts in the constructor, so it runs before startApp has put the
        // canvas on the display.
        Thread thread = new Thread(this);
        thread.start();
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }

    protected void destroyApp(final boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    }

    public void exitApp() {
        destroyApp(true);
    }

    public void openBrowser(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        try {
            long startTime = System.currentTimeMillis();
            while (true) {
                // Sleeps only for what is left of the interval: if 30 ms passed since the last
                // repaint it sleeps 50 ms, and if 80 ms or more passed it repaints at once.
                long frameTime = System.currentTimeMillis() - startTime;
                if (frameTime < G_FRAME_INTERVAL) {
                    Thread.sleep(G_FRAME_INTERVAL - frameTime);
                }
                canvas.repaint();
                // repaint() only queues a paint request, so the timer measures the loop and not
                // the drawing itself.
                startTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        	// Any exception, including an interrupt during sleep, ends the loop for good and no
        	// more repaints are requested.
        	e.printStackTrace(); 
        }
    }
}
