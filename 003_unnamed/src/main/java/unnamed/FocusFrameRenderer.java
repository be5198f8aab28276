/*
 * Paints the background of a selected row. The body is a gradient between two palette colours,
 * filled column by column because flat is false, and a one-pixel gradient line follows along its
 * top and bottom edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusFrameRenderer implements Highlighter {
	public final void paint(Graphics g, Rect r) {

		Rect r1 = new Rect(r);
		
		// One pixel less each way keeps the bottom line inside the row.
		r1.setSize(r1.width - 1, r1.height - 1);
		GraphicsUtil.fillGradient(g, r1.x, r1.y, r1.width, r1.height, Resources.getColor(58), Resources.getColor(59), false);

		GraphicsUtil.fillGradient(g, r1.x, r1.y, r1.width, 1, Resources.getColor(60), Resources.getColor(61), false);
		GraphicsUtil.fillGradient(g, r1.x, r1.y + r1.height, r1.width, 1, Resources.getColor(62), Resources.getColor(63), false);

	}
}
