package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Bitmap font parsed from a binary resource; glyphs are stored as point lists, then rasterized per
 * character, size level and colour, and cached as images.
 */
final class BitmapFont implements TextLayoutSource
{

	/**
	 * Shared by all instances and only ever grown, so drawChar reuses one array for every
	 * rasterized glyph.
	 */
	private static int scratchBuffer[];

	/**
	 * Base characters bitmap font-table
	 */

	private String chars;

	/**
	 * widths of the base characters
	 */

	private byte[] charWidths;

	/**
	 * max char width for text
	 */

	private int maxCharWidth;

	/**
	 * bitmap font glyphs
	 */

	private Vector[] glyphs;

	/**
	 * available glyph sizes for bitmap font
	 */

	private int[] levelSizes;

	/**
	 * describes if font is a fixed width font
	 */

	private boolean fixedWidth;

	/**
	 * Describes if a glyphs have an alpha or not
	 */

	private boolean hasAlpha;

	/**
	 * Describes if a glyphs have an outline or not
	 */

	private boolean outline;

	private int ascent;

	/**
	 * height of the text
	 */

	private int height;

	/**
	 * default padding of text
	 */

	private int padTop, padLeft, padRight, padBottom;

	private int baseline;


	/**
	 * ID of the font raw resource
	 */

	private int fontId;

	/**
	 * Cache of rasterized glyph images
	 */

	private ObjectCache glyphCache;


	private WidgetFactory context;


	private static Object lock = new Object();


	/**
	 * Returns null when the resource has no data or any exception occurs, so callers must handle a
	 * missing font.
	 */
	protected static TextLayoutSource obtain(int fontId, ObjectCache glyphCache, int requestedSize, BundleLoader resources, WidgetFactory context)
	{
		try
		{
			Integer id = new Integer(fontId);
			TextLayoutSource layout = (TextLayoutSource) glyphCache.get(id);
			if (layout != null)
			{
				return layout;
			}
			// Checks the cache again under the lock so two threads can't both parse and cache the
			// same font.
			synchronized (lock)
			{
				layout = (BitmapFont) glyphCache.get(id);
				if (layout != null)
				{
					return layout;
				}
				BitmapFont ret = new BitmapFont(fontId, resources, context);
				// A font whose resource was missing (id set to -1) is not cached, so a later call
				// tries to load it again.
				if (ret.fontId != -1)
				{
					glyphCache.put(id, ret);
					return ret;
				}
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private BitmapFont(int id, BundleLoader resources, WidgetFactory context) throws IOException
	{

		this.context = context;
		this.fontId = id;

		glyphCache = AppContext.getStorage().getImageResource(100, true);

		byte[] buf = resources.getBytes(fontId);
		if (buf != null)
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream is = new DataInputStream(bais);
			readFont(is);
		}
		else
		{
			// Marks the font as unusable for obtain.
			this.fontId = -1;
		}

	}

	/**
	 * The stream order is fixed: a NUL-terminated type name, then signed metric bytes, flags, a
	 * spare byte, the character table, the widths and the glyph levels.
	 */
	private void readFont(DataInputStream is) throws IOException
	{
		// Read font type

		StringBuffer t = new StringBuffer(100);
		char ch;
		// The type name ends at the first zero char; an unterminated name fails with EOFException.
		while ((ch = is.readChar()) != 0)
		{
			t.append(ch);
		}
		String fontType = t.toString();
		t.setLength(0);

		// read font metrics

		ascent = is.readByte();
		height = is.readByte();

		padLeft = is.readByte();
		padRight = is.readByte();
		padTop= is.readByte();
		padBottom = is.readByte();

		baseline = is.readByte();
		// Flag bits: 4 means alpha, 3 means fixed width, 1 means outline.
		byte flags = is.readByte();
		hasAlpha = ((flags >> 4) & 1) != 0;
		fixedWidth = ((flags >> 3) & 1) != 0;
		outline = ((flags >> 1) & 1) != 0;
		@SuppressWarnings("unused")
		byte bits = is.readByte();

		// read chars base table

		int len = is.readShort();

		// Entry i of chars, charWidths and each glyph level describe the same character.
		for (int i = 0; i < len; i++)
		{
			t.append(is.readChar());
		}
		chars = t.toString();

		// read char sizes

		charWidths = new byte[len];
		for (int i = 0; i < len; i++)
		{
			charWidths[i] = is.readByte();
			if (charWidths[i] > maxCharWidth)
			{
				maxCharWidth = charWidths[i];
			}
		}

		// read glyph data

		int glyphLevels = is.readByte();

		glyphs = new Vector[glyphLevels];
		levelSizes = new int[glyphLevels];

		// Each point takes x, y and, with alpha, one alpha byte.
		int recordSize = hasAlpha ? 3 : 2;

		for (int i = 0; i < glyphLevels; i++)
		{

			levelSizes[i] = is.readShort();

			glyphs[i] = new Vector(len);
			// read glyphs

			for (int j = 0; j < len; j++)
			{
				// Number of points in this glyph; zero stores an empty array so later indices
				// still line up with chars.
				int l = is.readShort();
				byte[] circles = new byte[l * recordSize];

				// Column that row-change opcodes measure x from.
				byte rowPtr = is.readByte();
				if (l != 0)
				{

					// Read bitmap glyphs
					int startX = is.readByte() + 128;
					int startY = is.readByte() + 128;

					int posX = startX, posY = startY;

					// store glyph data

					circles[0] = (byte) posX;
					circles[1] = (byte) posY;

					for (int ii = 1; ii < l; ii++)
					{

						int delta = is.readByte() + 128;
						if (delta < 0)
						{
							delta += 256;
						}

						// Top two bits select the action and the low five bits are the count; bit
						// 5 is not used.
						int action = delta >> 6, count = delta & 0x1F;

						// Emits count points moving right, for example posX 10 with count 3 gives
						// x 11, 12, 13 and leaves posX at 13.
						if (action == 0)
						{
							for (int jjj = 0; jjj < count; jjj++)
							{
								circles[recordSize * (ii + jjj)] = (byte) (posX + jjj + 1);
								circles[recordSize * (ii + jjj) + 1] = (byte) posY;
							}
							posX += count;
							ii += count - 1;
						}
						else if (action == 1)
						{
							// Skips count columns without emitting a run.
							posX += count;
						}
						else if (action == 2)
						{
							// Moves to the next row, starting count columns past rowPtr.
							posX = rowPtr + count;
							posY += 1;
						}
						else if (action == 3)
						{
							// Jumps down by an extra unsigned byte read from the stream.
							posX = rowPtr + count;
							posY += is.readByte() + 128;
						}

						circles[recordSize * ii] = (byte) posX;
						circles[recordSize * ii + 1] = (byte) posY;
					}

					if (hasAlpha)
					{
						// read packed alpha
						byte[] alpha = new byte[(l + 1) / 2];
						is.read(alpha);
						for (int ii = 0; ii < l; ii += 2)
						{
							int a2 = alpha[ii / 2];
							if (a2 < 0)
							{
								a2 += 256;
							}
							// Two points per byte, high nibble first; 15 maps to fully opaque,
							// otherwise n becomes n << 4 (7 gives 0x70).
							int fa = a2 >> 4;
							int sa = a2 & 0x0F;

							// store
							if (fa == 15)
							{
								circles[recordSize * ii + 2] = (byte) 0xFF;
							}
							else
							{
								circles[recordSize * ii + 2] = (byte) (fa << 4);
							}

							if (ii + 1 < l)
							{
								if (sa == 15)
								{
									circles[recordSize * (ii + 1) + 2] = (byte) 0xFF;
								}
								else
								{
									circles[recordSize * (ii + 1) + 2] = (byte) (sa << 4);
								}
							}
						}
					}

				}
				// store parsed glyph
				glyphs[i].addElement(circles);
			}
		}

	}

	/**
	 * Returns the ascent value read from the font.
	 */
	public final int getLineCount()
	{
		return ascent;
	}

	public final boolean isWrapped()
	{
		return fixedWidth;
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getAscent()
	{
		return baseline;
	}

	/**
	 * Characters not in the table have width 0, and drawChar draws nothing for them.
	 */
	public final int charWidth(char ch)
	{
		int i = chars.indexOf(ch);
		if (i < 0)
		{
			return 0;
		}
		return charWidths[i];
	}

	public final int charsWidth(char[] chars, int start, int len)
	{
		int w = 0;
		// Stops at the end of the array even if start + len goes past it.
		for (int i = start; i < start + len && i < chars.length; i++)
		{
			w += charWidth(chars[i]);
		}
		return w;
	}

	public final int stringWidth(String str)
	{
		if (str == null)
		{
			return 0;
		}
		int w = 0;
		for (int i = 0; i < str.length(); i++)
		{
			w += charWidth(str.charAt(i));
		}
		return w;
	}

	public final Object getNativeFont()
	{
		return null;
	}

	public final boolean isBold()
	{
		return false;
	}

	public final int getDescent()
	{
		return height - baseline;
	}

	/** Glyphs are drawn from the font's own sheet, never by the native font. */
	public final boolean isEmpty()
	{
		return false;
	}

	public final int getMaxCharWidth()
	{
		return maxCharWidth;
	}


	// DRAWING

	public final void drawChar(char ch, int x, int y, int anchor, GraphicsCanvas g)
	{

		int charListId = chars.indexOf(ch);
		if (charListId < 0)
		{
			return;
		}

		int pixelSize = 0;
		switch(pixelSize)
		{
			case 0:
			default:
			// width & height is default
			{
				// Maps pixelSize to a level index; a value between two sizes takes the nearer one,
				// and ties go to the lower index.
				if(levelSizes.length == 1)
				{
					pixelSize = 0;
					break;
				}

				int currentIndex = 0;
				while(currentIndex < levelSizes.length && pixelSize >= levelSizes[currentIndex])
				{
					currentIndex++;
				}
				if(currentIndex == 0)
				{
					// smaller than the smallest
					pixelSize = 0;
					break;
				}

				if(currentIndex == levelSizes.length)
				{
					// bigger than the biggest
					pixelSize = levelSizes.length - 1;
					break;
				}

				int distanceToBigger = Math.abs(pixelSize - levelSizes[currentIndex - 1]);
				int distanceToSmaller = Math.abs(pixelSize - levelSizes[currentIndex]);

				pixelSize = distanceToBigger <= distanceToSmaller ? currentIndex - 1 : currentIndex;

				break;
			}
		}

		// no such font level - fall back to the first one
		if(pixelSize >= glyphs.length)
		{
			pixelSize = 0;
		}

		int clColor;
		// copy color, get opaque; tCol keeps only the rgb part
		int tCol = (clColor = 0xFF000000 | (g.getColor() & 0x00FFFFFF)) & 0x00FFFFFF;

		// prepare data refs to use in loops faster & convenient
		int[] data = null;

		// prepare data
		boolean outlined = this.outline;
		boolean alphaGl = this.hasAlpha;

		// split color into components
		int rC = (clColor >> 16) & 0xFF;
		int gC = (clColor >> 8) & 0xFF;
		int bC = clColor & 0xFF;

		// prepare for hash key
		rC /= 16;
		gC /= 16;
		bC /= 16;

		// Cache key layout: char index from bit 32 up, font id mod 16 in bits 28-31, size key in
		// 16-19, and the top nibble of each colour channel in the low 12 bits.
		int sizeKey = pixelSize / 2;

		int fId = this.fontId % 16;

		// For example colour 0x3366CC gives r 3, g 6, b 12, so the low bits are 0x36C; colours
		// that share these nibbles share one cached image.
		long mcr = ((fId) << 28) &0xF0000000L;
		mcr += ((long) charListId) << 32;
		mcr += ((sizeKey) << 16) &0x000F0000;
		mcr += ((rC) << 8) &0xF00;
		mcr += (gC << 4) &0xF0;
		mcr += bC &0x0F;

		// check if char glyph is in cache
		Long glId = new Long(mcr);

		GraphicsImage cbmp = (GraphicsImage) glyphCache.get(glId);

		if (cbmp == null)
		{
			// rasterize char

			// init values
			int rWidth = charWidth(ch) + padLeft + padRight;
			int rHeight = height + padTop + padBottom;
			// Padding is added on every side so outline pixels near the edge still fit.
			int rLen = rWidth * rHeight;

			// draw it
			// reuse data
			if (scratchBuffer == null || scratchBuffer.length < rWidth * rHeight)
			{
				scratchBuffer = new int[rWidth * rHeight];
			}

			data = scratchBuffer;

			// get font glyph

			byte[] glyph = (byte[]) glyphs[pixelSize].elementAt(charListId);

			int gl = glyph.length;

			// clear to transparent white

			fillArray(data, 0, rLen, 0xFFFFFF);


			// Must match the record size used when the glyph was parsed.
			int recordSize = alphaGl ? 3 : 2;

			// plot glyph
			for (int i = 0; i < gl; i += recordSize)
			{

				byte startX = glyph[i];
				byte startY = glyph[i + 1];

				// Points that fall outside the buffer are skipped.
				int start = startX + startY * rWidth;
				if (start < 0 || start >= rLen)
				{
					continue;
				}

				// calculate blend factor

				int alpha = 0;

				// set color value
				if (alphaGl)
				{
					alpha = glyph[i + 2];
					if (alpha < 0)
					{
						alpha += 256;
					}
				}
				else
				{
					alpha = 0xFF;
				}

				if (alpha == 255)
				{
					data[start] = clColor;
				}
				else
				{
					// Keeps the text colour and puts the point alpha in the top byte.
					data[start] = tCol + (alpha << 24);
				}

				int sX, sY;
				int eX, eY;

				// outline

				if (outlined)
				{
					sX = startX - 1;

					if (sX < 0)
					{
						sX = 0;
					}

					eX = startX + 1;

					if (eX > rWidth - 1)
					{
						eX = rWidth - 1;
					}

					sY = startY - 1;

					if (sY < 0)
					{
						sY = 0;
					}

					eY = startY + 1;

					if (eY > rHeight - 1)
					{
						eY = rHeight - 1;
					}

					int offset = sY * rWidth;

					for (int row = sY; row <= eY; row++)
					{

						for (int col = sX; col <= eX; col++)
						{

							// Only pixels still at the clear value get the semi-transparent white
							// outline, so glyph pixels plotted earlier stay as they are.
							if (data[offset + col] == 0xFFFFFF)
							{
								data[offset + col] = 0xA0FFFFFF;
							}

						}

						offset += rWidth;

					}
				}
			}

			Image img = null;

			img = Image.createRGBImage(data, rWidth, rHeight, true);

			cbmp = new GraphicsImage();
			cbmp.image = img;

			// A failed cache insert is ignored; the glyph is still drawn this time.
			try
			{
				// cache glyph
				glyphCache.put(glId, cbmp);
			}
			catch (Exception e)
			{
			}
		}

		// Anchor 20 is top-left; shifting by the padding puts the glyph origin at (x, y).
		g.drawImage(cbmp, x - padLeft, y - padTop, 20);
	}


	/**
	 * Fills the first len entries of target with data; offset is not used.
	 */
	private static void fillArray(int[] target, int offset, int len, int data)
	{
		for (int i = 0; i < len; i++)
		{
			target[i] = data;
		}
	}
}
