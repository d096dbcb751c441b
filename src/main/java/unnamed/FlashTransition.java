package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FlashTransition extends SceneNode implements Scene {
    private Entity previous;
    private int shakeTicks;
    private static final FlashTransition instance = new FlashTransition();
    private boolean flashing;
    private int flashCount;

    /**
     * Takes the camera focus out of the view and fixes the camera until the shake ends. Repeated
     * calls add 8 more ticks, and the transition is pushed only once.
     */
    public static void enter(boolean flash) {
        instance.setUpdateStart(false);
        FlashTransition transition = instance;
        boolean doFlash = flash;
        GameCore core;
        GameView view = (core = GameCore.getInstance()).getScreen();
        // A call while the shake runs keeps the scene saved by the first one.
        if (!core.hasChild(transition)) {
            transition.previous = view.getFocus();
        }
        view.setFocus(null);
        view.fixCamera(true);
        transition.shakeTicks += 8;

        if (!core.hasChild(transition)) {
            core.pushScene(transition);
        }

        transition.flashing = doFlash;
        transition.flashCount = 0;
    }

    /**
     * Key input still reaches the player while the transition runs.
     */
    public final void onPointer(int key, int action) {
        Hero2 p;

        if ((p = GameCore.getInstance().getPlayer()) != null) {
            p.handleKey(key, action);
        }
    }

    public final void paint(Graphics g) {
        GameCore core;
        GameView view = (core = GameCore.getInstance()).getScreen();

        // When the ticks run out, the view is re-centred, the saved scene restored and the
        // transition detached.
        if (shakeTicks <= 0) {
            view.scrollTo(0, 0);
            FlashTransition transition = this;
            GameCore currentCore;
            GameView currentView = (currentCore = GameCore.getInstance()).getScreen();
            currentView.fixCamera(false);
            currentView.setFocus(transition.previous);
            transition.shakeTicks = 0;
            transition.detach();
        } else {
            --shakeTicks;
            int offsetX;
            int offsetY;

            // alternate the view offset every tick to shake the screen
            if (shakeTicks % 2 == 0) {
                offsetX = -1;
                offsetY = -1;
            } else {
                offsetX = 1;
                offsetY = 1;
            }

            view.scrollTo(offsetX, offsetY);

            // The count is tested before it is incremented, so the screen turns white only when
            // the count reaches 1 and 3: two flashes.
            if ((flashCount++) > 3) {
                flashing = false;
            }

            if (flashing && flashCount % 2 != 0) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
            }
        }
    }
}
