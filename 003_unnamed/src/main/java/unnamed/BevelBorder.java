/*
 * Paints a two-pixel bevelled frame. Its three colours are palette indices, looked up through
 * Resources on every paint, so a palette change shows on the next repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BevelBorder extends Decoration {
	private int outerColor;
	private int innerColor;
	private int shadowColor;

	public BevelBorder(int og, int ig, int sg) {

		super(new Insets(2, 2, 2, 2));

		outerColor  = og;
		innerColor  = ig;
		shadowColor = sg;
	}

	public final void paint(Graphics g, Rect r) {
		Rect b = new Rect(r);

		g.setColor(Resources.getColor(outerColor).rgb);
		g.drawRect(b.x, b.y, b.width, b.height);

		// Both offsets move b, the copy made from r. The highlight is drawn one step in from the
		// outline and the shadow one step further, on the bottom and right.
		b.offset(+1, +1);
		g.setColor(Resources.getColor(innerColor).rgb);
		GraphicsUtil.drawHLine(g, b.x, b.y, b.width - 1);
		GraphicsUtil.drawVLine(g, b.x, b.y, b.height - 1);

		b.offset(+1, +1);
		g.setColor(Resources.getColor(shadowColor).rgb);
		GraphicsUtil.drawHLine(g, b.x, b.y + b.height, b.width);
		GraphicsUtil.drawVLine(g, b.x + b.width, b.y, b.height);
	}
}
