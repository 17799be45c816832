/*
 * Base screen element with empty hooks for painting, 3D rendering, showing, scrolling and item
 * changes, which subclasses override. current holds the active component and NONE a shared
 * default. The base handleKey sets GameScreen.showAim and reports the key as handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class Component {
    public Layer overlay = null;
    public static Component NONE = new Component();
    public static Component current = null;
    public boolean dirty = true;
    Component pending = null;

    public boolean isEnabled() { return true; }

    public boolean handleKey(int key) {
        GameScreen.showAim = true;
        return true;
    }

    public void markDirty() { this.dirty = true; }

    public void render3D(Graphics3D g3d, Transform transform) {
    }

    public void paint(Graphics g, int x, int y) {
    }

    public void onShow() {
    }

    public void onItemChanged(int item) {
    }

    public void onScroll(int delta) {
    }

    public void onReset() {
    }
}
