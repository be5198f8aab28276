/*
 * Something with a fixed width and height that paints at a point, selected or not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    int getWidth();

    int getHeight();

    void paint(Graphics g, int x, int y, boolean selected);
}
