/*
 * Centres an image on the whole display and ignores the rectangle passed in. In tiled mode it
 * repeats the image outward from that centred copy to cover the screen. Otherwise it draws one
 * copy and fills the strips around it with bgColor when that is non-null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TiledBackground implements Painter {
	private GlyphSheet image;
	private Color bgColor;
	private boolean tiled;

	public TiledBackground(GlyphSheet image, boolean tiled) {
		this.image = image;
		this.tiled = tiled;
	}

	public final void paint(Graphics g, Rect r) {

		GlyphSheet img = image;

		if(image == null || img.getWidth() <= 0)
			return;
		int sw = Display.current.getWidth();   //默认为全屏
		int sh = Display.current.getHeight();

		int w = img.getWidth();
		int h = img.getHeight();

		int x = (sw - w) / 2;
		int y = (sh - h) / 2;

		if(tiled) {
			// Whole tiles that fit left of the centred copy are counted, rounded up, so the first
			// tile starts at or left of 0. A 240-wide screen and a 100-wide image give x = 70,
			// startCol 1 and a first tile at -30.
			int startCol = x / w;
			int startRow = y / h;

			// truncate(瓦片打入边框外)
			if(x % w > 0)
				startCol++;

			if(y % h > 0)
				startRow++;

			x -= w * startCol;
			y -= h * startRow;

			for(int sy = y; sy < sh; sy += h) {
				for(int sx = x; sx < sw; sx += w) {
					g.drawImage(img.image, sx, sy, Graphics.LEFT | Graphics.TOP);
				}
			}

			return;
		}

		if(bgColor != null) {
			Rect f = new Rect();
			g.setColor(bgColor.rgb);

			// 画上边矩形
			if(y > 0) {
				f.setRect(0, 0, sw, y);
				g.fillRect(f.x, f.y, f.width, f.height);
			}

			// 左边矩形
			if(x > 0) {
				f.setRect(0, y, x, y + h);
				g.fillRect(f.x, f.y, f.width, f.height);
			}

			// 右边矩形
			if(x + w < sw) {
				f.setRect(x + w, y, sw - (x + w), y + h);
				g.fillRect(f.x, f.y, f.width, f.height);
			}

			// 下边矩形
			if(y + h < sh) {
				f.setRect(0, y + h, sw, sh - (y + h));
				g.fillRect(f.x, f.y, f.width, f.height);
			}
		}

		// 画背景图片
		g.drawImage(img.image, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
