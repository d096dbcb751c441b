/*
 * A full-screen MIDP canvas that keeps a camera offset following a focused entity and hands
 * drawing and input to the shared GameCore instance, which the constructor registers this canvas
 * with and initializes. A map must be set before a focus, because setFocus, paint and scrollTo
 * write the offset into the map. setFocus snaps the camera to the focus, while paint moves it
 * toward the focus frame by frame. Key and pointer events become a code plus an action number
 * passed to dispatchKey, and visibility changes pause or resume music.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public final class GameView extends Canvas {
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * When true, clampCamera is skipped, so the view may scroll past the map edges.
     */
    private boolean cameraFixed = false;
    private Entity focus;
    private TileMap map;
    private boolean needsRefresh;
    private boolean active;
    private GameCore engine;
    public KeyBuffer keys = new KeyBuffer();
    private GameMIDlet midlet;

    public GameView(GameMIDlet app) {
        this.setFullScreenMode(true);
        this.midlet = app;
        this.engine = GameCore.getInstance();
        this.engine.setScreen(this);
        this.engine.init();
        this.active = false;
    }

    public final GameMIDlet getMidlet() {
        return this.midlet;
    }

    public final Entity getFocus() {
        return this.focus;
    }

    public final void fixCamera(boolean fixed) {
        this.cameraFixed = fixed;
    }

    public final void paint(Graphics graphics) {
        int targetY;
        if (this.focus != null) {
            int targetX = this.focus.getClipX();
            targetY = this.focus.getClipY();
            if (this.scrollX != targetX || this.scrollY != targetY) {
                // Large jumps are applied in steps of at most 1024 per frame
                int stepX = 0;
                int stepY = 0;
                // Each axis is handled alone: within 1024 it snaps, otherwise it moves 1024. For
                // example, scrollX 0 toward 3000 gives 1024, then 2048, then 3000 on the third
                // frame.
                if (this.scrollX < targetX) {
                    if (targetX - this.scrollX > 1024) {
                        stepX = 1024;
                    } else {
                        this.scrollX = targetX;
                    }
                } else if (this.scrollX > targetX) {
                    if (this.scrollX - targetX > 1024) {
                        stepX = -1024;
                    } else {
                        this.scrollX = targetX;
                    }
                }

                if (this.scrollY < targetY) {
                    if (targetY - this.scrollY > 1024) {
                        stepY = 1024;
                    } else {
                        this.scrollY = targetY;
                    }
                } else if (this.scrollY > targetY) {
                    if (this.scrollY - targetY > 1024) {
                        stepY = -1024;
                    } else {
                        this.scrollY = targetY;
                    }
                }

                this.scrollX += stepX;
                this.scrollY += stepY;
                if (!this.cameraFixed) {
                    // Clamping runs after the step, so a focus near an edge leaves the camera at
                    // the edge.
                    this.clampCamera();
                }

                // Only reached when the offset differed from the focus, so a still focus does not
                // reposition the map each frame.
                this.map.setPosition(this.scrollX, this.scrollY);
            }
        }

        this.engine.render(graphics);
    }

    public final void setMap(TileMap tileMap) {
        this.map = tileMap;
        // Pushes the current offset so a newly set map lines up with the camera.
        tileMap.setOffset(this.scrollX, this.scrollY);
    }

    public final void setFocus(Entity entity) {
        this.focus = entity;
        if (this.focus != null) {
            int targetX = this.focus.getClipX();
            int targetY = this.focus.getClipY();
            // Unlike paint, this jumps straight to the focus with no stepping.
            this.needsRefresh = false;
            this.scrollX = targetX;
            this.scrollY = targetY;
            if (!this.cameraFixed) {
                this.clampCamera();
            }

            this.map.setOffset(this.scrollX, this.scrollY);
        }

    }

    public final void reset() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.needsRefresh = false;
        this.focus = null;
        this.cameraFixed = false;
        // After reset, setMap is needed again before setFocus or a paint with a focus.
        this.map = null;
    }

    // Keeps the 240x320 view inside the map bounds
    private void clampCamera() {
        // For a 480-pixel-wide map, scrollX 400 becomes min(400, 240) = 240. If the map is
        // narrower than 240, the min gives a negative value and the max then sets it to 0.
        this.scrollX = Math.min(this.scrollX, this.map.getPixelWidth() - 240);
        this.scrollX = Math.max(this.scrollX, 0);
        this.scrollY = Math.min(this.scrollY, this.map.getPixelHeight() - 320);
        this.scrollY = Math.max(this.scrollY, 0);
    }

    public final int getScrollX() {
        return this.scrollX;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    protected final void keyPressed(int keyCode) {
        this.keys.pressKey(keyCode);
        // The buffer is updated first, so nextKey and getLastAction reflect this press.
        this.engine.dispatchKey(this.keys.nextKey(), this.keys.getLastAction());
    }

    protected final void keyReleased(int keyCode) {
        this.keys.releaseKey(keyCode);
        this.engine.dispatchKey(this.keys.nextKey(), this.keys.getLastAction());
    }

    // Pointer coordinates are packed as (x << 16) | (y & 0xFFFF)
    protected final void pointerPressed(int x, int y) {
        // Action 2 is press, 3 release, 4 drag. For example, x=10, y=20 gives 655380. Masking y
        // keeps a negative y from spilling into the x half.
        this.engine.dispatchKey(x << 16 & -65536 | y & '\uffff', 2);
    }

    protected final void pointerReleased(int x, int y) {
        this.engine.dispatchKey(x << 16 & -65536 | y & '\uffff', 3);
    }

    protected final void pointerDragged(int x, int y) {
        this.engine.dispatchKey(x << 16 & -65536 | y & '\uffff', 4);
    }

    public final void hideNotify() {
        this.engine.pauseMusic();
    }

    public final void showNotify() {
        this.engine.resumeMusic();
    }

    /**
     * The offset is set directly with no clamping, and the map is shifted by the difference. Going
     * from 100 to 150 moves it by 50.
     */
    public final void scrollTo(int x, int y) {
        int deltaX = x - this.scrollX;
        int deltaY = y - this.scrollY;
        this.scrollX = x;
        this.scrollY = y;
        this.map.moveBy(deltaX, deltaY);
    }
}
