/*
 * Draws a ground frame and twelve drifting clouds from the one animation set Cloud.xani. Clouds
 * work in pairs: cloud i reads entry i / 2 of the six-entry speed and frame tables. update moves
 * every cloud left on each call. Only while the player's state is 4 does it also move the clouds
 * and the ground up. paint then draws everything at the stored positions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CloudScene extends SceneNode implements Scene
{
    private int[] cloudX;
    private int[] cloudY;
    private int cloudCount;
    private int scrollY;
    private int groundFrame;
    private byte[] speedX;
    private byte[] speedY;
    private byte[] frameIds;
    private SpriteSet cloudAnim;

    public CloudScene() 
    {
        cloudCount = 12;
        speedX = new byte[] { 2, 4, 6, 8, 10, 12 };
        speedY = new byte[] { 4, 5, 6, 7, 8, 9 };
        frameIds = new byte[] { 0, 1, 2, 3, 4, 5 };
        scrollY = 0;
        groundFrame = 6;
        cloudX = new int[cloudCount];
        cloudY = new int[cloudCount];
        cloudAnim = SpriteSet.load("Cloud.xani");
        for (int i = 0; i < cloudCount; ++i) 
        {
            // Even clouds start at x 120 and odd ones at x 360, so each pair has one cloud inside
            // the 240-wide area and one waiting to its right.
            if (i % 2 == 0) 
                cloudX[i] = 120;
            else 
                cloudX[i] = 360;
            // The two clouds of a pair share a row, computed as ((i / 2) * 320) / 13; for example,
            // i = 4 gives 192 + 640 / 13 = 241.
            cloudY[i] = 192 + i / 2 * 320 / (cloudCount + 1);
        }
    }
    
    public final void paint(final Graphics graphics) 
    {
        if (cloudAnim == null) 
            return;
        //背景层 渲染Cloud.xani
        short firstCell;
        final short nextCell = cloudAnim.nextCell(groundFrame, firstCell = cloudAnim.firstCell(groundFrame, 0));
        cloudAnim.draw(DefaultRenderer.getInstance(), graphics, 120, scrollY, groundFrame, nextCell, 0, false);
        for (int i = 0; i < cloudCount; ++i) 
        {
            final short nextCell2;
            // Each paint starts again from the frame's first cell and steps once with nextCell
            // before drawing.
            nextCell2 = cloudAnim.nextCell(frameIds[i / 2], firstCell = cloudAnim.firstCell(frameIds[i / 2], 0));
            cloudAnim.draw(DefaultRenderer.getInstance(), graphics, cloudX[i], cloudY[i], frameIds[i / 2], nextCell2, 0, false);
        }
    }
    
    public final void update() 
    {
        final Hero2 player = GameCore.getInstance().getPlayer();
    
        if (player.getState() == 4) 
            scrollY -= 2;
        
        for (int i = 0; i < cloudCount; ++i) 
        {
            cloudX[i] -= speedX[i / 2];
            if (player.getState() == 4) 
                cloudY[i] -= speedY[i / 2];
            // A cloud wraps back to 360 once it reaches -120; for example, a first-pair cloud
            // starting at 120 with speed 2 wraps after 120 updates.
            if (cloudX[i] <= -120) 
                cloudX[i] = 360;
        }
    }
    
    public final void dispose() 
    {
        if (cloudAnim != null) 
            cloudAnim.release();
    }
}
