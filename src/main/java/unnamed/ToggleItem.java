package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu entry showing a block of wrapped text that scrolls
 * toward a target offset.
 */
public final class ToggleItem extends Layer {
    
    int targetOffset;
    int scrollOffset;
    private int panelHeight = 176;
    private int panelWidth;
    /** wrapped text shown by this entry */
    GameString label;

    /**
     * Constructs an item with the given caption; the text id and height
     * are used to build the wrapped text when started.
     * @param label GameString caption
     */
    public ToggleItem(GameString label, int width, int height) {
        super(label);
        this.panelHeight = height;
        this.panelWidth = width;
    }

    public final void start() {
        super.start();

        label = new GameString(panelWidth, GameScreen.textResource);
        // The wrap width comes from panelHeight. With the default 176 it is 176 - 29 - 20 = 127.
        GameString.wrapText(label, panelHeight - panelHeight / 6 - 20);

        scrollOffset = 0;
        targetOffset = 0;
    }

    public final void stop() {
        super.stop();
        if (label != null) {
            label = null;
        }
    }

    public final void update() {
        super.update();
        // Smoothly scroll toward targetOffset
        if (scrollOffset < targetOffset) {
            // Moves one unit per update, so a jump of 30 in targetOffset takes 30 updates to
            // reach.
            scrollOffset++;
        }
        if (scrollOffset > targetOffset) {
            scrollOffset--;
        }
    }

    public final void paint(Graphics graphics, int originX, int originY) {
        // label is built in start and cleared in stop, so paint only works between the two.
        this.label.draw(graphics, originX, originY + this.scrollOffset, 0);
    }

    public final String toString() {
        return super.toString();
    }
}
