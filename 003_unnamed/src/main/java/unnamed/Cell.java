/*
 * Contract for cells that report a count, select items, and measure and draw items inside given
 * bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Cell {
    int getCount();

    void select(Object item);

    long measureItem(Object item, Rect bounds);

    void drawItem(Graphics g, Object item, boolean selected, Rect bounds);
}
