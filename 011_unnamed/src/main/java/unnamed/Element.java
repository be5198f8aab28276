package unnamed;

import javax.microedition.lcdui.Graphics;

/** A widget: its place inside its panel, its size and its drawing. */
public class Element {
	public int x;
	public int y;
	/** A width of -1 takes the width of the panel it is added to. */
	public int width;
	public int height;
	protected int anchor;
	/** The panel, or the keypad holding an entry, that this element is in. */
	Element parent;

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	/** The view whose content this element is in, or null. */
	public View getView() {
		Element top = this;
		while (top.parent != null) {
			top = top.parent;
		}
		return top instanceof Panel ? ((Panel) top).view : null;
	}

	public void paint(Graphics g) {
	}

	/** A touch at x, y inside this element; true when it was used. */
	public boolean pointerPressed(int px, int py) {
		return false;
	}
}
