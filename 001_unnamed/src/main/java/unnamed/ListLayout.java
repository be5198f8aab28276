/*
 * Lays out and paints a list menu in which a band rowHeight tall shows the selected entry's icon.
 * The static rowHeight, shared by every instance, starts from the window font and is replaced by
 * the selected entry's icon height during layout; paintBackdrop draws that icon just below the
 * focused item.
 */
package unnamed;

public final class ListLayout extends MenuView {
	private static int	rowHeight	= 20;
	private TextLayoutSource			font;

	public ListLayout(final Window pal, final BundleLoader v)
	{
		super(pal, v);
		this.font = pal.getSelected();
		if (this.font != null) {
			// Font height plus padding on both sides: 14 and 3 give 20.
			rowHeight=this.font.getHeight()+(Config.defaults.rowPadding<<1);
		}
	}

	protected final void layoutItems(int topInset, ItemContainer container, Screen screen)
	{
		ListMenu menu;
		final int size;
		if ((size = (menu = (ListMenu)screen).items.size()) > 0) {
			final ImageItem item;
			if ((item = menu.handleNumberKey(menu.selectedIndex)).icon != null) {
				rowHeight=item.icon.getHeight();
			}
			if (size > 1) {
				
				if (item != null) {
					final int width = menu.getWidth();
					final int height = menu.getHeight();
					final int n2 = 0;
					// Space left under the band: height 320, inset 30 and row 20 leave 270, less
					// the soft-key bar when the menu is active and attached.
					int n3 = height - topInset - rowHeight;
					if (menu.isActive() && menu.attached) {
						n3 -= MenuView.softkeyBarHeight;
					}
					item.setX(n2);
					item.setY(topInset + rowHeight);
					item.setAlign(width);
					item.setSpacing(n3);
					if (item.getLayout() != null) {
						item.getLayout().run(item);
					}
					return;
				}
			}
			else if (size == 1) {
				super.layoutItems(topInset, item, screen);
			}
		}
	}

	public final void paintBackdrop(final GraphicsCanvas g, final boolean b, final Screen screen)
	{
		super.paintBackdrop(g, b, screen);
		ListMenu menu;
		final ListMenu list = menu = (ListMenu)screen;
		Object o = null;
		if (list.items.size() > 1) {
			final Item item = menu.getFocusedItem();
			int n = 0;
			final int width = menu.getWidth();
			final int b2 = rowHeight;
			if (item != null) {
				n = item.getY() + item.getHeight();
			}
			
			g.translate(0, n);
			g.clipRect(0, 0, menu.getWidth(), b2);
			final RouteHost icon;
			if ((icon = menu.handleNumberKey(menu.selectedIndex).icon) != null) {
				g.drawImage(icon, 0, 0, 20);
			}
			g.reset();
			// The shift by n is undone so later painting uses the original origin.
			g.translate(0, -n);
		}
	}
}
