/*
 * Plays a splash sequence of still images and animations, then hands over to the menu. The first
 * pass plays the frames loaded before the first paint. Each image gets an equal share of 3000 ms,
 * and each animation runs to its last cell. After the last frame a PowerBar(0) child is inserted.
 * When it reports done through notify, a LoadingScreen(0, 0) follows and ready becomes true. When
 * that finishes, the queued names are loaded and replayed, or the menu opens if none are queued.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene extends SceneNode implements Scene
{
    private PowerBar nextScene;
    private LoadingScreen loopScene;
    private Vector frameNames;
    private Vector frames;
    /**
     * Runs in step with frames: 0 marks an Image and 1 a SpriteSet at the same index.
     */
    private Vector frameKinds;
    /**
     * Stays at -1 until the first paint, which computes the per-frame delay and moves it to 0.
     */
    private int frameIndex;
    private int frameDelay;
    private long startTime;
    private SpriteSet currentAnim;
    private short animOffset;
    private static int totalDuration;
    private boolean ready;
    private String text;
    private int textX, textY;
    private int textColor, outlineColor;
    private int textAlign;
    
    public IntroScene() 
    {
        frameIndex = -1;
        currentAnim = null;
        nextScene = null;
        frameNames = new Vector(2, 2);
        frames = new Vector(2, 2);
        frameKinds = new Vector(2, 2);
    }
    
    public final void setText(final String text, final int textX, final int textY, 
        final int textColor, final int outlineColor, final int textAlign) 
    {
        this.text = text;
        this.textX = textX;
        this.textY = textY;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.textAlign = textAlign;
    }
    
    /**
     * Picks the kind from the file extension, and names ending in neither png nor xani are
     * dropped. Both vectors grow only after a load succeeds, and failures are swallowed, so frames
     * and frameKinds keep the same length. The png stream is closed in finally whether or not the
     * image was built.
     */
    public final void loadFrame(final String s) 
    {
        DataInputStream is = null;

        try
        {
            if (s.endsWith("png")) 
            {
                final Image image = Image.createImage((is = ResourceCache.getInstance().openStream(s)));
                frames.addElement(image);
                frameKinds.addElement(new Integer(0));
            }
            else if (s.endsWith("xani")) 
            {
                final SpriteSet anim = SpriteSet.load(s);
                frames.addElement(anim);
                frameKinds.addElement(new Integer(1));
            }
        }
        catch (Exception ex)
        { }
        finally
        {
            try
            { 
                if (is != null) 
                    is.close();
            }
            catch (Exception ex2)
            { }
        }
    }
    
    /**
     * Only records the name; the file is loaded in notify when the loading screen finishes.
     */
    public final void queueFrame(final String s) 
    {
        frameNames.addElement(s);
    }
    
    public final void onPointer(final int n, final int n2) 
    {
        // Ignored until the loading screen is in place; after that, actions 0 and 2 go straight to
        // the menu.
        if (!ready) {
            return;
        }
        if (n2 == 0 || n2 == 2) 
        {
            detach();
            GameCore.getInstance().showMenu(0);
        }
    }
    
    public final void paint(final Graphics graphics) 
    {
        super.paint(graphics);
        if (!ready) 
        {
            if (frameIndex < 0) 
            {
                // The delay is split evenly over every loaded frame, animations included; for
                // example, 3 frames give 3000 / 3 = 1000 ms each. With no frames loaded, this
                // division throws ArithmeticException.
                frameDelay = IntroScene.totalDuration / frameKinds.size();
                startTime = System.currentTimeMillis();
                ++frameIndex;
            }
            if (frameIndex < frameKinds.size()) 
            {
                final int intValue;
                if ((intValue = ((Integer)frameKinds.elementAt(frameIndex)).intValue()) == 0) 
                {
                    paintImage(graphics, (Image)frames.elementAt(frameIndex));
                    if (System.currentTimeMillis() - startTime > frameDelay) 
                    {
                        startTime = System.currentTimeMillis();
                        ++frameIndex;
                    }
                }
                else if (intValue == 1) 
                {
                    final SpriteSet currentAnim;
                    if ((currentAnim = (SpriteSet)frames.elementAt(frameIndex)) != this.currentAnim) 
                    {
                        this.currentAnim = currentAnim;
                        animOffset = this.currentAnim.firstCell(0, 0);
                    }
                    paintAnimation(graphics, this.currentAnim);
                    // An animation moves on once paintAnimation has brought animOffset to its last
                    // cell, and startTime is reset so the next image gets its full delay.
                    if (this.currentAnim.isLastFrame(0, animOffset)) 
                    {
                        startTime = System.currentTimeMillis();
                        ++frameIndex;
                    }
                }
            }
            // Testing nextScene for null makes sure the PowerBar is created only once, on the
            // first paint that finds the sequence finished.
            if (frameIndex == frameKinds.size() && nextScene == null) 
            {
                (nextScene = new PowerBar(0)).load();
                insertChild(nextScene);
            }
            return;
        }
        // In the ready pass, images show for a single paint each with no timing, and animations
        // run until their last cell.
        if (frameIndex < frameKinds.size()) 
        {
            final int intValue2;
            if ((intValue2 = ((Integer)frameKinds.elementAt(frameIndex)).intValue()) == 0) 
            {
                paintImage(graphics, (Image)frames.elementAt(frameIndex));
                ++frameIndex;
            }
            else if (intValue2 == 1) 
            {
                final SpriteSet currentAnim2;
                if ((currentAnim2 = (SpriteSet)frames.elementAt(frameIndex)) != currentAnim) 
                {
                    currentAnim = currentAnim2;
                    animOffset = currentAnim.firstCell(0, 0);
                }
                paintAnimation(graphics, currentAnim);
                if (currentAnim.isLastFrame(0, animOffset)) 
                    ++frameIndex;
            }
            if (frameIndex >= frameKinds.size()) 
            {
                // Pinned to the last frame, which is repainted on every call with the text drawn
                // over it. Skipping paints where the frame count mod 5 is 1 makes the text blink.
                frameIndex = frameKinds.size() - 1;
                if (GameCore.getFrameCount() % 5 != 1 && text != null && !text.equals("")) 
                {
                    graphics.setFont(ScreenMetrics.FONT);
                    ScreenMetrics.drawText(graphics, text, textX, textY, textColor, outlineColor, textAlign);
                }
            }
        }
    }
    
    private static void paintImage(final Graphics graphics, final Image image) 
    {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        // Anchored by its center at 120, 160, the middle of the 240x320 area.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    private void paintAnimation(final Graphics graphics, final SpriteSet set) 
    {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        // Advances one cell per paint; the isLastFrame checks in paint test the value left here.
        animOffset = set.nextCell(0, animOffset);
        set.draw(DefaultRenderer.getInstance(), graphics, 120, 160, 0, animOffset, 0, false);
    }
    
    /**
     * Each frame is freed by its kind: images through ResourceCache.removeCachedValue and
     * animations through release. The vectors are then set to null, so no method that reads them
     * may run afterwards.
     */
    public final void dispose() 
    {
        for (int i = 0; i < frameKinds.size(); ++i) 
        {
            final int intValue;
            if ((intValue = ((Integer)frameKinds.elementAt(i)).intValue()) == 0) 
                ResourceCache.removeCachedValue(frames.elementAt(i));
            else if (intValue == 1) 
                ((SpriteSet)frames.elementAt(i)).release();
        }
        frameKinds.removeAllElements();
        frames.removeAllElements();
        frameNames.removeAllElements();
        frameNames = null;
        frameKinds = null;
        frames = null;
        reset();
    }
    
    /**
     * The base class sees every event first; only type 0 events whose payload is Integer 0 are
     * handled here. The payload is cast without a check, so type 0 events must carry an Integer.
     */
    public final void notify(final int n, final Object o, final Object obj) 
    {
        super.notify(n, o, obj);

        if (n != 0 || ((Integer)obj).intValue() != 0) {
            return;
        }
        if (o == nextScene) 
        {
            insertChild((loopScene = new LoadingScreen(0, 0)));
            ready = true;
            return;
        }
        if (o == loopScene) 
        {
            if (frameNames.size() == 0) 
            {
                detach();
                GameCore.getInstance().showMenu(0);
                return;
            }
            // Frees the first-pass frames before loading the queued names, then restarts at frame
            // 0 in the ready pass.
            for (int i = 0; i < frameKinds.size(); ++i) 
            {
                final int intValue;
                if ((intValue = ((Integer)frameKinds.elementAt(i)).intValue()) == 0) 
                    ResourceCache.removeCachedValue(frames.elementAt(i));
                else if (intValue == 1) 
                    ((SpriteSet)frames.elementAt(i)).release();
            }
            frameKinds.removeAllElements();
            frames.removeAllElements();
            for (int j = 0; j < frameNames.size(); ++j) 
            {
                final String s = (String)frameNames.elementAt(j);
                loadFrame(s);
            }
            frameIndex = 0;
        }
    }
    
    static {
        totalDuration = 3000;
    }
}
