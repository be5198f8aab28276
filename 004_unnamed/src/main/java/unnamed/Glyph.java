package unnamed;

/**
 * One character of a bitmap font: its text, its width and its column in the font's glyph sheet.
 */
public final class Glyph {
    public String text;
    public int width;
    public int sourceX;

    public Glyph(char c, int width, int sourceX) {
        this.text = String.valueOf(c);
        this.width = width;
        this.sourceX = sourceX;
    }
}
