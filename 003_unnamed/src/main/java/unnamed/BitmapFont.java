package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text font named by two resource ids: a glyph sheet and its table. The glyph art is not part of
 * the program, so the table resource names the device font and the glyph colour
 * (face|style|size|rgb) that draw the text; the sheet id is kept for the art.
 */
public final class BitmapFont {
    public int sheetId;
    private Font font;
    private int rgb;

    public BitmapFont(int sheetId, int tableId) {
        this.sheetId = sheetId;
        String name = "/" + AppUtil.getResourceString(tableId);
        InputStream in = BitmapFont.class.getResourceAsStream(name);
        TokenReader table = new TokenReader(AppUtil.readAll(in), "|");
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        font = Font.getFont(table.readInt(), table.readInt(), table.readInt());
        rgb = table.readInt();
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int getAscent() {
        return font.getBaselinePosition();
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int measureString(String s) {
        return font.stringWidth(s);
    }

    public final int measureChars(char[] chars, int offset, int length) {
        return font.charsWidth(chars, offset, length);
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        g.setFont(font);
        g.setColor(rgb);
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public final void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y) {
        g.setFont(font);
        g.setColor(rgb);
        g.drawChars(chars, offset, length, x, y, Graphics.LEFT | Graphics.TOP);
    }
}
