/*
 * Measures and paints a popup that shows text 14 in the notice font. Layout adds 12 pixels to the
 * text's width and to the font's height, and paint fills and bevels the bounds, then centres the
 * text 6 pixels below the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the progress popup: a framed box with the wait text (text 14).
 */
public final class ProgressView implements Renderable {
    public final Size layout(Component component) {
        BitmapFont font = Resources.getFont("Notice.font");
        return new Size(font.measureString(AppUtil.getPropertyById(14)) + 12, font.getHeight() + 12);
    }

    public final void paint(Graphics g, Component component) {
        Rect r = component.bounds;
        BitmapFont font = Resources.getFont("Notice.font");
        new ColorFill(34).paint(g, r);
        new BevelBorder(33, 35, 36).paint(g, r);
        g.setColor(Resources.getColor(37).rgb);
        GraphicsUtil.drawText(g, font, AppUtil.getPropertyById(14), r.centerX(), r.y + 6, 1, 0);
    }
}
