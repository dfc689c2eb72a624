import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * System font or bitmap font, with color and drop shadow
 */
public final class BitmapFont {

	private Font font;
	private int textColor;
	private int baseline;
	private boolean shadow;

	private int padY;
	private int lineHeight;
	private int spacing;

	private SpriteImage sheet;

	private int characterCount;
	private int[] sortedCharCodes;
	private int[] imageIndexMap;

	private short[] imageX;
	private short[] imageY;
	private byte[] imageWidth;
	private byte[] imageHeight;
	private byte[] imageOffsetX;
	private byte[] imageOffsetY;
	private byte[] imageAdvance;

	private byte[] compositeOffset;
	private byte[] compositeAdvance;

	/**
	 * creates a system font or loads a bitmap font, depending on the style bits
	 */
	public BitmapFont(long fontStyle) {
		
		// top 24 bits all set: system font described by the lower bits
		// face = 0x60, style = 0x07, size = 0x18, shadow = 0x80
		// line spacing = 0xF00, vertical padding = 0xF000, color = 0xFFFFFF0000
		// otherwise: high word = font image id, low word = index id
		if ((fontStyle & 0xFFFFFF0000000000L) != 0xFFFFFF0000000000L) {
			load((int) (fontStyle >>> 32), (int) fontStyle);
			return;
		}

		this.font = Font.getFont((int) (fontStyle & 0x60L), (int) (fontStyle & 0x7L),
				(int) (fontStyle & 0x18L));
		// Bits 16 to 39 hold the RGB color, so shifting right by 16 leaves a 24-bit value; for
		// example 0x00FF000000 gives 0xFF00.
		this.textColor = (int) ((fontStyle & 0xFFFFFF0000L) >> 16);
		this.padY = (int) ((fontStyle & 0xF000L) >> 12);
		int lineSpacing = (int) ((fontStyle & 0xF00L) >> 8);
		this.shadow = (fontStyle & 0x80L) != 0L;
		// Padding is added to both the line height and the baseline, so rows of text move down
		// together by padY.
		this.lineHeight = this.font.getHeight() + lineSpacing + this.padY;
		this.baseline = this.font.getBaselinePosition() + this.padY;

		this.font.charWidth('W');
	}

	/**
	 * Load font from jar file
	 *
	 * @param fontImageId
	 * @param indexId
	 */
	private void load(int fontImageId, int indexId) {
		try {
			DataInputStream ds;

			// font image
			sheet = new SpriteImage(ResourceLoader.loadResource(fontImageId));

			
			ds = new DataInputStream(ResourceLoader.openStream(indexId));
			// read head bytes, the first four are skipped
			ds.readUnsignedByte();
			ds.readUnsignedByte();
			ds.readUnsignedByte();
			ds.readUnsignedByte();
			baseline = ds.readUnsignedByte();
			lineHeight = ds.readUnsignedByte();

			// The spacing is signed, so a negative value packs glyphs closer together.
			spacing = ds.readByte();

			ds.readByte();

			// initialize variables
			int numPrimary = ds.readUnsignedShort(); 
			int numExtended = ds.readUnsignedShort(); 

			characterCount = numPrimary + numExtended; 
			sortedCharCodes = new int[characterCount]; 
			imageIndexMap = new int[characterCount]; 
			imageX = new short[numPrimary]; 
			imageY = new short[numPrimary]; 
			imageWidth = new byte[numPrimary]; 
			imageHeight = new byte[numPrimary]; 
			imageOffsetX = new byte[numPrimary]; 
			imageOffsetY = new byte[numPrimary]; 
			imageAdvance = new byte[numPrimary]; 

			compositeOffset = new byte[numExtended];
			compositeAdvance = new byte[numExtended];

			// read character list
			char[] mainChars = ds.readUTF().toCharArray(); 
			// read main table
			for (int i = 0; i < numPrimary; i++) {
				 imageX[i] = ds.readShort();
				 imageY[i] = ds.readShort();
				 imageWidth[i] = ds.readByte();
				 imageHeight[i] = ds.readByte();
				 imageOffsetX[i] = ds.readByte();
				 imageOffsetY[i] = ds.readByte();
				 imageAdvance[i] = ds.readByte();

				// One padding byte per record keeps each primary entry at 10 bytes.
				ds.readByte();
			}

			// read extended characters list
			char[] extendedChars = ds.readUTF().toCharArray();
			// read extended characters
			for (int i = 0; i < numExtended; i++) {
				 compositeOffset[i] = ds.readByte();
				 compositeAdvance[i] = ds.readByte();
			}
			ds.close();

			// merge both lists into one index sorted by char code
			int i = 0;
			int j = 0;
			int k;
			// This merges two lists that are each sorted by char code. The result stays sorted
			// only if both lists in the file are sorted, and glyphIndex needs that for its binary
			// search.
			for (k = 0; k < characterCount; k++) {
				// Once the extended list runs out, the rest come from the primary list. On a tie
				// the extended entry wins, so both copies of that code get into sortedCharCodes.
				if (j == numExtended
						|| (i < numPrimary && mainChars[i] < extendedChars[j])) {
					// positive: primary glyph index + 1
					imageIndexMap[k] = i + 1;
					sortedCharCodes[k] = mainChars[i++];
				} else {
					// negative: -(extended index + 1)
					imageIndexMap[k] = -j - 1;
					sortedCharCodes[k] = extendedChars[j++];
				}
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * binary search in character code table, help function
	 *
	 * @param character
	 * @return
	 */
	private int glyphIndex(char character) {
		int i;
		// Code 0 means the character has no glyph in either table; callers treat it as zero width
		// and draw nothing.
		if ((i = Util.binarySearch(sortedCharCodes, character, -1,
				characterCount - 1)) >= 0) {
			return imageIndexMap[i];
		}
		return 0;
	}

	/**
	 * getter
	 *
	 * @return
	 */
	public final int getLineHeight() {
		return lineHeight;
	}

	/**
	 * summarize all character width
	 *
	 * @param str
	 * @return
	 */
	public final int stringWidth(String str) {
		int chars = str == null ? 0 : str.length();
		int width = 0;
		String s = str;
		BitmapFont font = this;

		// System fonts measure the whole string in one call. The bitmap path sums per-character
		// advances and returns 0 for a null string.
		if (font.font != null) {
			return font.font.substringWidth(s, 0, chars);
		} else {
			width = 0;
			if (s != null) {
				for (int i = 0; i < chars; i++) {
					width += font.charWidth(s.charAt(i));
				}
			}
			return width;
		}
	}

	/**
	 * get width of a character
	 * characters 1 and 2 are markers of width 0 and 1
	 *
	 * @param character
	 * @return
	 */
	public final int charWidth(char character) {
		if (font != null)
			return font.charWidth(character);
		if (character == 1)
			return 0;
		if (character == 2) {
			return 1;
		}
		int width = 0;

		int imageIndex;
		if ((imageIndex = glyphIndex(character)) > 0) {
			// Primary glyphs get the font-wide spacing added, while composite entries use their
			// advance as it is.
			width = imageAdvance[(imageIndex - 1)] + spacing;
		} else if (imageIndex < 0) {
			width = compositeAdvance[(-1 - imageIndex)];
		}
		return width;
	}

	/**
	 * summarize the width of a char array
	 *
	 * @param chars
	 * @param startIndex
	 * @param length
	 * @return
	 */
	public final int charsWidth(char[] chars, int startIndex, int length) {
		int width = 0;
		int end = startIndex + length;
		for (int i = startIndex; i < end; i++) {
			width += charWidth(chars[i]);
		}
		return width;
	}

	/**
	 * wraper
	 *
	 * @param chars
	 * @return
	 */
	public final int charsWidth(char[] chars) {
		return charsWidth(chars, 0, chars.length);
	}

	/**
	 * draw
	 *
	 * @param graphics
	 * @param str
	 * @param centerY
	 * @param flags
	 */
	public final void drawString(Graphics graphics, String str, int centerY,
			int flags) {
		drawChars(graphics, str.toCharArray(), 0, str.length(), centerY,
				flags, graphics.getClipX(), graphics.getClipY(),
				graphics.getClipWidth(), graphics.getClipHeight(), 20);
	}

	/**
	 * draw
	 *
	 * @param graphics
	 * @param str
	 * @param centerY
	 * @param flags
	 * @param align
	 */
	public final void drawString(Graphics graphics, String str, int centerY,
			int flags, int align) {
		drawChars(graphics, str.toCharArray(), 0, str.length(), centerY,
				flags, graphics.getClipX(), graphics.getClipY(),
				graphics.getClipWidth(), graphics.getClipHeight(), align);
	}

	/**
	 * draw
	 *
	 * @param graphics
	 * @param chars
	 * @param i
	 * @param j
	 */
	public final void drawChars(Graphics graphics, char[] chars, int i, int j) {
		drawChars(graphics, chars, 0, chars.length, i, j, graphics.getClipX(),
				graphics.getClipY(), graphics.getClipWidth(),
				graphics.getClipHeight(), 17);
	}

	/**
	 * draw
	 *
	 * @param graphics
	 * @param str
	 * @param maxX
	 * @param angle
	 * @param x4
	 * @param y4
	 */
	public final void drawString(Graphics graphics, String str, int maxX,
			int angle, int x4, int y4) {
		drawChars(graphics, str.toCharArray(), 0, str.length(), maxX, angle, 0,
				0, x4, y4, 33);
	}

	/**
	 * main draw function
	 *
	 * @param graphics
	 * @param chars
	 * @param startIndex
	 * @param length
	 * @param x
	 * @param y
	 * @param clipX
	 * @param clipY
	 * @param clipWidth
	 * @param clipHeight
	 * @param direction
	 */
	public final void drawChars(Graphics graphics, char[] chars,
			int startIndex, int length, int x, int y, int clipX, int clipY,
			int clipWidth, int clipHeight, int direction) {
		ClipStack.pushClip(graphics);
		try {
			y += padY;
			if (this.font != null) {
				// x is reused below to hold the measured width, so the original anchor is copied
				// first.
				int drawX = x;
				int drawY = y;
				
				x = charsWidth(chars, startIndex, length);

				// Bit 0x1 centres horizontally and 0x8 aligns right. The bitmap branch reads the
				// same bits.
				if ((direction & 0x1) > 0)
					drawX -= x >> 1;
				else if ((direction & 0x8) > 0) {
					
					drawX -= x;
				}

				// In this branch 0x20 and 0x40 can both apply, each subtracting its own offset. In
				// the bitmap branch they are exclusive.
				if ((direction & 0x20) > 0)
					drawY -= lineHeight;
				if ((direction & 0x40) > 0)
					drawY -= baseline;
				else if ((direction & 0x2) > 0) {
					drawY -= lineHeight >> 1;
				}
				graphics.setFont(this.font);

				// The shadow is a single black copy shifted one pixel down and right, drawn under
				// the text in the caller's colour. textColor is not applied in that case.
				if (shadow) {
					int color = graphics.getColor();
					graphics.setColor(0);
					graphics.drawChars(chars, startIndex, length, drawX + 1,
							drawY + 1, 20);
					graphics.setColor(color);
				} else if (textColor != 16777214) {
					// 0xFFFFFE keeps the current color
					graphics.setColor(textColor);
				}
				graphics.drawChars(chars, startIndex, length, drawX, drawY, 20);
			} else {
				int offsetX = charsWidth(chars, startIndex, length);

				// horizontal anchor
				if ((direction & 0x1) != 0) {
					x -= offsetX >> 1;
				} else if ((direction & 0x8) != 0) {
					x -= offsetX;
				}

				// vertical anchor
				if ((direction & 0x20) != 0) {
					y -= lineHeight;
				} else if ((direction & 0x40) != 0) {
					y -= baseline;
				} else if ((direction & 0x2) > 0) {
					y -= lineHeight >> 1;
				}

				int imageIndex;

				int w;
				int h;
				int dx;
				int dy;
				int advance;
				int drawMinX;
				int drawMinY;
				int drawMaxX;
				int drawMaxY;

				int endIndex = startIndex + length;
				for (int i = startIndex; i < endIndex; i++) {

					// zero-width marker
					if (chars[i] == '\001')
						continue;
					if (chars[i] == '\002') {
						x++;
						continue;
					}

					// draw
					if ((imageIndex = glyphIndex(chars[i])) > 0) {
						imageIndex--;

						// get char info
						w = imageWidth[imageIndex];
						h = imageHeight[imageIndex];
						dx = imageOffsetX[imageIndex];
						dy = imageOffsetY[imageIndex];
						advance = imageAdvance[imageIndex];

						drawMinX = x + dx;
						drawMinY = y + dy;

						// calculate max
						drawMaxX = drawMinX + w;
						drawMaxY = drawMinY + h;

						// calculate min
						drawMinX = Math.max(drawMinX, clipX);
						drawMinY = Math.max(drawMinY, clipY);

						// clamp max to the clip area
						drawMaxX = clipWidth < 0 ? drawMaxX : Math.min(
								drawMaxX, clipX + clipWidth);
						drawMaxY = clipHeight < 0 ? drawMaxY : Math.min(
								drawMaxY, clipY + clipHeight);

						w = drawMaxX - drawMinX;
						h = drawMaxY - drawMinY;

						if (w > 0 && h > 0) {
							// Each glyph is cut out by clipping to its rectangle and drawing the
							// whole sheet offset so the glyph lands at (x+dx, y+dy). For example,
							// a glyph at sheet (40,8) drawn at x=10 with dx=1 draws the sheet at
							// -29.
							graphics.setClip(drawMinX, drawMinY, w, h);

							// draw the glyph from the sheet
							sheet.drawAt(graphics, x + dx - imageX[imageIndex],
									y + dy - imageY[imageIndex]);
						}

						x += advance + spacing;
					} else if (imageIndex < 0) {
						x += compositeAdvance[-1 - imageIndex];
					}
				}
			}
		} catch (Exception localException2) {
		}
		// This restores the clip changed per glyph. It sits outside the try, so it also runs after
		// a caught exception.
		ClipStack.popClip(graphics);
	}

	/**
	 * help to wrap text
	 *
	 * @param str
	 * @param maxWidth
	 * @return
	 */
	public final char[][] wrapText(String str, int maxWidth) {
		StringBuffer sbStart = new StringBuffer(200); 
		StringBuffer sbLength = new StringBuffer(200); 
		StringBuffer sbWidth = new StringBuffer(200); 
		
		char[] textGroup0 = str.toCharArray();

		int pos = 0;
		int lineWidth = 0;
		int lineStart = 0;
		int breakPos = 0;
		int length = str.length();

		// The arrays returned are the text, then line starts, lengths and widths, each stored as a
		// char. Values above 65535 would wrap.
		while (pos < length) {
			switch (textGroup0[pos]) {
			// skipped at the start of a line, else a break point like space
			case '\003':
			case '\013': // VT
			case '\014': // FF
				// These controls are skipped at the start of a line; otherwise they fall through
				// and act as a break point like space.
				if (lineWidth == 0) {
					pos++;
					continue;
				}
	
			case '\u0020':  // SPACE
				breakPos = pos;
				break;
				
			case '\n': // new line in the middle of a block
				sbStart.append((char) lineStart);
				sbLength.append((char) (pos - lineStart));
				sbWidth.append((char) lineWidth);
				pos++;
				lineWidth = 0;
				breakPos = pos;
				lineStart = pos;
				continue;
			}
			int prevWidth = lineWidth;
			// When the width limit is reached, the line ends at the last break point. If there was
			// none, it is cut before the current character.
			if ((lineWidth += charWidth(textGroup0[pos])) >= maxWidth) {
				sbStart.append((char) lineStart);
				// Wrapped at an earlier break, the line is only as wide as the text before it.
				sbWidth.append((char) (lineStart == breakPos ? prevWidth : charsWidth(textGroup0, lineStart, breakPos - lineStart)));
				if (lineStart == breakPos) {
					sbLength.append((char) (pos - lineStart));
					
					breakPos = pos;
					lineWidth = charWidth(textGroup0[pos]);
				} else {
					sbLength.append((char) (breakPos - lineStart));
					// A space at the break is dropped from the start of the next line.
					if (textGroup0[breakPos] == ' ') {
						breakPos++;
					}
					// The new line's width is measured from breakPos up to and including the
					// current character.
					lineWidth = charsWidth(textGroup0, breakPos, pos + 1 - breakPos);
				}
				lineStart = breakPos;
			}
			pos++;
		}

		// Text left after the loop becomes the last line; empty input gives no lines.
		if (length - lineStart > 0) {
			sbStart.append((char) lineStart);
			sbLength.append((char) (length - lineStart));
			sbWidth.append((char) charsWidth(textGroup0, lineStart, length - lineStart));

		}

		return new char[][] { textGroup0, 
				sbStart.toString().toCharArray(),
				sbLength.toString().toCharArray(),
				sbWidth.toString().toCharArray() };
	}
}
