/*
 * One row of a ScrollList. It fills its cell, draws the background image, optionally frames the
 * cell and draws its text vertically centred. Its width is the text width plus 2, and it counts as
 * selected when it is its owner's highlighted item.
 */
package unnamed;

public final class ListItem
extends Item
{

	public ScrollList owner;
	public String text;
	public final void drawCell(GraphicsWrapper g, int top, int bottom, int x, int y,
			int textColor, int arrowColor, int borderColor,
			ImageHolder backgroundImage) {
		FontWrapper font = Device.styles().styleFor(styleName).font;
		int rowHeight = getItemCount();
		int rowWidth = getHeight();
		int lineHeight = font.getLineHeight();

		g.setColor(textColor);
		g.fillRect(top + super.x , bottom + super.y, rowWidth, rowHeight);
		drawImageArea(backgroundImage, g, top + super.x,
				bottom + super.y, rowWidth, rowHeight);
		if(borderColor != -1) {
			g.setColor(borderColor);
			g.drawRect(top + super.x - 1, bottom + super.y, rowWidth, rowHeight - 1);
		}
		g.setColor(arrowColor);
		g.setFont(font);
		// Vertical text offset: a 20-pixel row with a 15-pixel line gives (20 - 15) / 2 = 2, and
		// any result below 1 is raised to 1.
		x = (rowHeight - lineHeight) / 2;
		if(x < 1) {
			x = 1;
		}
		g.drawString(text, top + 2, bottom + super.y + x);
	}
	
	public final int getPaddingTop() {
		int fontWidth = Device.styles().styleFor(styleName).font.stringWidth(text) + 2;
		setHeight(fontWidth);
		return fontWidth;
	}
	public final boolean isSelected() {
		return owner.getSelectedItem() == this;
	}
	public ListItem(String text) {
		this.text = text;
	}

}
