/*
 * Draws a labelled push button whose pressed look follows the expanded flag. Action 5 on key
 * dispatch presses it and repaints, and action 5 on select releases it, repaints and reloads.
 * getPaddingTop and layoutItems size the cell from the label width and the font line height, and
 * drawCell paints a renderer inset by one pixel. While pressed, the label moves one pixel further
 * right and down.
 */
package unnamed;

public final class Dropdown extends ListView {

	private GraphicsWrapper renderer;
	private String label;
	private boolean expanded = false;
	public Dropdown(String label) {
		super();
		this.label = label;
		wide = true;
	}

	public final void dispatchKey(int keyCode) {
		// key action 5 draws the button pressed
		if(Device.current().getKeyMap().actionOf(keyCode) == 5) {
			expanded = true;
			getOwnerDoc().repaint();
		}
		else {
			super.dispatchKey(keyCode);
		}
	}
	public final void onSelect(int keyCode) {
		if(Device.current().getKeyMap().actionOf(keyCode) == 5) {
			if(expanded) {
				expanded = false;
				getOwnerDoc().repaint();
				reload();
			}
		}
	}
	public final void drawCell(GraphicsWrapper g, int top, int bottom, int x, int y, int textColor, int arrowColor, int borderColor, ImageHolder backgroundImage) {
		// getHeight holds the width set by getPaddingTop and getItemCount the height set by
		// layoutItems; both lose 2 for the one-pixel inset.
		int w = getHeight()-2;
		int h = getItemCount()-2;
		x++;
		y++;
		if(renderer == null) {
			// Built once, on the first draw, with that draw's inset size; later draws only move it
			// and update its colours and image.
			renderer = new GraphicsWrapper(this, 0, 0x808080, 0x404040, 0xC0C0C0, 0xffffff, w, h);
		}
		renderer.setPosition(x, y);
		renderer.enabled = expanded;
		renderer.textColor = textColor;
		renderer.backgroundImage = backgroundImage;
		renderer.paintTo(g);
		if(expanded) {
			y++;
			x++;
		}
		LayoutStyle s = Device.styles().styleFor(styleName);
		if(label != null) {
			g.setFont(s.font);
			g.setColor(arrowColor);
			g.drawString(label, x+3+4-1, y+3+4-1);
		}
	}
	public final void layoutItems() {
		// Line height plus 3 on each side and 4 more on each side, so a 12-pixel line gives 12 + 6
		// + 8 = 26.
		int h = Device.styles().styleFor(styleName).font.getLineHeight()+3*2+2*4;
		setItemCount(h);
		container.setFrameHeight(h);
	}
	public final int getPaddingTop() {
		FontWrapper font = Device.styles().styleFor(styleName).font;
		int w = label == null ? 10 : font.stringWidth(label);
		// Adds 14 to the label width, so a label that measures 50 gives 64; with no label the 10
		// gives 24.
		w += 3*4+1+1;
		setHeight(w);
		return w;
	}
}
