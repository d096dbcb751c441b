/*
 * Builds a tree of scenes with two child lists: overlays, added by addChild, are painted in order,
 * while children, added by insertChild, take key input, and only the most recent one gets it.
 * detach and insertChild report changes through notify, which by default passes each call up to
 * the parent until some node overrides it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * シーンの抽象クラス
 */
public abstract class SceneNode implements Scene {
    //処理が完了されているかのフラグ
    private boolean drawStart = false;
    //動作が開始できるかのフラグ
    private boolean updateStart = true;
    //Scene用の子
    private Vector overlays;
    //入力を受け取る子
    private Vector children;
    //親ノード
    private SceneNode parent;

    public final void detach() {
        if(parent == null)
            return;
        // A node in the parent's children list is removed and disposed here, and removeChild below
        // then takes it out of overlays and disposes it again.
        if(parent.children != null) {
            parent.children.removeElement(this);
            dispose();
        }
        parent.removeChild(this);
        // The last argument is 0 after a removal and 1 after an insertion.
        parent.notify(0, this, new Integer(0));
    }
    public final void reset() {
        if(children != null) {
            for(int i=0; i<children.size(); i++) {
                Scene child = (Scene)children.elementAt(i);
                // Input children are reset before disposal so their own subtrees are cleared too;
                // overlays are only disposed.
                child.reset();
                child.dispose();
            }
            children.removeAllElements();
        }
        if(overlays != null) {
            for(int i=0; i<overlays.size(); i++) {
                ((Scene)overlays.elementAt(i)).dispose();
            }
            overlays.removeAllElements();
        }
    }

    /**
     * 各クラスでpaintをOverrideする
     */
    public void paint(Graphics g) {
        //子供のpaintを書く
        if(overlays == null) return;
        for(int i=0; i<overlays.size(); i++) {
            ((Scene)overlays.elementAt(i)).paint(g);
        }
    }

    public void update(){}

    public final void addChild(Scene child){
        // Lists are created on first use and grow by 2, so null means nothing was ever added to
        // that list.
        if(overlays == null)
            overlays = new Vector(2, 2);
        ((SceneNode)child).parent = this;
        overlays.addElement(child);
    }

    public final void removeChild(Scene child) {
        if(overlays == null)
            return;
        overlays.removeElement(child);
        child.dispose();
    }

    public final void insertChild(Scene child) {
        if(children == null)
            children = new Vector(2, 2);
        children.addElement(child);
        ((SceneNode)child).parent = this;
        notify(0, child, new Integer(1));
    }

    public final boolean hasChild(Scene child) {
        if(children == null) {
            return false;
        }
        return children.contains(child);
    }

    public void notify(int sender, Object param1, Object param2) {
        if(parent != null)
            parent.notify(sender, param1, param2);
    }

    public final boolean isDrawStart() {
        return drawStart;
    }

    public final void setDrawStart(final boolean drawStart){
        this.drawStart = drawStart;
    }

    public final boolean isUpdateStart(){
        return updateStart;
    }

    public final void setUpdateStart(final boolean updateStart) {
        this.updateStart = updateStart;
    }
    public void dispose(){}


    public void onPointer(final int key, final int action) {}
    public final void onKey(final int key, final int action){
        // Input goes to the most recently inserted child, which passes it on the same way; only a
        // node with no input children handles it in onPointer.
        if(children != null && children.size() > 0) {
            ((Scene)children.lastElement()).onKey(key, action);
        }else{
            onPointer(key, action);
        }
    }

    public final Vector getChildren() {
        return children;
    }
}
