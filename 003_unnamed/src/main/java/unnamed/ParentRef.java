/*
 * The text is held as a char array, and WrappedText measures and draws it; the bounds include the
 * padding. The width is set from outside and layoutChildren derives the height from it, so resize
 * and paint follow the wrapping at the current width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text in one font, wrapped to the width its parent gives it. Align 0 is left, 1
 * centred and 2 right.
 */
public final class ParentRef extends Component {
    private char[] text;
    private WrappedText renderer;
    private Insets padding = Insets.NONE;
    public Color background;

    public ParentRef(String text, BitmapFont font) {
        this(text, font, 0, true);
    }

    public ParentRef(String text, BitmapFont font, int align, boolean wrap) {
        super(false);
        // A null text is taken as empty.
        this.text = AppUtil.toCharArray(text == null ? "" : text);
        renderer = new WrappedText(font, new Rect(), align, 0);
        renderer.wordWrap = wrap;
        // The block starts as wide as the whole text on one line, with its height measured at that
        // width.
        int width = font.measureChars(this.text, 0, this.text.length);
        bounds.set(0, 0, width, renderer.measureLine(this.text, this.text.length, width, -1));
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        // Removing the old padding before adding the new one keeps the content size.
        padding.shrink(bounds);
        padding = new Insets(left, top, right, bottom);
        padding.grow(bounds);
    }

    public final void setColor(Color color) {
        renderer.normalColor = color;
    }

    public final void setTextColor(Color color) {
        setColor(color);
    }

    public final void resize(int dWidth, int dHeight) {
        bounds.width += dWidth;
        // The height is recomputed for the new width before the height change is added on top of
        // it.
        relayout();
        bounds.height += dHeight;
    }

    /** Wraps the text again to the present width; the height follows. */
    public final void layoutChildren() {
        // With a 100-pixel width and 2-pixel side padding, the text wraps to 96 pixels.
        int width = bounds.width - padding.left - padding.right;
        bounds.height = renderer.measureLine(text, text.length, width, -1) + padding.top + padding.bottom;
    }

    public final void paint(Graphics g) {
        if (background != null) {
            g.setColor(background.rgb);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        Rect inner = new Rect(bounds);
        padding.shrink(inner);
        renderer.setPosition(inner.x, inner.y);
        renderer.paint(g, text, false, false);
    }
}
