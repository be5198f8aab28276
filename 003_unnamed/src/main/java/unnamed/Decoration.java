/*
 * Base for painted decorations that also reserve padding around what they decorate; the
 * no-argument form reserves none.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Decoration {
   public Insets padding;

   public Decoration() {
      this.padding = Insets.NONE;
   }

   public Decoration(Insets padding) {
      this.padding = padding;
   }

   public abstract void paint(Graphics g, Rect bounds);
}
