package unnamed;

/**
 * A list entry with a label, one line high, and the value it stands for.
 */
public class ItemArray extends Item {

	public String label;
	private String value;

	public ItemArray(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

	public int getPaddingTop() {
		int w = Device.styles().styleFor(styleName).font.stringWidth(label) + 4;
		setHeight(w);
		return w;
	}

	/** The entry at its line in the list, in the list's style: highlighted while selected. */
	public void drawCell(GraphicsWrapper g, int x, int y, int contentX, int contentY, int background,
			int foreground, int border, ImageHolder image) {
		int top = y + selectedIndex;
		g.setColor(background);
		g.fillRect(x, top, list.getWidth(), getItemCount());
		drawImageArea(image, g, x, top, list.getWidth(), getItemCount());
		g.setFont(Device.styles().styleFor(styleName).font);
		g.setColor(foreground);
		g.drawString(mark() + label, x + 2, top + 2);
	}

	/** What stands before the label. */
	protected String mark() {
		return (index + 1) + " ";
	}
}
