/*
 * Holds text as glyph indices into a CharMap, with -1 marking a line break, and caches its pixel
 * width and line count. Each constructor and wrapText recompute both caches after chars changes.
 * wrapText rewrites the array in place, and drawing is passed to the CharMap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameString
{
	protected byte chars[];
	public int pixelWidth;
	/**
	 * One more than the number of -1 bytes, so even an empty string counts one line.
	 */
	public int lineCount;
	public CharMap charset;


	// ////////////////////////////////////////////////////////////////////////
	// Functions

	public GameString(int id, CharMap charMap)
	{
		charset = charMap;
		chars = charMap.readGlyph(id);
		pixelWidth = charMap.measureWidth(this);
		countLines();
	}

	/**
	 * Takes the given array without copying; concat and substring pass freshly built arrays.
	 */
	private GameString(byte[] b, CharMap charMap)
	{
		charset = charMap;
		chars = b;
		pixelWidth = charMap.measureWidth(this);
		countLines();
	}
	
	public GameString(String seed, CharMap charMap)
	{
		GameString tempGS = null;
		charset = charMap;
		chars = new byte[seed.length()];
		for (int i = 0; i < seed.length(); i++)
		{
			char c = seed.charAt(i);
			if (c != '\n')
				chars[i] = charMap.charIndex(c);
			else
				chars[i] = -1;
		}
		pixelWidth = charMap.measureWidth(this);
		countLines();
	}

	public static GameString concat(GameString gs1, GameString gs2)
	{
		GameString tempGS = null;
		// Charsets are compared by reference; on a mismatch gs1 itself is returned unchanged.
		if (gs1.charset != gs2.charset)
		{
			System.err.println("GameString Error : concat possible only on same type of GameStrings!");
			return gs1;
		}
		byte[] bytes = new byte[gs1.chars.length + gs2.chars.length];
		System.arraycopy(gs1.chars, 0, bytes, 0, gs1.chars.length);
		System.arraycopy(gs2.chars, 0, bytes, gs1.chars.length, gs2.chars.length);
		return new GameString(bytes, gs1.charset);
	}

	public static void wrapText(GameString wrapGS, int wrapWidth)
	{
		ByteArrayOutputStream bas = null;
		int x = 0;
		int lastLine = 0;
		int i = 0;
		GameString tempGS = null;
		bas = new ByteArrayOutputStream(wrapGS.chars.length);
		// Width x accumulates per glyph; a break is forced when it exceeds wrapWidth or a line
		// break is met. With glyphs 6 wide and wrapWidth 20, "ab cd" overflows at c (24), scans
		// back to the space, writes "ab" and a break, skips the space, and the tail "cd" is
		// appended afterwards.
		for (i = 0; i < wrapGS.chars.length; i++)
		{
			x += wrapGS.chars[i] == -1 ? 0 : wrapGS.charset.glyphWidth(wrapGS.chars[i]);
			if (x > wrapWidth || wrapGS.matchesChar(i, '\n'))
			{
				x = 0;
				int lastSpace = i;
				// Scans back to the nearest space or break, stopping at the line start.
				for (; !(wrapGS.matchesChar(i, ' ') || wrapGS.matchesChar(i, '\n')) && i > lastLine; i--);
				// No space was found since the line start, so the word is cut at the overflow
				// point instead, and the character there starts the new line's width.
				if (i == lastLine)
				{
					i = lastSpace;
					x = wrapGS.chars[i] == -1 ? 0 : wrapGS.charset.glyphWidth(wrapGS.chars[i]);
					for (int j = lastLine; j < i; j++)
						bas.write(wrapGS.chars[j]);
					lastLine = i;
				}
				else
				{
					for (int j = lastLine; j < i; j++)
						bas.write(wrapGS.chars[j]);
					lastLine = i;
				}
				bas.write(-1);				
				// Skips spaces and breaks after the cut, so the new line starts on a visible glyph
				// and an original break is not doubled.
				for (;lastLine < wrapGS.chars.length && (wrapGS.matchesChar(lastLine, ' ') || wrapGS.matchesChar(lastLine, '\n'));lastLine++);
			}
		}
		for (i = lastLine; i < wrapGS.chars.length; i++)
			bas.write(wrapGS.chars[i]);
		wrapGS.chars = bas.toByteArray();
		wrapGS.countLines();
		wrapGS.pixelWidth = wrapGS.charset.measureWidth(wrapGS);
	}

	// non-static
	public final void draw(Graphics g, int x, int y, int anchor)
	{
		GameString tempGS = null;
		charset.draw(g, x, y, anchor, this);
	}

	public final int length()
	{
		return chars.length;
	}

	public final GameString substring(int start, int end)
	{
		byte[] bytes = null;
		// end is exclusive; the copy is a new, independent GameString.
		bytes = new byte[end - start];
		System.arraycopy(chars, start, bytes, 0, end - start);
		return new GameString(bytes, charset);
	}

	public final boolean matchesChar(int index, char c)
	{
		// A -1 byte matches only '\n'; any other byte is looked up in the charset's table.
		if (chars[index] != -1)
			return charset.charTable[chars[index]] == c;
		else if (c == '\n')
			return true;
		return false;
	}

	public final void setChar(int index, int c)
	{
		chars[index] = (byte)c;
	}
	
	public final void countLines()
	{
		lineCount = 0;
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == -1)
				lineCount++;
		lineCount++;
	}

	public final int charAt(int index)
	{
		// An index past the end yields the space glyph instead of throwing.
		if (index < chars.length)
			return chars[index];
		return charset.charIndex(' ');
	}
}
