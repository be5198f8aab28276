/*
 * Menu that lists the screens returned by getChildren(), through an anonymous MenuObject that
 * supplies their labels page by page. Choosing a row calls popScreen with that child, after
 * pointing a NowPlayingScreen child back at this menu, and then calls onDestroy.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

public final class ChildrenMenu extends MenuBase {
	public ChildrenMenu(final String labelKey) {
		super(labelKey, null);
		this.init(labelKey, new MenuObject() {
			// Each method asks the screen for getChildren() anew, so counts and labels follow the
			// current list.
			private final RemixScreen screen = ChildrenMenu.this;

			@Override
			public final boolean update() {
				return false;
			}

			@Override
			public final int getMenuCount() throws ErrorCodeException {
				return this.screen.getChildren().length;
			}

			@Override
			public final int getMenu(final int startIndex, final String[] children,
					final boolean[] isLeafs) throws ErrorCodeException {
				final RemixScreen[] screenChildren = this.screen.getChildren();
				// The count is limited by both the caller's arrays and the children after
				// startIndex. Example: 10 children, startIndex 8 and arrays of 5 give 2 rows.
				final int count = Math.min(children.length, screenChildren.length - startIndex);
				for (int i = 0, child = startIndex; i < count; i++, child++) {
					children[i] = screenChildren[child].getLabel();
					isLeafs[i] = true;  // we don't know, but pretend they are
				}
				return count;
			}

			@Override
			public final boolean equals(final Object other) {
				return (this == other);
			}

			// Cloning, adding items and submenus are not supported by this menu; each of these
			// calls Remix.fail.
			@Override
			public final MenuObject clone() {
				Remix.fail("ChildrenMenuObject.clone() should never be called");
				return null;
			}

			@Override
			public final int getMenuIndex(char first) throws ErrorCodeException {
				// not required
				return -1;
			}

			@Override
			public final boolean addItemsTo(final int index, final SongInfo item) {
				Remix.fail("ChildrenMenuObject.getSong() should never be called");
				return false;
			}

			@Override
			public final MenuObject createSubmenu(int index) {
				Remix.fail("ChildrenMenuObject.createSubmenu() should never be called");
				return null;
			}
		});
	}

	public final void onItemSelected() {
		// menuIndex indexes the children list as it is now, the same list the rows were built
		// from.
		final RemixScreen selectedChild = this.getChildren()[this.menuIndex];
		if (selectedChild instanceof NowPlayingScreen)
			((NowPlayingScreen) selectedChild).setReturnScreen(this);
		ScreenManager.getInstance().popScreen(selectedChild);
		this.onDestroy();
	}

	public final void onItemLongPressed() {
		// nothing
	}

	public final void onChildrenChanged() {
		// Cleared first, so a row past a shorter list does not stay.
		this.clearRows();
		this.onDestroy();
	}
}
