package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Specialized Alignment used for menu display.
 */
public final class Menu extends Alignment {
    private int scrollOffset;
    private static GameString tooltip;
    private static Image spriteSheet;
    public GameString previewLabel;
    public boolean showPreview = true;

    public Menu(Layer[] items, int[][] actions) {
        super(items, actions);

        scrollOffset = 0;
    }

    public Menu() {
        scrollOffset = 0;
    }

    /** Returns the currently selected layer. */
    public final Layer getSelectedItem() {
        return current2;
    }

    /** Returns the focused layer. */
    public final Layer getFocusedItem() {
        return overlay;
    }

    @Override
    public final void onShow() {
        // While dirty, showing does nothing.
        if (dirty) {
            return;
        }
        super.onShow();
    }

    /**
     * Core paint routine for the menu.
     */
    public final void paint(Graphics graphics, int width, int height) {
        // Ensure sprite sheet is loaded for highlight drawing.
        if (Menu.spriteSheet == null) {
            try {
                // On failure spriteSheet stays null, so the load is tried again on the next paint.
                Menu.spriteSheet = SoundManager.loadImage(114);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // focused overlay preview
        Layer overlay = this.overlay;
        // True when this menu shows a text item
        boolean showToggle = this.current2 instanceof ToggleItem;
        // total items
        int itemCount = this.items.length;
        // window height in items
        int windowItems = Math.min(itemCount, 3);

        // Adjust scrollOffset so the selected item is visible
        if (this.currentIndex() + 1 > windowItems + scrollOffset) {
            scrollOffset = this.currentIndex() - windowItems + 1;
        } else if (this.currentIndex() < scrollOffset) {
            scrollOffset = this.currentIndex();
        }

        // base X and menu width in tiles
        int baseX = width / 22;
        // For width 176, baseX is 8 and menuWidth is (176 - 8 - 2) / 14 = 11 tiles.
        int menuWidth = ((width - baseX) - 2) / 14;

        // Compute vertical layout depending on whether showing toggle item
        int top;
        if (showToggle) {
            top = 34;
        } else {
            // Leaves windowItems + 2 rows of 14 pixels above the bottom: height 208 with 3 rows
            // gives 138.
            top = height - 14 * (windowItems + 2);
        }

        // Adjust based on presence of a pending component
        if (this.pending == null) {
            top += GameScreen.textResource.lineHeight;
        }

        // adjust box width to fit screen
        int background;
        if ((background = 10 + menuWidth * 14) + baseX > width) {
            // Shrinks by whole 14-pixel tiles until the box fits. Width 170 gives baseX 7 and box
            // 164, and since 171 > 170 the box is cut to 150.
            background -= ((background + baseX - width) / 14 + 1) * 14;
        }

        // background height
        int bgHeight;
        if (showToggle) {
            // Rounds the space below top down to a multiple of 14, then takes 3 off.
            bgHeight = -3 + (height - top - 14) - (height - top - 14) % 14;
        } else {
            bgHeight = 11 + 14 * windowItems;
        }

        // Scrollbar thumb position in percent
        int sliderY = 0;
        if (showToggle) {
            ToggleItem toggle = (ToggleItem) this.current2;
            sliderY = toggle.targetOffset * 1000
                / ((-toggle.label.charset.lineHeight - 3) * toggle.label.lineCount * 30 / 4);
        } else {
            // Percent down the list: index 2 of 5 items gives 50.
            sliderY = currentIndex() * 100 / Math.max(1, itemCount - 1);

            for (int displayIdx = 0; displayIdx < windowItems; displayIdx++) {
                // Only the selected row gets the highlight, one 14-pixel tile for each tile of box
                // width.
                if (displayIdx == currentIndex() - scrollOffset) {
                    int tileCount = background / 14;
                    for (int t = 0; t < tileCount; t++) {
                        // Draw highlighted selection background
                        graphics.drawRegion(Menu.spriteSheet, 0, 0, 14, 14, 0,
                            baseX + 4 + t * 14, displayIdx * 14 + top + 7, 0);
                    }
                }
            }
        }

        graphics.setColor(4469504);
        // Draw scrollbar background (vertical)
        graphics.fillRect(baseX - 6 + background, top + 20 - 14, 3, bgHeight - 22 + 14);
        graphics.setColor(16777215);
        // Draw scrollbar thumb
        graphics.fillRect(baseX - 6 + background, top - 14 + 21 - (-bgHeight + 20) * sliderY / 100, 3, 10);

        drawFrame(graphics, baseX + 3, top + 6, background - 6, bgHeight - 11);

        // Time base for scrolling long texts
        int tick = (int) (System.currentTimeMillis() >>> 7);

        int textDrawWidth = background - 9 - 11;

        // Preview scrolling text for currently hovered overlay
        if (showPreview) {
            GameString previewString = null;
            if (previewLabel != null) {
                previewString = previewLabel;
            } else if (overlay != null) {
                previewString = overlay.caption;
            }
            if (previewString != null) {
                int availableWidth = Math.min(textDrawWidth, previewString.pixelWidth + 10);
                drawFrame(graphics, 5, 8, availableWidth, 17);
                graphics.setClip(5, 8, availableWidth, 14);
                int maxScroll = previewString.pixelWidth + 10 - availableWidth;
                // Bounces between 0 and maxScroll with a period of twice maxScroll ticks. The
                // modulo only runs when availableWidth is at most pixelWidth + 5, so maxScroll is
                // then at least 5.
                int textOffset = previewString.pixelWidth < availableWidth - 5 ? 0
                    : Math.abs(tick % (maxScroll << 1) - maxScroll);
                previewString.draw(graphics, 10 - textOffset, 17, 0);
            }
        }

        // Selection marker glyph
        byte charCode = GameScreen.textResource.charIndex('_');
        int charWidth = GameScreen.textResource.glyphWidth(charCode);
        GameString marker = new GameString("_", GameScreen.textResource);

        // Adjust clip area for item list rendering
        int listPadding = charWidth + (charWidth >> 2);
        int listDrawWidth = background - 9 - 25;
        graphics.setClip(baseX + 3 + 25 - listPadding, top + 7,
            listDrawWidth + listPadding, bgHeight - 12);

        // Draw visible menu items, with scrolling for longer labels
        for (int i = 0; i < windowItems; i++) {
            int menuIndex = i + scrollOffset;
            Layer layer = items[menuIndex];
            int scrollRange = layer.caption.pixelWidth + 10 - listDrawWidth;
            // The modulo only runs for captions wider than listDrawWidth, so scrollRange is then
            // at least 11.
            int textX = baseX + 28 - ((layer.caption.pixelWidth > listDrawWidth) ? -5 + Math.abs(tick % (scrollRange << 1) - scrollRange) : 0);
            int textY = top + 14 + i * 14;
            layer.paint(graphics, textX, textY);
            if (layer.selected) {
                // Draw selection marker
                marker.draw(graphics, textX - listPadding, textY, 0);
            }
        }

        // Draw logo above the list
        graphics.setClip(0, 0, width, top);
        if (!showToggle) {
            Image logo = GameScreen.logoImage;
            graphics.drawImage(logo, baseX + background - logo.getWidth(), top - logo.getHeight() + 2, 0);
        }

        // Reset clip
        graphics.setClip(0, 0, width, height);

        // Draw tooltip if a component is pending
        if (this.pending != null) {
            // tooltip is created in isEnabled, which must have run before a paint with pending
            // set.
            tooltip.draw(graphics, width - 2, height - 2, CharMap.ALIGN_BOTTOM_RIGHT);
        }
    }

    @Override
    public final boolean isEnabled() {
        // Static and created once, then shared by every Menu.
        if (tooltip == null) {
            tooltip = new GameString(0, GameScreen.textResource);
        }
        return super.isEnabled();
    }

    /**
     * Draw a decorative frame for menu boxes.
     */
    public static void drawFrame(Graphics s, int x, int y, int w, int h) {
        // The frame reaches 5 pixels left, right and below the box and 8 above it, so the preview
        // frame at (5, 8) ends exactly at the screen corner.
        s.setColor(4469504);
        s.drawRect(x, y, w, h);
        s.drawRect(x - 2, y - 5 - 3, w + 4, h + 10 + 3);
        s.drawRect(x - 5, y - 2 - 3, w + 10, h + 4 + 3);
        s.drawRect(x - 3, y - 4 - 3, w + 6, h + 8 + 3);
        s.drawRect(x - 4, y - 3 - 3, w + 8, h + 6 + 3);
        s.setColor(11763979);
        s.drawRect(x - 3, y - 3 - 3, 3, 6);
        s.drawRect(x - 3, y + h, 3, 3);
        s.drawRect(x + w, y - 3 - 3, 3, 6);
        s.drawRect(x + w, y + h, 3, 3);
        s.fillRect(x - 4, y - 2 - 3, 4, h + 5 + 3);
        s.fillRect(x + w + 1, y - 2 - 3, 4, h + 5 + 3);
        s.fillRect(x - 2, y - 4 - 3, w + 5, 7);
        s.fillRect(x - 2, y + h + 1, w + 5, 4);
        s.setColor(16759569);
        s.fillRect(x - 1, y - 4, w + 3, 3);
        s.drawRect(x - 2, y - 2 - 3, w + 4, h + 4 + 3);
        s.drawLine(x - 3, y - 1 - 3, x - 3, y + h + 1);
        s.drawLine(x + w + 3, y - 1 - 3, x + w + 3, y + h + 1);
        s.drawLine(x - 1, y - 3 - 3, x + w + 1, y - 3 - 3);
        s.drawLine(x - 1, y + h + 3, x + w + 1, y + h + 3);
    }
}
