/*
 * Draws a scroll panel. Binding sets its depth to the thumb image size plus one and makes it
 * maximal in width and height. Each update clips to the visible content, paints a scroll bar when
 * the panel overflows, and marks the selection and its neighbours for repaint.
 */
package unnamed;

public final class SliderRenderer extends ScrollBarRenderer
{
	public SliderRenderer(WidgetFactory c) { super(c); }

    public final void configure(Item i)
    {
    	i.setBounds(0, 0, 0, 0);
    }

	public final void onBind(Item item)
	{
        RouteHost img = FontFactory.create(31, 0);

		((ScrollPanel)item).depth = img.getSize() + 1;
		item.setWidth(Integer.MAX_VALUE);
		item.setHeight(Integer.MAX_VALUE);
	}

	public final void dispatchUpdate(GraphicsCanvas g, boolean selected, Item i)
	{
		ScrollPanel box = (ScrollPanel)i;
        g.setColor(i.measureWidth(true));
        
        int height = box.getContentHeight();
        if (height > box.getHeight()) height = box.getHeight();

        int width = i.getWidth();
        g.setClip(0, 0, width, height);

        // The panel's inner height is passed as the bar's x, and the panel's height as the bar's
        // height.
        if (box.overflowing) paintBar(g, box.getInnerHeight(), 0, box.depth, box.getHeight(), box);

        g.setColor(-16777216);
        int sel = box.getSelectedIndex();
        // The selection and each neighbour are marked for repaint; the selection stays where it
        // is, so a field being typed in keeps its text.
        for (int n = sel - 1; n <= sel + 1; n++) if (box.getItem(n) != null) box.getItem(n).clearItems();
    }

	protected final void paintBar(GraphicsCanvas g,int x,int y,int barWidth,int backWidth,ScrollPanel i)
    {
    	RouteHost thumb = FontFactory.create(31, 0);
    	RouteHost g3 = FontFactory.create(29, 0);
    	RouteHost g2 = FontFactory.create(30, 0);

		int trackHeight = i.getHeight() - g2.getHeight() - g3.getHeight();
		// Thumb size and position scale with the track. A panel 100 high with caps of 10 each and
		// content 400 high gives a track of 80 and a thumb of 100 * 80 / 400 = 20. At scrollOffset
		// -200 and extraOffset 0, the thumb offset is 40, so the thumb is drawn at y 50.
		int thumbHeight = i.getHeight() * trackHeight / i.getContentHeight();

	    int thumbOffset = (-i.scrollOffset - i.extraOffset) * trackHeight / i.getContentHeight();
	    int thumbPos = thumbOffset + g3.getHeight();

    	g.drawImage(g3, x, 0, 20);
    	g.drawImage(g2, x, backWidth, 36);

    	g.setColor(Config.defaults.frameColor);
        g.drawRect(x, 0, barWidth - 1, backWidth - 1);

    	g.clipRect(x, 0 + g3.getHeight(), barWidth, trackHeight);
    	g.clipRect(x, thumbPos, barWidth, thumbHeight);
    	g.drawImage(thumb, x, thumbPos, 20);
    	g.reset();
	    g.reset();
    }
}
