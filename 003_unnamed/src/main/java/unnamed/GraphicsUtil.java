/*
 * Static drawing helpers shared by the renderers: lines given by start and length, aligned text,
 * image regions, diagonal hatching and gradients. setClip stores the clip in clipRect as well as
 * on the Graphics. The region form of drawImage passes that stored rectangle on, so regions are
 * drawn against whatever setClip last stored, or null before its first call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//绘制画布的各种操作
public final class GraphicsUtil {
	public static Rect clipRect;  //  画布剪切的范围即为内部的可视窗口 

	public static void setClip(Graphics g, Rect r) {
		clipRect = new Rect(r);
		g.setClip(r.x, r.y, r.width, r.height);
	}

	public static void drawText(Graphics g, BitmapFont f,
								String s, int x, int y, int ha, int va) {
		int[] pt = AppUtil.computeAlignedPosition(f, s, ha, va, x, y);
		f.drawString(g, s, pt[0], pt[1]);
	}

	/**
	 * drawLine includes both end points, so this lights w+1 pixels; callers pass width - 1 for a
	 * line exactly width long.
	 */
	public static void drawHLine(Graphics g, int x, int y, int w) {
		g.drawLine(x, y, x + w, y);
	}

	public static void drawVLine(Graphics g, int x, int y, int h) {
		g.drawLine(x, y, x, y + h);
	}

	public static void drawImage(Graphics g, GlyphSheet image, int x, int y) {
		if(image != null)
			drawImage(g, image, 0, 0, x, y, image.getWidth(), image.getHeight());
	}

	/**
	 * SpriteSheet passes the source cell position as dx,dy, the screen position as dw,dh and the
	 * cell size as ow,oh.
	 */
	public static void drawImage(Graphics g, GlyphSheet image,
								 int dx, int dy, int dw, int dh, int ow, int oh) {
		if(image != null)
			image.drawRegion(g, dx, dy, dw, dh, ow, oh, clipRect);
	}

	/**
	 * Two points walk the edges. The first goes down the left side and then along the bottom, the
	 * second along the top and then down the right. A line two pixels from the last joins them
	 * each turn, until they share an x or a y.
	 */
	public static void drawDiagonal(Graphics g, Rect bar) {
		int s  = 2;
		int x0 = bar.x;
		int y0 = bar.y;
		int x1 = x0;
		int y1 = y0;
		int x2 = x1 + bar.width;
		int y2 = y1 + bar.height;

		do {
			g.drawLine(x0, y0, x1, y1);

			if(y0 < y2)
				y0 += s;
			else
				x0 += s;

			if(x1 < x2)
				x1 += s;
			else
				y1 += s;

		} while(x0 != x1 && y0 != y1);
	}
	
	// flat: fill row by row, otherwise column by column
	public static void fillGradient(Graphics g,
									int x, int y, int w, int h,
									Color bc, Color ec, boolean flat) {
									
		int s;
		int lastCol = w - 1;
		int lastRow = h - 1;

		// A width or height below 1 draws nothing.
		if(w <= 0 || h <= 0) {
			return;
		}

		// Equal colours take one fillRect instead of a line per row or column.
		if(bc.equals(ec)) {
			Rect r = new Rect(x, y, w, h);
			g.setColor(bc.rgb);
			g.fillRect(r.x, r.y, r.width, r.height);
			return;
		}

		if(flat) {

			// A height of 1 draws nothing here, which keeps lastRow, the blend's last argument,
			// above zero.
			if(h > 1) {
				// Step s runs from 0 to lastRow, so for h = 5 the rows get steps 0/4 to 4/4. Each
				// line is lastCol long and lights w pixels.
				for(s=0;  s<h;  s++) {   //从上向下填，
					g.setColor(bc.blend(ec, s, lastRow));
// blend求中间色									
					drawHLine(g, x, y + s, lastCol);
// 画相应高度上的水平栏
				}
			}

		} else if(w > 1) {
			for(s=0;  s<w;  s++) {
				g.setColor(bc.blend(ec, s, lastCol));
				drawVLine(g, x + s, y, lastRow);
			}
		}			
	}

	public static void fillGradient(Graphics g, Rect r,
									Color bc, Color ec, boolean flat) {
		fillGradient(g, r.x, r.y, r.width, r.height, bc, ec, flat);
	}

	//按位移确定区间并接合
	public static void fillSplitGradient(Graphics g, Rect bar,
										 Color bc, Color ec,
										 FixedPoint sliderPos, boolean flat) {

		int x = bar.x;
		int y = bar.y;
		int w = bar.width;
		int h = bar.height;

		if(bar.isEmpty())
			return;

		if(bc.equals(ec)) {
			g.setColor(bc.rgb);
			g.fillRect(bar.x, bar.y, bar.width, bar.height);
			return;
		}

		if(flat) {
			int sh = sliderPos.scale(h);
			int th = h - sh;

			Color c1 = ec.blendTo(bc, bar.height - th, bar.height);
			fillGradient(g, x, y, w, sh, c1, bc, flat);

			c1 = bc.blendTo(ec, bar.height - sh, bar.height);
			y += sh;
			h -= sh;

			fillGradient(g, x, y, w, h, bc, c1, flat);

		} else {
			int sw = sliderPos.scale(w);
			int tw = w - sw;

			Color c1 = ec.blendTo(bc, bar.width - tw, bar.width);
			fillGradient(g, x, y, sw, h, c1, bc, flat);

			c1 = bc.blendTo(ec, bar.width - sw, bar.width);
			x += sw;
			w -= sw;

			fillGradient(g, x, y, w, h, bc, c1, flat);
		}			
	}
}
