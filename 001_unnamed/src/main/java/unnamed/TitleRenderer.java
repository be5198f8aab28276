/*
 * Draws the main screen's title row and remaps its left soft key. The row is rowHeight tall and
 * maximal in width. Each update paints a background image when one is available, an optional icon
 * chosen by the item's visibility and a separator line at the bottom, then draws the text
 * vertically centred and shifted by the scroll offset.
 */
package unnamed;

public final class TitleRenderer extends AbstractListener
{
	public TitleRenderer(WidgetFactory c, boolean i) { locator = (MainScreen)c; showIcon = i; }

    public final void configure(Item i) 
	{
    	i.setBounds(Config.defaults.paddingLeft, Config.defaults.paddingTop, 0, 0); 
    	i.setSize(-1, -16777216);
    	i.setFontStyle(locator.getSegment(5));
	}

	public final void onBind(Item item)
	{
		item.setHeight(Config.defaults.rowHeight);
		item.setWidth(Integer.MAX_VALUE);
	}

	protected final void handleUpdate(GraphicsCanvas g, boolean i, Item item)
	{
		g.setColor(-1);
		g.setClip(0, 0, item.getWidth(), item.getHeight());

		RouteHost icon;
		if (i)
		{
			if (((icon = FontFactory.create(50, 0)) != null) && (icon.getPayload() != null)) g.drawImage(icon, 0, 0, 20);
			else
			{
				g.setColor(-16777216);
				g.setClip(0, 0, item.getWidth(), item.getHeight());
			}
			icon = FontFactory.create(49, 0);
		}
		else
		{
			icon = FontFactory.create(48, 0);
		}
		if (showIcon) g.drawImage(icon, item.getWidth() - Config.defaults.iconGap, item.getHeight() / 2, 10);
        g.setColor(Config.defaults.separatorColor);
		g.fillRect(0, Config.defaults.rowHeight - 1, item.getWidth(), Config.defaults.rowHeight - 1);
	}

	public final void dispatchUpdate(GraphicsCanvas g, boolean selected, Item i)
	{
		if (!g.intersects(0, 0, i.getWidth(), i.getHeight())) return;

		boolean f = i.isVisible();
		ScrollingText c = (ScrollingText)i;
		g.setFont(c.getFontStyle());
		int xx = i.getBorderTop();
		// Centres the text: an item 30 high with a font 12 high and getBorderRight 0 gives y = 9.
		int y = i.getBorderRight() + (i.getHeight() - g.getFont().getHeight()) / 2;
		int width = i.getWidth() - i.getBorderTop() - i.getBorderLeft();
		int height = i.getHeight() - i.getBorderRight();

		handleUpdate(g, f, i);
        g.setColor(i.measureHeight(f));

		String text;
		if ((text = c.text) != null)
		{
			int textX = xx - c.scrollOffset;
			g.clipRect(xx, y, width, height);
			g.drawString(text, textX, y, 20);
			g.reset();
		}
	}

	public final boolean handleInput(ActionEvent e, Item i)
	{
    	Screen u; CommandEntry[] sets;
    	// When icons are shown and the item's screen yields at least one entry from getEntries(1),
    	// the left soft key becomes value 1 with the first entry's index as its action.
    	if ((e.action == locator.getTimer().getLeftSoftKey()) && showIcon && (((u = i.getStyle()) != null) && (sets = u.getEntries(1)) != null) && (sets.length >= 1))
    	{
    		int n = sets[0].index;
    		e.value = 1;
    		e.action = n;
    	}
    	// Returns false even after rewriting, so the caller treats the event as unhandled and can
    	// act on the rewritten value.
    	return false;
	}

	private boolean showIcon;
	private MainScreen locator;
}
