/*
 * Paints a solid border of the given thickness in a palette color, and reserves that thickness as
 * padding on all four sides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorBorder extends Decoration {
   private int colorIndex;
   private int thickness;

   public ColorBorder(int colorIndex, int thickness) {
      super(new Insets(thickness, thickness, thickness, thickness));
      this.colorIndex = colorIndex;
      this.thickness = thickness;
   }

   public final void paint(Graphics g, Rect bounds) {
      Rect rect = new Rect(bounds);
      g.setColor(Resources.getColor(this.colorIndex).rgb);

      // Each pass draws one outline and moves one pixel inward, building a band thickness pixels
      // wide.
      for(int i = 0; i < this.thickness; ++i) {
         g.drawRect(rect.x, rect.y, rect.width, rect.height);
         rect.inset(1, 1);
      }

   }
}
