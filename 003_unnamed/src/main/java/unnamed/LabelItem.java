/*
 * Lays out an optional icon to the left of an optional child, grows the padding around both, and
 * paints a fill, a focus border, the icon and the child in that order. The bounds include the
 * padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Icon + label pair.
 */
public class LabelItem extends Item
{
	public Drawable icon;
	public Component child;
	public Color fillColor;
	public Highlighter border;
	public Insets padding;

	public LabelItem(Drawable icon, Component child, Insets padding) {
		this.icon = icon;
		this.child = child;
		this.padding = padding;

		int x = 0;

		if (icon != null) {
			int width = icon.getWidth();
			int height = icon.getHeight();
			bounds.set(0, 0, width, height);
			// The child starts 3 to the right of the icon; a 16 wide icon puts it at x 19.
			x = width + 3;
		}

		if (child != null) {
			child.setPosition(x, 0);
			bounds.union(child.bounds);
		}
		this.padding.grow(bounds);
	}

	public final void setPadding(Insets padding) {
		// Shrinking by the old padding first stops padding from piling up; replacing 2 on each
		// side with 1 turns a 20 wide box into 18.
		this.padding.shrink(bounds);
		this.padding = padding;
		this.padding.grow(bounds);
	}

	public void refresh() {
		relayout();
	}

	public final void reflow() {
		relayout();
	}

	public final void setOrigin(int x, int y) {
		bounds.translate(x, y);
		if (child != null) {
			child.setOrigin(x, y);
			bounds.union(child.bounds);
		}
	}

	public final void setPosition(int x, int y) {
		int dx = x - bounds.x;
		int dy = y - bounds.y;
		bounds.setPosition(x, y);
		if (child != null) {
			Rect rect = child.bounds;
			x = rect.x + dx;
			y = rect.y + dy;
			child.setPosition(x, y);
		}
	}

	public final void paint(Graphics g) {
		if (this.fillColor != null) {
			g.setColor(this.fillColor.rgb);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}

	    // Draw a border around the current focused item.
		if (group != null && group.isEnabled() && isFocused()) {
			if (border != null) {
				border.paint(g, bounds);
			} else {
				g.setColor(Resources.getColor(6).rgb);
				g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
			}
		}

		if (icon != null) {
			BitmapFont font = Resources.getFont("Font.small");
			int x = bounds.x + padding.left;
			// Centers the icon on a line of Font.small text; with a 10 high font and a 6 high
			// icon, y is the top padding plus 2.
			int y = bounds.y + padding.top + font.getHeight() / 2 - icon.getHeight() / 2;
			icon.paint(g, x, y, this.isChecked());
		}

		if (child != null) {
			child.paint(g);
		}
	}

}
