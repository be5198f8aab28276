/*
 * Fills the given bounds with one resource color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Simple solid color background.
 */
public final class ColorFillHighlighter implements Highlighter
{
	private int colorIndex;

	public ColorFillHighlighter(int color) {
		this.colorIndex = color;
	}

	public final void paint(Graphics g, Rect bounds) {
		// The color is resolved from the stored index on each paint rather than once at
		// construction.
		Color color = Resources.getColor(this.colorIndex);
		g.setColor(color.rgb);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	}

}
