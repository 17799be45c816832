/*
 * Stand-in for the M3G renderer (JSR-184), which no registry serves: a plain class that keeps what
 * is set on it so the game runs; it draws no 3D geometry.
 */
package javax.microedition.m3g;

public class Background extends Object3D {
    private int color;
    private boolean colorClear = true;
    private Image2D image;

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClear;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }
}
