/*
 * A Layer item that only shows its caption. The four constructors pass the caption, an optional
 * owner and a text color to Layer. The start, stop and update hooks do nothing, and paint draws
 * the caption at the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionItem extends Layer {

    public ActionItem(GameString caption, int color) {
        super(caption, color);
    }

    public ActionItem(GameString caption) {
        super(caption);
    }

    public ActionItem(GameString caption, Component owner, int textColor) {
        super(caption, owner, textColor);
    }

    public ActionItem(GameString caption, Component owner) {
        // With no color given, -1 is passed on as the text color.
        super(caption, owner, -1);
    }

    public final void start() {
    }

    public final void stop() {
    }

    public final void update() {

    }

    public final void paint(Graphics graphics, int x, int y) {
        caption.draw(graphics, x, y, 0);
    }
}
