/*
 * Contract GameCore uses to flatten scene trees, paint and update them each frame, pick start
 * scenes, and route key input.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface Scene
{
    void paint(final Graphics g);
    
    void update();
    
    boolean isDrawStart();
    
    boolean isUpdateStart();
    
    void addChild(Scene child);
    
    void removeChild(Scene child);
    
    void insertChild(Scene child);
    
    void reset();
    
    void onKey(int key, int action);
    
    void dispose();
    
    Vector getChildren();
}
