/*
 * Draws ItemData rows in a list. Each row is six pixels plus four lines of the small font tall. A
 * selected row gets the focus-frame background and a different text font. The name, the
 * description and the wrapped lines of thumbUrl go top to bottom, one font height apart.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListItemRenderer implements Cell {
	private Highlighter frameRenderer;
	private int itemHeight;

	public ListItemRenderer() {
		itemHeight = 6 + Resources.getFont("Font.small").getHeight()
						 + (Resources.getFont("Font.small").getHeight()*3);
		frameRenderer = new FocusFrameRenderer();
	}

	/**
	 * Returns the row height worked out in the constructor, not a number of items.
	 */
	public final int getCount() {
		return itemHeight;
	}

	public final void select(Object o) {

	}

	public final long measureItem(Object o, Rect r) {
		return 0;
	}

	public final void drawItem(Graphics g, Object o, boolean selected, Rect bounds) {

		ItemData item = (ItemData)o;

		// The highlight is painted first so the text lands on top of it.
		if(selected)  // 选中用highlight画
			frameRenderer.paint(g, bounds);

		g.setColor(Resources.getColor(selected ? 1 : 64).rgb);

		Rect r = new Rect(bounds);
		r.offset(+2, +3);

		int x = r.x;
		int y = r.y;

		// draw name
		BitmapFont nameFont = Resources.getFont("Font.smallWhite");
		nameFont.drawString(g, item.name, x, y);

		// switch font for text
		BitmapFont textFont = Resources.getFont(selected ? "Font.small3" : "Font.smallWhite");

		y += nameFont.getHeight();
		g.setColor(Resources.getColor(1).rgb);
		textFont.drawString(g, item.description, x, y);

		// Each wrapped line goes one text-font height below the one before, starting under the
		// description.
		Vector lines = ItemFactory.wrapText(item.thumbUrl, textFont, r.width, 2 );
// 最多显示2行

		for(int i=0; i<lines.size(); i++) {
			y += textFont.getHeight();
			String s = (String)lines.elementAt(i);
			textFont.drawString(g, s, x, y);
		}
	}
}
