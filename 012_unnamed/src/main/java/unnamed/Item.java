package unnamed;

/**
 * An entry of a list widget: it knows its list and its place in it.
 */
public class Item extends ListView {

	public ListWidget list;
	public int index;

	public final void attach(ListWidget list) {
		this.list = list;
	}

	/** One line of text high. */
	public void layoutItems() {
		setItemCount(Device.styles().styleFor(styleName).font.getLineHeight() + 4);
	}
}
