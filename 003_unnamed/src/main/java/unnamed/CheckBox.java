/*
 * Draws a square check box sized from the bold font, filled with palette color 1 and outlined in
 * color 0, with two crossing diagonals when checked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBox implements Drawable {
   private int width;
   private int height;

   public CheckBox() {
      // The side length is the bold font's ascent minus 2, and width and height always stay equal.
      int size = (Resources.getFont("Font.bold")).getAscent() - 2;
      this.height = this.width = size;
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final void paint(Graphics g, int x, int y, boolean checked) {
      Rect box = new Rect(x, y, this.width, this.height);
      g.setColor(Resources.getColor(1).rgb);
      g.fillRect(box.x, box.y, box.width, box.height);
      g.setColor(Resources.getColor(0).rgb);
      g.drawRect(box.x, box.y, box.width, box.height);
      if(checked) {
         g.drawLine(box.x, box.y, box.x + box.width - 1, box.y + box.height - 1);
         g.drawLine(box.x, box.y + box.height - 1, box.x + box.width - 1, box.y);
      }

   }
}
