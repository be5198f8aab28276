/*
 * Highlights the bounds with a split gradient between palette colors 55 and 56 at ratio zero,
 * underlined by a one-pixel line in color 57.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IndicatorHighlighter implements Highlighter {
   public final void paint(Graphics g, Rect bounds) {
      FixedPoint ratio = new FixedPoint(0);
      GraphicsUtil.fillSplitGradient(g, bounds, Resources.getColor(55), Resources.getColor(56), ratio, true);
      g.setColor(Resources.getColor(57).rgb);
      GraphicsUtil.drawHLine(g, bounds.x, bounds.y + bounds.height - 1, bounds.width - 1);
   }
}
