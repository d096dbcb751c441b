/*
 * Modal screen that turns key and touch input into finishing, popping or opening a browser, and
 * can dispatch the engine's "gameExit" event carrying its mode as a Long.
 */
package unnamed;

public final class PromoScreen extends SceneNode implements Scene {

    private int mode;

    public void exitGame() {
        GameCore engine = GameCore.getInstance();
        LuaClosure exitRef = (LuaClosure)engine.getLuaState().getGlobals().get("gameExit");
        engine.getLuaState().call(exitRef, this, new Long(mode), null);
    }

    public void onPointer(int data, int type) {
        if(type == 1 || type == 3 || type == 4) return;
        GameCore engine = GameCore.getInstance();
        if(type == 2) {
            // pointer event: x in the high half, y in the low half
            int x = data>>16 & 65535;
            int y = data & 65535;
            // Only touches below y 190 map to inputs: the bottom-left corner (x up to 50) becomes
            // 0 and the bottom-right (x from 270) becomes 1. For example, a tap at (300, 200)
            // becomes 1.
            if(y > 190) {
                if(x <= 50) data = 0;
                else if(x >= 270) data = 1;
            }
        }
        // Inputs 1 and 8 finish the screen, but pop it only in mode 1. Input 0 finishes and pops
        // in mode 0, and in any other mode opens the browser and pops without finish.
        if(data == 1 || data == 8) {
            detach();
            if(mode != 1) return;
        } else {
            if(data != 0) return;
            if(mode == 0) detach();
            else {
                engine.getScreen().getMidlet().openBrowser("http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
            }
        }
        engine.exitApp();
    }

    public void dispose() {
        reset();
    }

    public PromoScreen(int mode) {
        this.mode = mode;
        setUpdateStart(true);
    }
}
