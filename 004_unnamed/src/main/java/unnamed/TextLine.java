package unnamed;

/**
 * One row of text as font glyphs, with its drawn width and the font height.
 */
public final class TextLine {
    public Glyph[] glyphs;
    public short width;
    public int height;

    public TextLine(Glyph[] glyphs, short width, int height) {
        this.glyphs = glyphs;
        this.width = width;
        this.height = height;
    }
}
