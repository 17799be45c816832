/*
 * Loads a bitmap font from a resource: one Image per glyph, a char table mapping characters to
 * glyph indexes, and lineHeight as the tallest glyph. Strings arrive as GameString arrays of glyph
 * indexes, where -1 marks a line break, and measureWidth and draw walk those arrays. readGlyph
 * separately rereads glyph bytes from the resource through a forward-only stream. It reopens that
 * stream when asked to go backward, and close releases it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Handles text alignment constants and font/glyph loading for game UI text.
* Supports alignment options (center, right, top left, bottom right, centered block, bottom left),
* and can load a packed font asset.
*/
public final class CharMap {

	/** Alignment options */
	public static int ALIGN_CENTER = 1;
	public static int ALIGN_RIGHT = 2;
	public static int ALIGN_TOP_LEFT = 3;
	public static int ALIGN_BOTTOM_RIGHT = 4;
	public static int ALIGN_CENTERED_BLOCK = 5;
	public static int ALIGN_BOTTOM_LEFT = 6;

	/** Characters of the digit map */
	private static String DIGIT_CHARS = "0123456789";

	private int headPos;
	public int lineHeight;
	private String path;
	
	private byte[] digitMap;
	private Image[] glyphImages;
	char[] charTable;
	private DataInputStream stream;
	/**
	 * Per-glyph stream positions, present only in the tagged format; readGlyph maps its argument
	 * through them.
	 */
	private int[] offsets;

	public CharMap(String font) {
		this.path = font;
		this.loadFont();
	}

	private boolean loadFont() {
		try {
			this.lineHeight = 0;
			DataInputStream dis = SoundManager.openResource(path);
			int magic;
			// The first int is either the tag of the offset-table format or a count of header
			// bytes to skip. Both layouts then give the glyph count as an unsigned byte, followed
			// by the chars and length-prefixed image data.
			if ((magic = dis.readInt()) != 0x42464F32) {
				// No offset table: the first int is a header length to skip
				dis.skipBytes(magic);
				// Read glyph count
				this.glyphImages = new Image[dis.readByte() & 0xFF];
				this.charTable = new char[this.glyphImages.length];
				for (int j = 0; j < this.charTable.length; j++)
					// Read glyph chars
					this.charTable[j] = dis.readChar();
				for (int j = 0; j < this.glyphImages.length; j++) {
					// Read glyph data length
					byte[] buf = new byte[dis.readShort()];
					// Read glyph image data
					dis.readFully(buf);
					// Create glyph image
					this.glyphImages[j] = Image.createImage(buf, 0, buf.length);
					if (this.glyphImages[j].getHeight() > this.lineHeight)
						// Track max glyph height for line height
						this.lineHeight = this.glyphImages[j].getHeight();
				}
			} else {
				// Font with glyph offset table: read offset table first
				offsets = new int[dis.readInt()];
				for (int j = 0; j < this.offsets.length; j++)
					// Read each offset
					offsets[j] = dis.readInt();
				// Skip to glyph count
				dis.skipBytes(dis.readInt());
				// Read glyph count
				this.glyphImages = new Image[dis.readByte() & 0xFF];
				this.charTable = new char[this.glyphImages.length];
				for (int j = 0; j < this.charTable.length; j++)
					// Read glyph chars
					this.charTable[j] = dis.readChar();
				for (int j = 0; j < this.glyphImages.length; j++) {
					// Read glyph data length
					byte[] buf = new byte[dis.readShort()];
					// Read glyph image data
					dis.readFully(buf);
					// Create glyph image
					this.glyphImages[j] = Image.createImage(buf, 0, buf.length);
					if (this.glyphImages[j].getHeight() > this.lineHeight)
						// Track max glyph height for line height
						this.lineHeight = this.glyphImages[j].getHeight();
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure digitMap stays null, and any fields already filled keep their values.
			return false;
		}
		// Build digit map for fast digit lookup
		this.digitMap = new byte[10];
		for (int i = 0; i < this.digitMap.length; i++) {
			// A digit missing from the font maps to glyph 0, because charIndex returns 0 for a
			// missing character.
			this.digitMap[i] = this.charIndex(DIGIT_CHARS.charAt(i));
		}
		return true;
	}

	/** Return index of character */
	public final byte charIndex(char ch) {
		// 0 is the result both for the first character and for a missing one, so callers cannot
		// tell the two apart.
		byte b = 0;
		int i = 0;
		while (i < this.charTable.length) {
			// Linear search for character index
			if (this.charTable[i] == ch) {
				b = (byte)i;
				break;
			}
			i++;
		}
		return b;
	}

	/** Read glyph data from stream at given position (for packed fonts) */
	protected final byte[] readGlyph(int pos) {
		if (this.offsets != null) pos = this.offsets[pos];

		// The stream only moves forward, so a target before headPos reopens the resource from the
		// start. For example, at headPos 500 a request for 200 reopens the resource and skips 200
		// bytes.
		if (this.stream == null || this.headPos > pos) {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.stream = SoundManager.openResource(path);
			this.headPos = 0;
		}
		byte[] buf = null;
		try {
			// Seek to desired glyph position in stream
			this.stream.skip(pos - this.headPos);
			this.headPos = pos;
			// Read glyph data length
			buf = new byte[this.stream.readShort()];
			// Read glyph image data
			this.stream.readFully(buf);
			// Update stream position
			this.headPos += 2 + buf.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf;
	}

	/** Close stream if open */
	public final void close() {
		try {
			if (stream != null) {
				this.stream.close();
				this.stream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Measure pixel width of string */
	public final int measureWidth(GameString str) {
		// Returns the width of the widest line: glyph widths 5 and 6, a break, then 4 give max(11,
		// 4) = 11.
		int maxw = 0;
		int linew = 0;
		for (int j = 0; j < str.chars.length; j++) {
			if (str.chars[j] != -1) {
				// Add glyph width for normal chars
				linew += this.glyphImages[str.chars[j]].getWidth();
			} else {
				// Track max line width
				if (linew > maxw) maxw = linew;
				linew = 0;
			}
			if (linew > maxw) maxw = linew;
		}
		return maxw;
	}

	/** Return image width for character index */
	public final int glyphWidth(byte idx) {
		return this.glyphImages[idx].getWidth();
	}

	/** Draw string with alignment and optional multi-line layout */
	public final void draw(Graphics g, int x, int y, int align, GameString str) {
		// By default the first line's top sits half a line above y, which centres a single line on
		// y.
		int ey = y - this.lineHeight / 2;
		int ex = 0;
		int lineHeight = this.lineHeight;
		int strPixelWidth = str.pixelWidth;
		int ltab = x;
		// With ALIGN_CENTERED_BLOCK, lineHeight 10, 3 lines and y = 100, ey = 95 - 15 + 5 = 85. Lines
		// then start at 85, 95 and 105, so the block spans 85 to 115 and is centred on 100.
		if (align == CharMap.ALIGN_CENTER) {
			// Align horizontally centered
			ltab = x - strPixelWidth / 2;
		} else if (align == ALIGN_RIGHT) {
			// Align right
			ltab = x - strPixelWidth;
		} else if (align == ALIGN_TOP_LEFT) {
			// Align top left
			ey = ey + lineHeight / 2;
			ltab = x;
		} else if (align == ALIGN_BOTTOM_RIGHT) {
			// Align bottom right
			ey = ey - lineHeight / 2;
			ltab = x - strPixelWidth;
		} else if (align == ALIGN_BOTTOM_LEFT) {
			// Align bottom left
			ey = ey - lineHeight / 2;
			ltab = x;
		} else if (align == ALIGN_CENTERED_BLOCK) {
			// Center horizontally
			ltab = x - strPixelWidth / 2;
			// Center all lines vertically
			ey = ey - (int)(str.lineCount * lineHeight / 2.0F) + lineHeight / 2;
		}
		for (int j = 0; j < str.chars.length; j++) {
			byte ch = str.chars[j];
			// Glyph index -1 starts a new line back at ltab, so every line shares the start
			// computed from the whole string's pixelWidth. Anchor 0 places each glyph's top-left
			// corner at the pen position.
			if (ch == -1) {
				// Newline: reset x, increment y
				ex = 0;
				ey = ey + lineHeight;
			} else {
				// Draw glyph image at current position
				g.drawImage(this.glyphImages[ch], ex + ltab, ey, 0);
				// Advance x by glyph width
				ex = ex + this.glyphImages[ch].getWidth();
			}
		}
	}
}
