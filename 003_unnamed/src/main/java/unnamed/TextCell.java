/*
 * A list-cell renderer that draws one line of item text inside padding, with a TextMarquee for the
 * selected row, and reports a row height of font height plus top and bottom padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextCell implements Cell {
    public Highlighter highlighter;
    public TextMarquee wrapper;
    public Insets padding;
    public BitmapFont font;
    public int indent;
    /**
     * Recomputed by setFont and initPadding; with the default 2-pixel padding it is the font
     * height plus 4.
     */
    public int height;

    public TextCell() {
        this.indent = 0;
        this.wrapper = new TextMarquee();
        this.font = Resources.getFont("Font.small");
        this.highlighter = (Highlighter) Resources.get("TextCellRenderer.highlighter");
        this.initPadding(2, 2, 2, 2);
    }

    public final void setFont(final BitmapFont font) {
        this.font = font;
        this.height = this.font.getHeight() + this.padding.top + this.padding.bottom;
    }

    private void initPadding(final int left, final int top, final int right, final int bottom) {
        this.padding = new Insets(left, top, right, bottom);
        this.height = this.font.getHeight() + this.padding.top + this.padding.bottom;
    }

    /**
     * Returns the row height, not an item count.
     */
    public final int getCount() {
        return this.height;
    }

    public final void select(final Object item) {
        // Selecting any item restarts the shared marquee; the item argument is not used.
        this.wrapper.reset();
    }

    public final long measureItem(final Object item, final Rect rect) {
        // Padding is applied to rect2, and the width passed to the marquee is that padded width
        // minus the indent.
        final Rect rect2 = new Rect(rect);
        this.padding.shrink(rect2);
        return this.wrapper.measure(item.toString(), this.font, rect2.width - this.indent);
    }

    public final void drawItem(final Graphics graphics, final Object item, final boolean selected, final Rect rect) {
        final Rect rect2 = new Rect(rect);
        this.padding.shrink(rect2);
        final String string;
        final BitmapFont drawFont;
        // The selected row draws with the cell font and unselected rows with the white font. Unselected
        // rows get a fresh marquee each time.
        if (selected) {
            drawFont = this.font;
            string = this.wrapper.wrap(item.toString());
            if (this.highlighter != null) {
                this.highlighter.paint(graphics, rect);
            }
        } else {
            drawFont = Resources.getFont("Font.smallWhite");
            string = new TextMarquee().wrap(item.toString());
        }
        // Text starts at the padded left edge plus the indent, at the row's vertical middle.
        GraphicsUtil.drawText(graphics, drawFont, string, rect2.x + this.indent, rect2.centerY(), 0, 4);
    }
}
