/*
 * Measures strings and draws them in a single font, with height holding the font's line height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text in one of the program's fonts over a given background.
 */
public class TextRenderer {
    public Image background;
    public int backgroundOffsetX;
    public int backgroundOffsetY;
    public int height;
    private Font font;

    public TextRenderer(Font font) {
        this.font = font;
        height = font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public void drawString(Graphics g, int x, int y, String text, int color, int anchor) {
        // The font and color stay set on the Graphics after the call.
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
