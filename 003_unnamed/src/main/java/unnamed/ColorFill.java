/*
 * A Painter that fills any given rectangle with a color looked up by id from Resources on each
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorFill implements Painter {
    private int colorId;

    public ColorFill(final int colorId) {
        this.colorId = colorId;
    }

    public final void paint(final Graphics graphics, final Rect rect) {
        graphics.setColor(Resources.getColor(this.colorId).rgb);
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
    }
}
