/*
 * Implements a bitmap font from one glyph-strip image plus a metrics resource of "x,width|" pairs,
 * indexed from the space character. createFont loads the PNG, and the constructor reads and parses
 * the matching .mfd file into charBounds. Drawing copies each glyph's region of the strip.
 * Measuring adds a one-pixel gap after every character, and truncate uses those widths to shorten
 * text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CustomFont {
    /**
     * One slot per character code from 32 (space) through 255.
     */
    private static final int TABLE_SIZE = 224;
    /**
     * Set to the strip image's height; drawStringAligned uses it for vertical anchoring.
     */
    public int lineHeight;
    public Image image;
    /**
     * charBounds[c - 32] holds {x offset in the strip, glyph width}. It stays null when the
     * metrics could not be read.
     */
    public int[][] charBounds;

    private CustomFont(Image image, String name) {
        loadFont(image, name);
    }

    private void loadFont(Image image, String name) {
        this.image = image;
        this.lineHeight = this.image.getHeight();
        String metricsString = null;
        try {
            // Reads the whole resource in 32-byte chunks and decodes them with the platform
            // default encoding.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".mfd").toString()));
            StringBuffer sb = new StringBuffer();
            byte[] buffer = new byte[32];
            for (int read = dis.read(buffer); read != -1; read = dis.read(buffer)) {
                sb.append(new String(buffer, 0, read));
            }
            dis.close();
            metricsString = sb.toString();
        } catch (IOException e) {
            Log.logException("CustomFont.init()", e);
        }
        if (metricsString != null) {
            this.charBounds = new int[TABLE_SIZE][2];
            parseMetrics(metricsString);
        }
    }

    /**
     * Splits the text on '|' and ignores anything after the last one. Example: "0,5|5,4|" gives
     * slot 0 = {0,5} and slot 1 = {5,4}.
     */
    private void parseMetrics(String metricsString) {
        int index = 0;
        int offset = 0;
        int flag = 0;
        while (offset < metricsString.length() && (flag = metricsString.indexOf("|", offset)) != -1) {
            parsePair(metricsString.substring(offset, flag), index);
            index++;
            offset = flag + 1;
        }
    }

    /**
     * Splits at the first comma and trims both parts. A malformed pair is logged and its slot
     * keeps its zeros.
     */
    private void parsePair(String data, int index) {
        try {
            int flag = data.indexOf(",");
            String maxChar = data.substring(0, flag);
            if (index < 255) {
                this.charBounds[index][0] = Integer.parseInt(maxChar.trim());
            }
            String width = data.substring(flag + 1, data.length());
            if (index < 255) {
                this.charBounds[index][1] = Integer.parseInt(width.trim());
            }
        } catch (Exception e) {
            Log.logException("CustomFont.parsePair", e);
        }
    }

    /**
     * Returns null when the PNG cannot be loaded, so callers must check the result.
     */
    public static CustomFont createFont(String name) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
        } catch (IOException e) {
            Log.logException(new StringBuffer().append("CustomFont.getFont() - ").append(name).append(".png").toString(), e);
        }
        if (image != null) {
            return new CustomFont(image, name);
        }
        return null;
    }

    /**
     * Skips glyphs whose left edge is left of startX, or right of endX when endX is positive. An
     * endX of 0 removes the right limit, but with startX 0 glyphs at negative x are still skipped.
     */
    private void drawChar(Graphics g, char ch, int x, int y, int startX, int endX) {
        if (x < startX || (x > endX && endX > 0)) {
            return;
        }
        g.drawRegion(this.image, charX(ch), 0, charWidth(ch), this.image.getHeight(), 0, x, y, 20);
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawStringAligned(g, text, x, y, anchor, 0, 0);
    }

    private void drawStringAligned(Graphics g, String text, int x, int y, int anchor, int startX, int endX) {
        try {
            if (null == text) {
                return;
            }
            // The bits follow the Graphics anchors HCENTER (1), RIGHT (8), BOTTOM (32) and VCENTER
            // (2). Example: a 40-pixel string centred on x = 100 starts at x = 80.
            if ((anchor & 1) == 1) {
                x = x - (measureString(text) / 2);
            } else if ((anchor & 8) == 8) {
                x = x - measureString(text);
            }
            if ((anchor & 32) == 32) {
                y -= this.lineHeight;
            } else if ((anchor & 2) == 2) {
                y -= this.lineHeight / 2;
            }
            int px = x;
            for (int i = 0; i < text.length(); i++) {
                drawChar(g, text.charAt(i), px, y, startX, endX);
                // Advances by the glyph width plus the one-pixel gap that the measuring methods
                // also count.
                px += charWidth(text.charAt(i)) + 1;
            }
        } catch (Exception e) {
            Log.logException("CustomFont.drawString()", e);
        }
    }

    private int charWidth(char character) {
        try {
            // Characters below 32 or above 255 measure 0 and are drawn as zero-width regions.
            if (character < ' ' || character > 255) {
                return 0;
            }
            return this.charBounds[character - ' '][1];
        } catch (NullPointerException e) {
            Log.logException(new StringBuffer().append("CustomFont.charWidth() - Character: ").append(character).append(" ").append((int) character).append(" ").append(this.charBounds).toString(), e);
            return 0;
        }
    }

    private int charX(char character) {
        if (character < ' ' || character > 255) {
            return 0;
        }
        return this.charBounds[character - ' '][0];
    }

    /**
     * The last argument is a character count, not an end index. Example: "ab" with widths 5 and 4
     * measures (5+1)+(4+1) = 11, trailing gap included.
     */
    public final int measureRange(String text, int startIndex, int stopIndex) {
        int accum = 0;
        if (text != null) {
            for (int i = startIndex; i < startIndex + stopIndex; i++) {
                accum += charWidth(text.charAt(i)) + 1;
            }
        }
        return accum;
    }

    private int measureFrom(String text, int startIndex) {
        if (text != null) {
            return measureRange(text, startIndex, text.length() - startIndex);
        }
        return 0;
    }

    public final int measureString(String text) {
        return measureFrom(text, 0);
    }

    /**
     * Returns s unchanged when it fits. Otherwise text of at most 8 characters drops characters
     * until the prefix plus a space fits, and longer text until the prefix plus "..." fits. When
     * nothing fits the result is just " " or "...", which can still be wider than w.
     */
    public final String truncate(String s, int w) {
        if (measureFrom(s, 0) <= w) {
            return s;
        }
        String str = null;
        int stringWidth = s.length();
        if (stringWidth <= 8) {
            int spaceWidth = measureString(" ");
            while (stringWidth > 0 && measureRange(s, 0, stringWidth) + spaceWidth > w) {
                stringWidth--;
            }
            str = new StringBuffer().append(s.substring(0, stringWidth)).append(" ").toString();
        } else {
            int dotWidth = measureString("...");
            while (stringWidth > 0 && measureRange(s, 0, stringWidth) + dotWidth > w) {
                stringWidth--;
            }
            str = new StringBuffer().append(s.substring(0, stringWidth)).append("...").toString();
        }
        return str;
    }

    /**
     * Leaves image, lineHeight and charBounds unset.
     */
    public CustomFont() {
    }
}
