/*
 * Decoration that only reserves padding on each side and paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spacer extends Decoration {
   public Spacer(int left, int top, int right, int bottom) {
      super(new Insets(left, top, right, bottom));
   }

   public final void paint(Graphics g, Rect bounds) {
   }
}
