/*
 * Paints a 6-pixel-wide vertical scroll bar at the right edge of the container's canvas. The thumb
 * position and size come from the container's scroll offset and heights, and the colours come from
 * device styles.
 */
package unnamed;

/**
 * This code is the class responsible for displaying the Scrollbar.
 */


public final class ScrollBar
{
	private static int shadowColor = 0x808080;
	private static int faceColor = 0xC0C0C0;
	private static int trackColor = 0x111111;
	private static int highlightColor = 0xFFFFFF;
	private static int arrowColor = 0x000000;
	/**
	 * Stays 0 until updateThumbSize runs, so paint needs that call first to show a thumb.
	 */
	private int thumbSize;

	public GameView container;
	
	static
	{
		// These defaults are replaced at class load by the left or height value of each named
		// style.
		LayoutStyle style = Device.instance().getStyle( "scrollBarStyle" );
		shadowColor = style.getLeftValue();
		faceColor = style.getHeightValue();
		style = Device.instance().getStyle( "scrollBarLBCStyle" );
		trackColor = style.getLeftValue();
		style = Device.instance().getStyle( "scrollBarILTBCStyle" );
		highlightColor = style.getLeftValue();
		style = Device.instance().getStyle( "scrollBarIRBBCStyle" );
		arrowColor = style.getLeftValue();
	}
	
	public final void updateThumbSize()
	{
		// The thumb is proportional to the visible share: viewHeight 100 and a header height of
		// 400 give 1 + 25 = 26. A header height of 0 throws ArithmeticException.
		thumbSize = 1 + container.viewHeight * container.viewHeight / container.getHeaderHeight();
	}
	
	/**
	 * Draws the bar. The bar has a fixed width of 6 pixels and a simplified look.
	 *
	 * @param g the graphics context
	 */
	public final void paint( GraphicsWrapper g)
	{
		
		int startY = 0;
		if (container.headerPanel != null) startY = container.headerPanel.getScrollPosition();
		int startX = container.getCanvasWidth() - 6;
		
		int middleHeight = container.viewHeight;
		int selectionY = container.mainPanel.scrollOffset;
		if ( selectionY < 0 ) selectionY *= -1;
		try {
			// The scroll offset is scaled the same way: an offset of -200 becomes 200, and 200 *
			// 100 / 400 gives 50. If the division fails, the unscaled offset is used.
			selectionY = selectionY * middleHeight / container.getHeaderHeight();
		} catch ( Exception e ) {
			// keep the unscaled offset
		}
		selectionY = startY + selectionY;
		
		g.setColor( faceColor );
		g.fillRect( startX, startY, 6, middleHeight );

		// From here on, x is one pixel inside the bar, so the track line sits at the bar's left
		// edge and the 5-pixel thumb fills the rest.
		startX++;
	      g.setColor( trackColor );
	      g.drawLine( startX - 1, startY, startX - 1, startY + middleHeight );
	      g.setColor( shadowColor );
	      g.fillRect( startX, selectionY, 5, thumbSize - 1 );
	      g.setColor( highlightColor );
	      g.drawLine( startX, selectionY, startX + 5 - 1, selectionY );
	      g.drawLine( startX, selectionY, startX, selectionY + thumbSize - 1 );
	      g.setColor( arrowColor );
	      g.drawLine( startX, selectionY + thumbSize - 1, startX + 5 - 1, selectionY + thumbSize - 1 );
	      g.drawLine( startX + 5 - 1, selectionY, startX + 5 - 1, selectionY + thumbSize - 1 );
			    	    
	 }
}
