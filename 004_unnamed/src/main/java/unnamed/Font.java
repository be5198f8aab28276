package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font: the printable ASCII characters drawn once from a plain device font into two glyph
 * sheets, dark text and light text, each one row of glyphs on a transparent background.
 */
public final class Font {
    public int height;
    public Image imageLight;
    public Image imageDark;
    private Hashtable glyphs = new Hashtable();

    private Font(int size) {
        javax.microedition.lcdui.Font plain = javax.microedition.lcdui.Font.getFont(
            javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, size);
        height = plain.getHeight();
        int sheetWidth = 0;
        for (char c = ' '; c <= '~'; c++) {
            int width = plain.charWidth(c);
            glyphs.put(new Character(c), new Glyph(c, width, sheetWidth));
            sheetWidth += width;
        }
        Image sheet = Image.createImage(sheetWidth, height);
        Graphics g = sheet.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, sheetWidth, height);
        g.setColor(0);
        g.setFont(plain);
        for (char c = ' '; c <= '~'; c++) {
            g.drawChar(c, glyph(c).sourceX, 0, Graphics.TOP | Graphics.LEFT);
        }
        int[] pixels = new int[sheetWidth * height];
        sheet.getRGB(pixels, 0, sheetWidth, 0, 0, sheetWidth, height);
        imageDark = tint(pixels, sheetWidth, 0x000000);
        imageLight = tint(pixels, sheetWidth, 0xffffff);
    }

    /** Dark pixels of the sheet become the colour, light ones transparent. */
    private Image tint(int[] pixels, int width, int color) {
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int alpha = 255 - (pixels[i] & 0xff);
            out[i] = (alpha << 24) | color;
        }
        return Image.createRGBImage(out, width, pixels.length / width, true);
    }

    /** The glyph of a character, or null when the font lacks it. */
    public final Glyph glyph(char c) {
        return (Glyph) glyphs.get(new Character(c));
    }

    private static Font defaultFont;
    private static Font normalFont;
    private static Font compactFont;

    public static Font defaultFont() {
        if (defaultFont == null) {
            defaultFont = new Font(javax.microedition.lcdui.Font.SIZE_MEDIUM);
        }
        return defaultFont;
    }

    public static Font normalFont() {
        if (normalFont == null) {
            normalFont = new Font(javax.microedition.lcdui.Font.SIZE_MEDIUM);
        }
        return normalFont;
    }

    public static Font compactFont() {
        if (compactFont == null) {
            compactFont = new Font(javax.microedition.lcdui.Font.SIZE_SMALL);
        }
        return compactFont;
    }
}
