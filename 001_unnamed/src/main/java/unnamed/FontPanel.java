/*
 * Draws and lays out item containers on a MainScreen. configure gives a container its listener,
 * default size and border. onBind runs the container's layout and then places it against its image
 * by flag bits. dispatchUpdate paints a frame from four corner images and edge lines in the colour
 * the item reports for its highlight state.
 */
package unnamed;

public final class FontPanel extends AbstractListener
{


	/**
	 * Owning screen
	 */

	private MainScreen owner;

	/**
	 * Creates the accessor for the container
	 * 
	 * @param context
	 */
	public FontPanel(WidgetFactory context)
	{
		// The context must be a MainScreen, or construction fails with a ClassCastException.
		this.owner = (MainScreen) context;
	}


	public final void dispatchUpdate(GraphicsCanvas g, boolean incremental, Item o)
	{

		boolean highlighted = o.isVisible();

		// Draw frame around entire container

		RouteHost top1 = FontFactory.create(35, 0);
		RouteHost top2 = FontFactory.create(36, 0);
		RouteHost bottom1 = FontFactory.create(38, 0);
		RouteHost bottom2 = FontFactory.create(37, 0);

		// Update border color
		g.setColor(o.measureWidth(highlighted));
		g.setClip(1, top1.getHeight(), o.getWidth() - 2, o.getHeight() - bottom2.getHeight() - top1.getHeight());

		g.setClip(top1.getSize(), 1, o.getWidth() - bottom2.getSize() - top1.getSize(), o.getHeight() - 2);
		// Draw upper corners (anchors: 20 top-left, 24 top-right)
		g.drawImage(top1, 0, 0, 20);
		g.drawImage(top2, o.getWidth(), 0, 24);

		// Draw lower corners (anchors: 36 bottom-left, 40 bottom-right)
		g.drawImage(bottom1, 0, o.getHeight(), 36);
		g.drawImage(bottom2, o.getWidth(), o.getHeight(), 40);

		// Draw lines

		g.setFont(Config.defaults.font);

		g.fillRect(top1.getSize(), 1, o.getWidth() - top2.getSize(), 1);
		g.fillRect(bottom1.getSize(), o.getHeight() - 1, o.getWidth() - bottom2.getSize(), o.getHeight() - 1);

		g.fillRect(1, top1.getHeight(), 1, o.getHeight() - bottom1.getHeight());

		g.fillRect(o.getWidth() - 1, top1.getHeight(), o.getWidth() - 1, o.getHeight() - bottom1.getHeight());

	}

	public final void configure(Item o)
	{

		// configure and onBind both require the item to be an ItemContainer.
		ItemContainer c = (ItemContainer) o;

		c.setListener(owner.getPalette(2));

		c.setBounds(0, 0, 0, 0);

		c.setWidth(Config.defaults.itemWidth);
		c.setAlign(c.getMinWidth());

		c.setHeight(Config.defaults.itemHeight);
		c.setSpacing(c.getMinHeight());

		c.setBorder(3);

	}


	public final void onBind(Item o)
	{
		ItemContainer c = (ItemContainer) o;
		// Layout runs first so the width and height read next are the laid-out ones.
		c.getLayout().run(c);

		int w = c.getWidth();
		int h = c.getHeight();

		if (c.getImage(false) != null)
		{
			// position flags: 4 left, 8 right, 1 horizontal center, 0x10 top, 0x20 bottom, 2 vertical center
			int position = c.getCount2();

			// Left, right, then centre: the first flag set wins, and with none set x is left as it
			// was. Example: image size 100, width 40, centre flag gives x = 30.
			if ((position & 4) != 0)
			{
				c.setX(0);
			}

			else if ((position & 8) != 0)
			{
				c.setX(c.getImage(false).getSize() - w);
			}

			else if ((position & 1) != 0)
			{
				c.setX((c.getImage(false).getSize() - w) / 2);
			}

			// Vertical flags follow the same order; with neither set, y is left as it was.
			if ((position & 0x10) != 0)
			{
				c.setY(0);
			}

			else if ((position & 0x20) != 0)
			{
				c.setY(c.getImage(false).getHeight() - h);
			}

			else if ((position & 2) != 0)
			{
				c.setY((c.getImage(false).getHeight() - h) / 2);
			}

		}
	}
}
