/*
 * Fits a text resource into a box at the bottom of an area. layout derives the margins, box
 * height, lines per page and usable text width from the area size and an optional icon. loadTextAt
 * loads the resource twice, wraps both copies to that width and records where each line starts. It
 * then turns the second copy into a blank mask that keeps only its newlines and first character.
 * Paging fields such as charPos, pageIndex and lineOffset are reset on each layout or load.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TextLayout {
    /**
     * Used both as the outer padding and as part of the text indent.
     */
    private static int MARGIN = 6;
    public GameString text;
    public GameString wrappedText;
    public GameString cursorText;
    public boolean enabled;
    public int scrollOffset;
    public int charPos;
    public int pageIndex;
    public int lineOffset;
    public int lineCount;
    public int topY;
    public int padding;
    public int contentWidth;
    public int textX;
    private int maxTextWidth;
    public int lineHeight;
    public int linesPerPage;
    public boolean ready;
    public boolean focused;
    public int[] lineStarts;
    public boolean pendingRedraw;
    public int offsetY;
    public Image iconImage;
    public Image arrowImage;
    public CharMap font;
    public boolean wrapped;
    public byte alignment;
    public long lastChange;
    private int posX;
    private int posY;
    private int startIndex;

    /**
     * posX and posY hold the area's width and height. The forced layout sets the sizes without
     * loading any text.
     */
    public TextLayout(int posX, int posY, CharMap font, Image icon, Image arrow) {
        this.posX = posX;
        this.posY = posY;
        ready = false;
        this.font = font;
        iconImage = icon;
        arrowImage = arrow;
        enabled = true;
        focused = false;
        scrollOffset = 0;
        pendingRedraw = false;
        wrapped = false;
        offsetY = 0;
        text = null;
        wrappedText = null;
        alignment = 0;
        layout(posX, posY, true);
        this.setSourceText(null);
    }

    public final void setSourceText(GameString source) {
        if (cursorText != null) {
            cursorText = null;
        }
        cursorText = source;
    }


    /**
     * Recomputes only when the size changes or forceRefresh is set. Without an icon, a 176x208
     * area gives contentWidth 164, textX 14 and maxTextWidth 156, with a box four font lines tall.
     * With an icon, the box is as tall as the icon and the text starts at the icon's width plus 9.
     */
    public final void layout(int newPosX, int newPosY, boolean forceRefresh) {
        if (newPosX != posX || newPosY != posY || forceRefresh) {
            padding = MARGIN;
            contentWidth = newPosX - (MARGIN << 1);
            if (iconImage == null) {
                CharMap cfont;
                lineHeight = 4 * (cfont = null != font ? font : null).lineHeight;
            } else {
                lineHeight = iconImage.getHeight();
            }
            topY = newPosY - lineHeight - MARGIN;
            charPos = 0;
            // Font lines per box: 4 without an icon, otherwise the icon height divided by the font
            // line height.
            linesPerPage = lineHeight / (null != font ? font : null).lineHeight;
            pageIndex = 1;
            lineOffset = 0;
            if (iconImage == null) {
                int helper;
                int border = (helper = MARGIN) + 2;
                textX = padding + border;
                maxTextWidth = contentWidth - border;
            } else {
                int border = iconImage.getWidth() + 3 + MARGIN;
                textX = border;
                maxTextWidth = contentWidth - border;
            }
            // A non-forced change reloads the last resource so the wrapping follows the new width.
            // posX and posY are updated only after that reload.
            if (!forceRefresh) {
                loadTextAt(startIndex);
            }
            posX = newPosX;
            posY = newPosY;
        }
    }

    /**
     * A negative index drops the text and leaves ready false.
     */
    public final void loadTextAt(int resourceIndex) {
        startIndex = resourceIndex;
        ready = false;
        if (text != null) {
            text = null;
        }
        if (wrappedText != null) {
            wrappedText = null;
        }
        if (resourceIndex >= 0) {
            scrollOffset = 0;
            pendingRedraw = false;
            text = new GameString(resourceIndex, font);
            wrappedText = new GameString(resourceIndex, font);
            if (text != null && wrappedText != null) {
                GameString.wrapText(text, maxTextWidth);
                GameString.wrapText(wrappedText, maxTextWidth);
                charPos = 0;
                pageIndex = 1;
                lineOffset = 0;
                text.countLines();
                lineCount = (null != text ? text.lineCount : 0) + 1;
                // From index 1 on, holds the start offset that follows each newline. The entry at
                // lineCount - 1 is then overwritten with the text length as an end marker.
                lineStarts = new int[lineCount + 1];
                int fillCount = 1;
                lineStarts[1] = 0;
                for (int i = 0; i < text.length(); i++) {
                    if (wrappedText.matchesChar(
                            i,
                            '\n')) {
                        // A newline that is the last character starts no new line.
                        if (i < text.length() - 1) {
                            lineStarts[fillCount] = (i + 1);
                            fillCount++;
                        }
                    } else {
                        // Every other character in the mask copy becomes a space, so wrappedText
                        // keeps the line breaks but no visible text. A newline at index 4 records
                        // 5 as the next line start.
                        wrappedText.setChar(
                                i,
                                font.charIndex(' '));
                    }
                }
                lineStarts[lineCount - 1] = text.length();
                wrappedText.setChar(0, text.charAt(0));
                ready = true;
            }
        }
    }

    /**
     * False when no text is loaded; true once charPos reaches the text length.
     */
    public final boolean isAtEnd() {
        return null != text && charPos >= text.length();
    }
}
