/*
 * Paints an effect into the given bounds; ListCell paints one behind its selected row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Highlighter {
   void paint(Graphics g, Rect bounds);
}
