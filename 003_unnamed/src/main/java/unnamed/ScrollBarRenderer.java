/*
 * Paints a scroll bar as a track filling its bounds. When maxValue is positive, a thumb is drawn
 * over it, sized from maxValue and placed from position, with a line on its top and left. layout
 * asks for the themed width and a fixed height of 48.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBarRenderer implements Renderable { //自定义的绘画对象
	public final Dimension layout(Component c) {
		int width = Resources.getInt("ScrollBar.width");
		int height = 48;
		return new Dimension(width, height);
	}

	public final void paint(Graphics g, Component c) {
		ScrollBar s = (ScrollBar)c;
		Rect r = s.bounds;
		// compute thumb metrics
		int minSize = r.height / 3;
		int maxSize = r.height - minSize;
		int thumbSize = (s.maxValue <= 0) ? r.height : r.height / s.maxValue;
		thumbSize = AppUtil.clamp(thumbSize, minSize, maxSize);

		int trackSize = r.height - thumbSize;
		int pos = (s.maxValue != 0) ? trackSize * s.position / s.maxValue : 0;
		int posEnd = r.y + pos;

		//画背景
		g.setColor(Resources.getColor(18).rgb);
		g.fillRect(r.x, r.y, r.width, r.height);

		if(s.maxValue > 0) {
			Rect t = new Rect(r.x, posEnd, r.width, thumbSize);
			// drawthumb

			g.setColor(Resources.getColor(19).rgb);
			g.fillRect(t.x, t.y, t.width, t.height);

			// topleft边界
			g.setColor(Resources.getColor(20).rgb);
			GraphicsUtil.drawHLine(g, t.x, t.y, r.width - 1);
			GraphicsUtil.drawVLine(g, t.x, t.y, thumbSize - 1);
		}
	}
}
