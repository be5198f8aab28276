package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An image inside a border; with no image it keeps only the border's room.
 */
public final class IconItem extends Component {
    private GlyphSheet image;
    private Decoration border;

    public IconItem(GlyphSheet image, Decoration border) {
        super(false);
        this.image = image;
        this.border = border;
        if (image != null) {
            bounds.set(0, 0, image.getWidth(), image.getHeight());
        }
        border.padding.grow(bounds);
    }

    /** Keeps its own width; the layout only places it. */
    public final void resize(int dWidth, int dHeight) {
        bounds.height += dHeight;
    }

    public final void paint(Graphics g) {
        if (image != null) {
            border.paint(g, bounds);
            Rect inner = new Rect(bounds);
            border.padding.shrink(inner);
            GraphicsUtil.drawImage(g, image, inner.x, inner.y);
        }
    }
}
