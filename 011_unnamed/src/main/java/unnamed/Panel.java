package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Elements stacked from top to bottom inside a padding; room between them is left by spacers. An
 * added element of width -1 (or 0) takes the inner width, an added panel of height 0 the inner
 * height.
 */
public class Panel extends Element {
	final Vector children = new Vector();
	private int padding;
	public int preferredWidth;
	public int preferredHeight;
	/** Set on the content panel of a view. */
	View view;

	public Panel() {
	}

	/** A page of the given size, placed margin in from its view's sides. */
	public Panel(int margin, int width, int height) {
		setPosition(margin, 0);
		setSize(width, height);
	}

	public static Panel createPadded(int padding) {
		Panel panel = new Panel();
		panel.padding = padding;
		return panel;
	}

	public int getWidth() {
		return width - 2 * padding;
	}

	public int getHeight() {
		return height - 2 * padding;
	}

	public void setPreferredSize(int width, int height) {
		preferredWidth = width;
		preferredHeight = height;
	}

	public void add(Element element) {
		element.parent = this;
		if (element.width <= 0) {
			element.setWidth(getWidth());
		}
		if (element instanceof Panel && element.height == 0) {
			element.height = getHeight();
		}
		children.addElement(element);
	}

	/** Makes element the only content. */
	public void setContent(Element element) {
		children.removeAllElements();
		element.parent = this;
		children.addElement(element);
	}

	public void paint(Graphics g) {
		int top = padding;
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.elementAt(i);
			int cx = padding + child.x;
			int cy = top + child.y;
			g.translate(cx, cy);
			int cx0 = g.getClipX(), cy0 = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
			g.clipRect(0, 0, child.width, child.height);
			child.paint(g);
			g.setClip(cx0, cy0, cw, ch);
			g.translate(-cx, -cy);
			top += child.height;
		}
	}

	public boolean pointerPressed(int px, int py) {
		int top = padding;
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.elementAt(i);
			int cx = px - padding - child.x;
			int cy = py - top - child.y;
			if (cx >= 0 && cy >= 0 && cx < child.width && cy < child.height && child.pointerPressed(cx, cy)) {
				return true;
			}
			top += child.height;
		}
		return false;
	}

	/** The first text box in this panel and the panels inside it. */
	TextBox findEntry() {
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof TextBox) {
				return (TextBox) child;
			}
			TextBox inner = child instanceof Panel ? ((Panel) child).findEntry()
					: child instanceof Keypad ? ((Keypad) child).entry : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
