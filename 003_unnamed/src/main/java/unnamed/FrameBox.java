/*
 * Draws a square whose side is the bold font's ascent minus 2: it is filled in colour 1 with a
 * colour-0 outline, and when selected it also gets a colour-0 inner block.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameBox implements Drawable {
    private int width;
    private int height;

    public FrameBox() {
        int size = Resources.getFont("Font.bold").getAscent() - 2;
        width = size;
        height = size;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void paint(Graphics g, int x, int y, boolean selected) {
        Rect rect = new Rect(x, y, width, height);
        g.setColor(Resources.getColor(1).rgb);
        g.fillRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(Resources.getColor(0).rgb);
        // drawRect covers width + 1 pixels, so subtracting 1 keeps the outline inside the filled
        // square.
        g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        if (selected) {
            rect.inflate(-2, -2);
            // When selected, a smaller inner area is filled in the outline colour.
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }
}
