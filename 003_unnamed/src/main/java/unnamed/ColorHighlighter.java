/*
 * Highlights a rectangle with count nested outlines in a palette color, then can fill the area
 * left inside them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorHighlighter implements Highlighter {
   private int colorIndex;
   private int fillIndex;
   private Color strokeColor;
   private int count;

   public ColorHighlighter(int colorIndex, int fillIndex, int count) {
      this.colorIndex = colorIndex;
      this.fillIndex = fillIndex;
      this.count = count;
   }

   public final void paint(Graphics g, Rect bounds) {
      Rect rect = new Rect(bounds);
      // A non-null strokeColor overrides the palette lookup by colorIndex.
      g.setColor(this.strokeColor != null?this.strokeColor.rgb:Resources.getColor(this.colorIndex).rgb);

      for(int i = 0; i < this.count; ++i) {
         g.drawRect(rect.x, rect.y, rect.width, rect.height);
         rect.inset(1, 1);
      }

      // A fillIndex of -1 means no fill; otherwise the fill starts inside the innermost outline,
      // so the stroke stays visible.
      if(this.fillIndex != -1) {
         g.setColor(Resources.getColor(this.fillIndex).rgb);
         g.fillRect(rect.x, rect.y, rect.width, rect.height);
      }

   }
}
