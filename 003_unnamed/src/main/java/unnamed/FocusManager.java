/*
 * Tracks the focused item of a group: the first focusable item added takes focus, and setFocus
 * moves it.
 */
package unnamed;

/**
 * Keeps track of the focused item of a group.
 */
public final class FocusManager
{
	public Item focused = null;

	public final void add(Item item) {
		if (item.isFocusable()) {
			if (focused == null) {
				focused = item;
				item.setFocused(true);
			} else {
				item.setFocused(false);
			}
		}
		// Every item, focusable or not, is linked to this manager.
		item.manager = this;
	}

	public final void setFocus(Item item, boolean focus) {
		if (focus && item != null && item != focused) {
			Item old = focused;
			focused = item;
			if (old != null) {
				old.setFocused(false);
			}
			focused.setFocused(true);
		}
	}

}
