/*
 * Wraps a MIDP Graphics so that every text drawing call adds its text to a buffer, one line per
 * call, and then draws it through the wrapped Graphics; every other call is only forwarded.
 * Emulator.screenText passes a recorder to the display's paint and reads text() afterwards.
 */
package testkit;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A Graphics that draws through to a real one and keeps every piece of text drawn, a line each. */
final class TextRecorder extends Graphics {
    /**
     * This is the wrapped Graphics that does the real drawing; in Emulator.screenText it draws
     * into a fresh 240 x 320 image.
     */
    private final Graphics g;
    /**
     * The buffer is never cleared, so text() returns everything drawn since the recorder was
     * built, and each paint needs a new recorder.
     */
    private final StringBuffer text = new StringBuffer();

    TextRecorder(Graphics g) {
        this.g = g;
    }

    String text() {
        return text.toString();
    }

    /**
     * The text is recorded before the wrapped call, so it is kept even if the draw then throws. A
     * null string is appended by StringBuffer as the four letters null.
     */
    public void drawString(String s, int x, int y, int anchor) {
        text.append(s).append('\n');
        g.drawString(s, x, y, anchor);
    }

    public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
        // StringBuffer.append(CharSequence, start, end) takes an end index, while MIDP passes a
        // length, hence offset + len. For example, offset 2 and len 3 record characters 2 to 4.
        text.append(s, offset, offset + len).append('\n');
        g.drawSubstring(s, offset, len, x, y, anchor);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        // Unlike the line above, append(char[], offset, length) takes a length directly, so the
        // arguments pass through unchanged.
        text.append(data, offset, length).append('\n');
        g.drawChars(data, offset, length, x, y, anchor);
    }

    public void drawChar(char c, int x, int y, int anchor) {
        // Each character gets its own line, so text drawn one character at a time comes out one
        // character per line.
        text.append(c).append('\n');
        g.drawChar(c, x, y, anchor);
    }

    /**
     * Clip, colour, font and translation all live in the wrapped Graphics, and none of them affect
     * recording, so text drawn outside the clip is still recorded.
     */
    public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
    public void drawArc(int x, int y, int w, int h, int s, int a) { g.drawArc(x, y, w, h, s, a); }
    public void drawImage(Image img, int x, int y, int anchor) { g.drawImage(img, x, y, anchor); }
    public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
    public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
    public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { g.drawRoundRect(x, y, w, h, aw, ah); }
    public void fillArc(int x, int y, int w, int h, int s, int a) { g.fillArc(x, y, w, h, s, a); }
    public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
    public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { g.fillRoundRect(x, y, w, h, aw, ah); }
    public int getBlueComponent() { return g.getBlueComponent(); }
    public int getClipHeight() { return g.getClipHeight(); }
    public int getClipWidth() { return g.getClipWidth(); }
    public int getClipX() { return g.getClipX(); }
    public int getClipY() { return g.getClipY(); }
    public int getColor() { return g.getColor(); }
    public Font getFont() { return g.getFont(); }
    public int getGrayScale() { return g.getGrayScale(); }
    public int getGreenComponent() { return g.getGreenComponent(); }
    public int getRedComponent() { return g.getRedComponent(); }
    public int getStrokeStyle() { return g.getStrokeStyle(); }
    public int getTranslateX() { return g.getTranslateX(); }
    public int getTranslateY() { return g.getTranslateY(); }
    public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
    public void setColor(int rgb) { g.setColor(rgb); }
    public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
    public void setFont(Font font) { g.setFont(font); }
    public void setGrayScale(int v) { g.setGrayScale(v); }
    public void setStrokeStyle(int style) { g.setStrokeStyle(style); }
    public void translate(int x, int y) { g.translate(x, y); }
    public void drawRegion(Image src, int xs, int ys, int w, int h, int t, int xd, int yd, int anchor) { g.drawRegion(src, xs, ys, w, h, t, xd, yd, anchor); }
    public void drawRGB(int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha) { g.drawRGB(rgb, off, scan, x, y, w, h, alpha); }
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { g.fillTriangle(x1, y1, x2, y2, x3, y3); }
    public void copyArea(int xs, int ys, int w, int h, int xd, int yd, int anchor) { g.copyArea(xs, ys, w, h, xd, yd, anchor); }
    public int getDisplayColor(int color) { return g.getDisplayColor(color); }
}
