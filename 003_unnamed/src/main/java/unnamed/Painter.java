/*
 * Callback that draws into a given rectangle of a Graphics context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Painter {

    void paint(Graphics g, Rect bounds);

}
