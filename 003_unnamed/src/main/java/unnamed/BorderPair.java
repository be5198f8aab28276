/*
 * Paints two decorations nested: the outer across the bounds, the inner in what the outer's
 * padding leaves. The pair's padding is the sum of both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two decorations, the inner one painted inside the outer one's padding.
 */
public final class BorderPair extends Decoration {
    private Decoration outer;
    private Decoration inner;

    public BorderPair(Decoration outer, Decoration inner) {
        // Each side adds both paddings: outer left 2 and inner left 3 give left 5.
        super(new Insets(outer.padding.left + inner.padding.left, outer.padding.top + inner.padding.top,
                outer.padding.right + inner.padding.right, outer.padding.bottom + inner.padding.bottom));
        this.outer = outer;
        this.inner = inner;
    }

    public final void paint(Graphics g, Rect bounds) {
        outer.paint(g, bounds);
        Rect rest = new Rect(bounds);
        outer.padding.shrink(rest);
        inner.paint(g, rest);
    }
}
