/*
 * Widget made of two panes side by side that share width and container. Its item count and height
 * are the larger of the two panes', and painting is handed to one pane.
 */
package unnamed;

public final class SplitListView extends ListView {
	private Pane left;

	private Pane right;

	public final void setHeaderText(String headerText) {
		left.setHeaderText(headerText);
	}

	public final void setFooterText(String footerText) {
		left.setFooterText(footerText);
	}

	public final void setWidth(int width) {
		left.setWidth(width);
		right.setWidth(width);
		super.setWidth(width);
	}

	public final void setContainer(Frame container) {
		super.setContainer(container);
		left.setContainer(container);
		right.setContainer(container);
	}

	/**
	 * Both panes lay out first, so their counts and heights are current before the larger of each
	 * is taken.
	 */
	public final void layoutItems() {
		left.layoutItems();
		right.layoutItems();
		int count = left.getItemCount();
		int rightCount = right.getItemCount();
		if (rightCount > count)
			count = rightCount;
		setItemCount(count);
		int height = left.getHeight();
		int rightHeight = right.getHeight();
		if (rightHeight > height)
			height = rightHeight;
		setHeight(height);
	}

	public final int getPaddingTop() {
		int leftPadding = left.getPaddingTop();
		int rightPadding = right.getPaddingTop();
		return leftPadding > rightPadding ? leftPadding : rightPadding;
	}

	/**
	 * Draws with the left pane while isLaidOut() is false and with the right pane once it is true.
	 */
	public final void drawCell(GraphicsWrapper g, int x, int y,
			int contentX, int contentY, int styleWidth, int styleTop, int borderColor,
			ImageHolder image) {
		(!isLaidOut() ? left : right).drawCell(g, x, y, contentX,
				contentY, styleWidth, styleTop, borderColor, image);
	}

	public SplitListView(Pane leftPane, Pane rightPane) {
		left = leftPane;
		right = rightPane;
		wide = true;
	}
}
