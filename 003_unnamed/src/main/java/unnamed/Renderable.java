/*
 * Views that measure a component and paint it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
   Size layout(Component component);

   void paint(Graphics g, Component component);
}
