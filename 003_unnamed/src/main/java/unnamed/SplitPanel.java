/*
 * Lays out two components side by side with a gap, each centred vertically. When their widths plus
 * the gap exceed its own width, it stacks the first above the second instead. It starts sized to
 * fit both in one row. paint fills the background when it is non-null, then paints both children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplitPanel extends Component {
	private Component first;
	private Component second;
	private Color background;

	private int gap;

	public SplitPanel(Component c1, Component c2, int g) {

		super(false);

		first  = c1;
		second = c2;

		Rect r1 = first.bounds;
		Rect r2 = second.bounds;

		gap = g;

		bounds.setRect(0, 0, r1.width + g + r2.width,
							  Math.max(r1.height, r2.height));
	}

	public final void setPosition(int dx, int dy) {

		Rect r1 = first.bounds;
		Rect r2 = second.bounds;

		// This is checked against the current width before moving. Stacking also sets
		// bounds.height to the sum of the two heights.
		boolean stacked = (r1.width + gap + r2.width) > bounds.width;
		
		bounds.setPosition(dx, dy);

		if(stacked) {
			bounds.height = r1.height + r2.height;
			first.setPosition(dx, dy);

			second.setPosition(dx, dy + r1.height);
		} else {
			// Each child is centred in the row: a 20-high child in a 30-high panel sits 5 pixels
			// down.
			first.setPosition(dx, dy + (bounds.height - r1.height) / 2);

			second.setPosition(dx + gap + r1.width,
							dy + (bounds.height - r2.height) / 2);
		}
	}

	public final void moveTo(int dx, int dy) {

		bounds.moveTo(dx, dy);

		setPosition(bounds.x, bounds.y);

		first.moveTo(0, 0);
		second.moveTo(0, 0);
	}

	public final void paint(Graphics g) {

		if(background != null) {
			g.setColor(background.rgb);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		first.paint(g);
		second.paint(g);
	}
}
