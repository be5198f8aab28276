/*
 * Adapts a device lcdui Font to TextLayoutSource. Metrics and widths come straight from the
 * wrapped font, and drawing goes through GraphicsCanvas after the canvas font is set to this
 * wrapper.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A system font of the device, measured and drawn by lcdui.
 */
public final class JavaFont implements TextLayoutSource {
    private final Font font;

    public JavaFont(Font font) {
        this.font = font;
    }

    public int getLineCount() {
        return font.getBaselinePosition();
    }

    public boolean isWrapped() {
        return false;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int getAscent() {
        return font.getBaselinePosition();
    }

    /**
     * Descent is the part below the baseline, e.g. height 14 with baseline 11 gives 3.
     */
    public int getDescent() {
        return font.getHeight() - font.getBaselinePosition();
    }

    public int charWidth(char ch) {
        return font.charWidth(ch);
    }

    public int charsWidth(char[] chars, int offset, int length) {
        return font.charsWidth(chars, offset, length);
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public boolean isBold() {
        return font.isBold();
    }

    public void drawChar(char ch, int x, int y, int anchor, GraphicsCanvas canvas) {
        // The canvas font is set first so the single character is drawn with this font, not
        // whatever the canvas held before.
        canvas.setFont(this);
        canvas.drawString(String.valueOf(ch), x, y, anchor);
    }

    public Object getNativeFont() {
        return font;
    }

    public boolean isEmpty() {
        return true;
    }
}
