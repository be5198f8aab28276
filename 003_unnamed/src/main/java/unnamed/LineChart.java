/*
 * A chart component. It draws a title, fills and outlines a plot area, draws grid lines, numbers
 * the divisions under the plot and joins the values with lines. Every paint rescans the values for
 * their range and rebuilds the point list, so changes to the array given to the constructor show
 * on the next paint. setPosition moves bounds and plot by the same delta.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineChart extends Component {
	private Rect plot;
	private String title;
	private String label;
	private BitmapFont font;

	private final int[] values;
	private int count;
	private int divisions;

	private int minValue;
	private int maxValue;		

	private Color backColor;
	private Color borderColor;
	private Color gridColor;
	private Color lineColor;

	public LineChart(BitmapFont font,
					 String title,
					 String label,
					 int[] values,
					 int count,
					 int divisions) {

		super(false);

		this.font = font;
		this.title = title;
		this.label = label;

		this.values = values;
		this.count = count;
		this.divisions = divisions;

		backColor   = new Color(255, 255, 255);
		borderColor = new Color(153, 153, 153);
		new Color(255, 230,  32);
		gridColor   = new Color(204, 204, 255);
		lineColor   = new Color( 51,   0, 153);

		// init plot rect
		{
			// The plot starts one font line plus two pixels below the top of the 100-by-100 bounds
			// and ends the same distance above the bottom. With a 12-pixel font, h is 14 and the
			// plot is y 14, height 72.
			int h = font.getHeight() + 2;
			bounds.setRect(0, 0, 100, 100);

			plot = new Rect(bounds);
			plot.y += h;
			plot.height -= h * 2;
		}
	}

	public final void setPosition(int x, int y) {

		int dx = x - bounds.x;
		int dy = y - bounds.y;
		bounds.setPosition(x, y);

		plot.translate(dx, dy);
	}

	public final void moveTo(int x, int y) {

		bounds.moveTo(x, y);
		plot.moveTo(x, y);
	}

	public final void paint(Graphics g) {

		// draw title
		GraphicsUtil.drawText(g, font, title, bounds.centerX(), 
                              bounds.y + 1, 1, 3);

		// draw back
		g.setColor(backColor.rgb);
		g.fillRect(plot.x, plot.y, plot.width, plot.height);

		// draw border
		g.setColor(borderColor.rgb);
		g.drawRect(plot.x, plot.y, plot.width, plot.height);

		// draw grid
		IntPairList curve = buildCurve();
		g.setColor(gridColor.rgb);
		paintGrid(g);

		// draw curve
		if(curve != null) {

			// With count values the list holds count+3 points, so n is count+1. The loop draws
			// count segments: from the bottom-left corner to the first value, then between values
			// in turn.
			int n = curve.size - 2;

			g.setColor(lineColor.rgb);

			for(int i=1; i<n; i++) {
				g.drawLine(curve.keys[i-1],
					   	   curve.values[i-1],
					   	   curve.keys[i],
					   	   curve.values[i]);
			}
		}
	}

	private void paintGrid(Graphics g) {
		int spacing;
		int top;
		
		Rect r = new Rect(plot);
		r.offset(+1, +1);
		r.width--;
		r.height--;
		
		// paint label
		font.drawString(g, label, r.x, r.y + r.height + 4);

		// paint h-grid
		spacing = r.width / 15;
		if(spacing > divisions)
			spacing = divisions;

		spacing = r.width / spacing;
		top    = r.y + r.height;

		// Lines are placed upward from the bottom edge and stop before the top row of the inner
		// area.
		while( (top -= spacing) > r.y)
			GraphicsUtil.drawHLine(g, r.x, top, r.width);

		// paint v-grid
		{
			String s;
			// u is the first x past the label. Numbers are written only to the right of it, on the
			// same baseline, so they don't overprint the label.
			int   u = r.x + font.measureString(label) + 2;
			int   w = r.x;

			for(int i=0;  i<divisions;  i++) {
				// A line closer than 15 pixels to the last one drawn, or to the left edge, is
				// skipped. With width 99 and 10 divisions only offsets 19, 39, 59, 79 and 99 get a
				// line and a number.
				int lx = (i + 1) * r.width / divisions;
				int rx = r.x + lx;

				if(rx - w < 15)
					continue;
				else
					w = rx;

				GraphicsUtil.drawVLine(g, rx, r.y, r.height);

				if(rx > u) {
					s = Integer.toString(i + 1);
					GraphicsUtil.drawText(g, font, s, rx, r.y + r.height + 4, 
                                          1, 3);
				}
			}
		}
	}

	private IntPairList buildCurve() {

		// Rescanned over the first count entries on every call; with count 0 both are 0.
		minValue = maxValue = (count > 0) ? values[0] : 0;

		for(int i=1;  i<count;  i++) {
			int value = values[i];

			if(value < minValue)
				minValue = value;

			if(value > maxValue)
				maxValue = value;
		}

		// calc client rect

		Rect r = new Rect(plot);
		r.offset(+1, +1);
		r.width--;
		r.height--;

		// The three spare slots hold the two bottom corners and the repeated start point.
		int[] xs = new int[count + 3];
		int[] ys = new int[count + 3];

		// The list starts empty over the arrays, so the adds below fill them from index 0.
		IntPairList curve  = new IntPairList(xs, ys, 0);

		curve.add(r.x, r.y + r.height); // add left-bottom point

		for(int i=0;  i<count;  i++) {

			int by = i + 1;
			// x moves width/divisions per value, so with count equal to divisions the last value
			// reaches the right edge. y puts the minimum at r.y and the maximum at the bottom
			// edge.
			int lx = by * r.width / divisions;
			// With all values equal (e.g. no votes yet) every point lies on the top edge.
			int ly = maxValue == minValue ? 0 : (values[i] - minValue) * r.height / (maxValue - minValue);

			curve.add(r.x + lx, r.y + ly);
		}

		// add right-bottom point
		curve.add(curve.keys[count], r.y + r.height);
		
		// add left-bottom point again
		curve.add(curve.keys[0], curve.values[0]);

		return curve;
	}
}
