package unnamed;

/**
 * One side of a split list: a text with a header line above and a footer line below.
 */
public final class Pane extends WrappedText {

	private String header = "";
	private String footer = "";

	public Pane(String text) {
		super(text, false);
	}

	public final void setHeaderText(String text) {
		header = text;
	}

	public final void setFooterText(String text) {
		footer = text;
	}

	public final void layoutItems() {
		splitText();
		super.layoutItems();
		int line = Device.styles().styleFor(styleName).font.getLineHeight();
		setItemCount(getItemCount() + 2 * line);
		container.setFrameHeight(getItemCount());
	}

	public final void drawCell(GraphicsWrapper g, int x, int y, int xText, int yText, int background,
			int foreground, int w, ImageHolder back) {
		int line = Device.styles().styleFor(styleName).font.getLineHeight();
		g.setColor(background);
		g.fillRect(x, y, width, getItemCount());
		g.setFont(Device.styles().styleFor(styleName).font);
		g.setColor(foreground);
		g.drawString(header, xText + 1, yText + 1);
		super.drawCell(g, x, y + line, xText, yText + line, background, foreground, w, back);
		g.drawString(footer, xText + 1, y + getItemCount() - line);
	}
}
