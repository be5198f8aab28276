/*
 * Shows a line of text that, when wider than its padded area, scrolls back and forth one step per
 * event of value 52, pausing between directions. Its listener sees each event first and the base
 * widget second; only a 52 left unhandled by both drives scrolling. The measured text width is
 * cached and cleared whenever the text or font changes, and reset returns offset, pause counter
 * and direction to their start.
 */
package unnamed;

public final class ScrollingText extends AbstractWidget implements MenuListener
{
	protected ScrollingText(String n_cap, int n_id, Window au)
	{
		super(n_id, au);
		setFontStyle(au.getSelected());
		text = n_cap;

		anchor = 6;

		PainterSet painters = au.getPainters();
		// One marker painter is shared per painter set. It replaces the default font set above.
		if (painters.markerPainter == null) painters.markerPainter = new LabelRenderer(au);

		setLayoutManager(painters.markerPainter);
	}

	public final void setFontStyle(TextLayoutSource a) { super.setFontStyle(a); cachedWidth = 0; }

	public final void setText(String aT) { text = aT; cachedWidth = 0; updateLayout(); clearItems(); }

	public final boolean handleEvent(ActionEvent e)
	{
		boolean handled = this.listener.handleInput(e, this);
		if (handled) return true;
		handled = super.handleEvent(e);
		if (handled)
		{
			return true;
		}
		// scroll text that does not fit, pausing at both ends
		if (e.value == 52)
		{
        	int width = this.width - this.paddingLeft - this.paddingRight;
            int txW = getTextWidth();

            if (width <= 0 || txW <= width) return true;

            // tickCounter counts paused ticks from -1, and after maxPause ticks the offset moves
            // by scrollStep on each tick. With text 120 wide in a 100 area, forward steps take the
            // offset 0, 2, ... 22, where 121 > 122 fails and the direction flips. Back steps then
            // run down to -2, where -2 + 1 > 0 fails and it flips again.
            if (tickCounter >= maxPause)
            {
        		if (!reversing)
        		{
                    if (txW + stepCount > width + scrollOffset)
                    {
                        scrollOffset += scrollStep;
                    }
                    else
                    {
            			reversing = true;
            			tickCounter = 0;
                    }
        		}
        		else
        		{
                    if (scrollOffset + stepCount > 0)
                    {
                        scrollOffset -= scrollStep;
                    }
                    else
                    {
            			reversing = false;
            			tickCounter = 0;
                    }
                }
        		clearItems();
        		pack();
            }
            else
            {
        		 // Only the first tick after reset, at -1, repacks; later pause ticks just count.
        		 int row = tickCounter;
                 if (row == -1) { clearItems(); pack(); }
                 tickCounter = row + 1;
            }
            scrolled = true;
            return true;
         }

		return false;
	}

	public final void invalidate()
	{
    	super.invalidate();
        // Once scrolling has started, an invalidate keeps the current offset instead of returning
        // the text to its start.
        if (!scrolled) scrollOffset = 0;
	}

	public final void reset()
	{
		super.reset();

		scrollOffset = 0;
		tickCounter = -1;
		reversing = false;
		scrolled = false;
	}

	public final int getTextWidth()
    {
    	// Zero marks the width as unmeasured, so text measuring 0 wide is remeasured on each call;
    	// without a font the result is 0 and nothing is cached.
    	if (cachedWidth == 0)
    	{
    		TextLayoutSource f = getFontStyle();
    		if (f == null && text != null) return 0;
    		if (f != null && text != null) cachedWidth += f.stringWidth(text);
    	}
	    return cachedWidth;
    }

	public final int getMinHeight()
	{
        RouteHost i = null;
    	int b = measure(false);
		if (b != -1) i = window.loadStyledResource(b, 0, window.getStyle());
    	return (i == null) ? super.getMinHeight() : i.getHeight();
	}

    public final int getMinWidth()
    {
    	if (super.getMinWidth() != 2147483646 || getFontStyle() == null) return super.getMinWidth();
    	int width = paddingLeft + paddingRight;
    	if (text != null) width += getFontStyle().stringWidth(text);
	    return width;
    }

    public int scrollOffset = 0;
    private int scrollStep = 2;
    private int stepCount = 1;
    private boolean reversing;
    private int tickCounter = -1;
    private int maxPause = 10;
    public String text;
    private int cachedWidth = 0;
    public boolean scrolled;
}
