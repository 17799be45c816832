package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * A scrollable list panel showing the best times.
 *
 * <p>A clip-rectangle is set to the list area before rendering entries
 * so only the visible scroll window is drawn.  A scrollbar is drawn
 * to the right of the time column when the list overflows.
 */
public final class ScrollList
extends Component
{
	// /////////////////////////////////////////////////////////////////////////
	// Data

	private CharMap charMap;
	/** Formatted best times displayed in the list. */
	private GameString items[];
	/** Pre-rendered rank numbers for each item. */
	private GameString numbers[];
	/** Header label for the number column. */
	private GameString firstLabel;
	/** Header label for the time column. */
	private GameString secondLabel;
	/** Label drawn in the bottom-right corner. */
	private GameString cursorIcon;
	/** Title drawn in the top-left frame. */
	private GameString marker;

	/** Size of the screen used during last layout. */
	private int lastWidth, lastHeight;
	/** The component made current by actions 4, 5 and 6. */
	public Component pendingScreen;

	// Layout
	/** X position of the time column; the scrollbar is drawn just right of it. */
	private int barX, valueX;
	/** Current scroll offset (pixels from the top). */
	private int scrollOffset, maxScroll, scrollPos;
	/** Total length of the scrollbar track in pixels. */
	private int trackHeight;
	/** Length of the thumb block in pixels. */
	private int thumbLength;
	/** Total pixel height of all entries. */
	private int contentHeight, viewHeight;

	// /////////////////////////////////////////////////////////////////////////
	// Functions

	public ScrollList(int width, int height, CharMap gameString)
	{
		charMap = gameString;
		lastWidth = width;
		lastHeight = height;
	}

	public final boolean isEnabled()
	{
		// Rebuilds every label and time entry each time it is called, then forces a layout.
		items = null;
		numbers = null;
		items = new GameString[SoundManager.getScoreCount()];
		numbers = new GameString[SoundManager.getScoreCount()];
		firstLabel = new GameString(17, charMap);
		secondLabel = new GameString(22, charMap);
		cursorIcon = new GameString(0, charMap);
		marker = new GameString(7, charMap);
		for (int i = 0; i < SoundManager.getScoreCount(); i++)
		{
			int value = SoundManager.bestTimes[i];
			String string;
			// 3000000 is shown as an empty entry
			if (value == 3000000) 
				string = "-";
			else
			{
				// Value is in milliseconds; digits are split from tenths of seconds upward, e.g.
				// 83000 gives 01''23.
				int ms = value / 1000;
				int sl = ms % 10;
				ms /= 10;
				int s = ms % 6;
				ms /= 6;
				int ml = ms % 10;
				int m = ms / 10 % 6;
				string = "" + m + ml + "''" + s + sl;
			}
			items[i] = new GameString(string, charMap);
			numbers[i] = new GameString("" + (i + 1), charMap);
		}
		layout(lastWidth, lastHeight, true);
		return true;
	}

	private void layout(int width, int height, boolean forced)
	{
		// Layout is recomputed only on a size change unless forced, and always resets scrolling to
		// the top.
		if (width == lastWidth && height == lastHeight && !forced)
			return;
		int maxEntryWidth = 0, maxDescWidth = 0;
		for (int i = 0; i < SoundManager.getScoreCount(); i++)
		{
			int n;
			if ((n = charMap.measureWidth(items[i])) > maxEntryWidth)
				maxEntryWidth = n;
			if ((n = charMap.measureWidth(numbers[i])) > maxDescWidth)
				maxDescWidth = n;
		}
		int n = charMap.measureWidth(firstLabel);
		if (n > maxDescWidth)
			maxDescWidth = n;
		n = charMap.measureWidth(secondLabel);
		if (n > maxDescWidth)
			maxDescWidth = n;
		// Each row is 1.25 line heights; content height uses GameScreen.mapCount rather than the
		// number of items.
		contentHeight = (charMap.lineHeight + (charMap.lineHeight >> 2)) * GameScreen.mapCount;
		// Seven line heights are reserved for the title, headers and bottom label.
		viewHeight = height - charMap.lineHeight * 7;
		trackHeight = viewHeight;
		// Thumb length is proportional to the visible fraction of the content.
		thumbLength = trackHeight * viewHeight / contentHeight;
		// Free width is split into three equal gaps around the number and time columns.
		int gap = (width - maxEntryWidth - maxDescWidth) / 3;
		barX = width - gap - gap / 6;
		valueX = gap + maxDescWidth + gap / 6;
		scrollOffset = 0;
		maxScroll = contentHeight - viewHeight;
		scrollPos = scrollOffset;
		lastWidth = width;
		lastHeight = height;
	}

	public final void render3D(Graphics3D g3d, Transform tr)
	{
	}

	public final void paint(Graphics g, int width, int height)
	{
		layout(width, height, false);
		marker.draw(g, 10, 14, 0);
		Menu.drawFrame(g, 5, 5, marker.pixelWidth + 10, 17);
		if (items != null)
		{
			int listHeight = height - (7 * charMap.lineHeight);
			int yPos = 5 * charMap.lineHeight, yOffset = charMap.lineHeight + (charMap.lineHeight >> 2);
			// When everything fits, the clip shrinks to the rows themselves so the frame hugs the
			// list.
			if (trackHeight >= contentHeight)
				listHeight = yOffset * items.length;
			firstLabel.draw(g, valueX, yPos - charMap.lineHeight, CharMap.ALIGN_RIGHT);
			secondLabel.draw(g, barX, yPos - charMap.lineHeight, CharMap.ALIGN_RIGHT);
			int y = yPos - (charMap.lineHeight >> 1);
			// set clipping rect to draw the entries
			g.setClip(0, y, width, listHeight);
			for (int i = 0; i < items.length; i++)
			{
				numbers[i].draw(g, valueX, yPos - scrollOffset, CharMap.ALIGN_RIGHT);
				items[i].draw(g, barX, yPos - scrollOffset, CharMap.ALIGN_RIGHT);
				yPos += yOffset;
			}
			// draw scrollbar
			if (trackHeight < contentHeight)
			{
				g.setColor(0x443300);
				g.fillRect(barX + 4, y, 3, trackHeight);
				// Maps the scroll offset onto the track so the thumb moves in proportion.
				int scrollPos = scrollOffset * trackHeight / contentHeight;
				g.setColor(0xFFFFFF);
				g.fillRect(barX + 4, y + scrollPos, 3, thumbLength + 1);
				g.setClip(0, 0, width, height);
			}
			// The clip is restored before drawing the frame and corner label, which lie outside
			// the list area.
			g.setClip(0, 0, width, height);
			int x = valueX - firstLabel.pixelWidth - 3;
			y -= (charMap.lineHeight + 3);
			int frameWidth = barX + 3 - x;
			int frameHeight = listHeight + charMap.lineHeight + 4;
			if (trackHeight < contentHeight)
				frameWidth += 4;
			Menu.drawFrame(g, x, y, frameWidth, frameHeight);
		}
		cursorIcon.draw(g, width - 2, height - 2, CharMap.ALIGN_BOTTOM_RIGHT);
	}

	public final void onShow()
	{
		// Scrolling is stepped one pixel per call toward scrollPos, producing a smooth slide.
		if (dirty)
			return;
		if (scrollPos < scrollOffset)
		{
			scrollOffset--;
			// Overshooting either end clamps the offset and cancels the remaining target.
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
				scrollPos = scrollOffset;
			}
		}
		else if (scrollPos > scrollOffset)
		{
			scrollOffset++;
			if (scrollOffset > maxScroll)
			{
				scrollOffset = maxScroll;
				scrollPos = scrollOffset;
			}
		}
	}

	public final void onItemChanged(int action)
	{
		switch (action)
		{
		case 0:
			// A new scroll of four line heights starts only when the list overflows and no earlier
			// scroll is still running.
			if (trackHeight < contentHeight && scrollPos == scrollOffset)
				scrollPos = scrollOffset - (charMap.lineHeight << 2);
			break;

		case 1:
			if (trackHeight < contentHeight && scrollPos == scrollOffset)
				scrollPos = scrollOffset + (charMap.lineHeight << 2);
			break;

		case 4:
			// Action 4 falls through into the default, which just breaks.
			current = pendingScreen;
		default:
			break;

		case 5:
		case 6:
			current = pendingScreen;
			break;
		}
	}
}
