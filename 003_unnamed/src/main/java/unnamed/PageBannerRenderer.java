/*
 * Sizes a page banner to the canvas width and to one line of its font plus extra height. It paints
 * a gradient, optional left and right arrows, and the banner text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a page banner, which includes navigation arrows for switching between pages.
 */
public final class PageBannerRenderer implements Renderable
{
	public final Dimension layout(Component component) {
		PageBanner banner = (PageBanner) component;
		BitmapFont font = Resources.getFont("PageBanner.font");
		return new Dimension(Display.canvas.getWidth(), font.getHeight() + banner.extraHeight);
	}

	public final void paint(Graphics g, Component component) {
		PageBanner banner = (PageBanner) component;

		Rect bounds = banner.bounds;
		GraphicsUtil.fillGradient(g, bounds, Resources.getColor(25), Resources.getColor(26), true);

		if (banner.leftArrow) {
			Rect arrowRect = new Rect(bounds);
			// Before inflate, a 20 high banner gives an arrow area 10 wide; the left one is then
			// moved 2 to the right.
			arrowRect.width = arrowRect.height / 2;
			arrowRect.inflate(2, 2);
			arrowRect.x += 2;

			ArrowIcon arrow = new ArrowIcon(arrowRect.width, arrowRect.height, 0, 24);
			arrow.paint(g, arrowRect.x, arrowRect.y, false);
		}

		if (banner.rightArrow) {
			Rect arrowRect = new Rect(bounds);
			arrowRect.width = arrowRect.height / 2;
			arrowRect.inflate(2, 2);
			// The right arrow is placed so its far edge sits 2 inside the banner's right edge;
			// with x 0, width 240 and arrow width 12, it starts at 226.
			arrowRect.x = bounds.x + bounds.width - arrowRect.width - 2;

			ArrowIcon arrow = new ArrowIcon(arrowRect.width, arrowRect.height, 1, 24);
			arrow.paint(g, arrowRect.x, arrowRect.y, false);
		}

		BitmapFont font = Resources.getFont("PageBanner.font");
		g.setColor(Resources.getColor(24).rgb);
		GraphicsUtil.drawText(g, font, banner.text, bounds.getX(), bounds.getY(), 1, 4);
	}
}
