/*
 * Draws and animates twelve clouds plus one larger sprite whose height follows scroll. The clouds
 * go in pairs: clouds 2k and 2k+1 share one speed and one animation from the six-entry arrays.
 * update moves every cloud left and wraps it back to the right. While the player's state is 4, it
 * also moves scroll and every cloud upward. dispose releases the shared sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CloudLayer extends SceneNode implements Scene {
    private int[] xs;
    private int[] ys;
    /**
     * Each pair indexes the six-entry arrays with i/2, so count can be at most 12.
     */
    private int count = 12;
    private byte[] xSpeeds={2,4,6,8,10,12};
    private byte[] ySpeeds = {4,5, 6,7,8,9};
    private byte[] frameOrder={0,1,2,3,4,5};
    private int scroll = 0;
    private int frame = 6;
    
    private SpriteSet cloud;

    public CloudLayer() {
        xs = new int[count];
        ys = new int[count];
        cloud = SpriteSet.load("Cloud.xani");
        for(int i=0;i<count;i++)
        {
        	// Alternar la posición inicial de las nubes
        	if(i%2==0) xs[i] = 160;
        	else xs[i]=480;
        	// Both clouds of a pair start at the same height; for i=5, 144+2*240/13 = 144+36 =
        	// 180.
        	ys[i]=144+(i/2)*240/13;
        }
    }
    
    public final void paint(Graphics g) {
        if(cloud == null) return;
        // Capa de nube que se desplaza verticalmente
        int sc1 = scroll;
        short state = cloud.firstCell(frame,0);
        state = cloud.nextCell(frame,state);
        cloud.draw(DefaultRenderer.getInstance(), g, 160, sc1, frame, state, 0, false);
        for(int i=0;i<count;i++)
        {
        	short state1 = cloud.firstCell(frameOrder[i/2],0);
        	state1 = cloud.nextCell(frameOrder[i/2],state1);
        	cloud.draw(DefaultRenderer.getInstance(), g, xs[i],  ys[i], frameOrder[i/2], state1, 0, false);
        }
    }
    

    public final void update() {
        //~ Move the clouds, and repeat them if needed.
        Hero2 player = GameCore.getInstance().getPlayer();
        	if(player.getState()==4)
        	{
        		scroll-=2;
        	}
        for(int i=0;i<count;++i)
        {
        	xs[i]-=xSpeeds[i/2];
	       	//~ Move clouds vertically in mode 4.
    		if(player.getState()==4)
        	{
        		ys[i]-=ySpeeds[i/2];
        	}
	       
	       	// A cloud moving at speed 2 from 160 reaches -160 after 160 updates and restarts at
	       	// 480.
	       	if(xs[i]<=-160)
	       	{
	       		xs[i] = 480;
	       	}
        }
    }
    
    public final void dispose()
    {
    	if(cloud!=null)
    	{
    		cloud.release();
    	}
    }
}
