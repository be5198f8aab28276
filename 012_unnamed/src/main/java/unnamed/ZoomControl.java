/*
 * Shows a map image inside the viewport, with a zoom selector. The state field drives dispatchKey.
 * In state 1 a direction key starts panning; state 2 shows the zoom widget and moves its
 * selection; state 3 pans the image by 10 pixels per key. Applying a zoom change, or pressing
 * against an edge, runs a getNewMap script. layoutItems must run before getZoomLevel, drawCell or
 * zoom keys, because it creates zoomWidget and sets the initial centred offsets.
 */
package unnamed;

/**
 * This class encapsulates the behavior of a zoom level selector widget, which
 * determines the zoom of a map download.
 */

public final class ZoomControl extends ListView
{
	private ListView zoomWidget;
	private ImageHolder icon;
	private static ImageHolder plusIcon; 
	private static ImageHolder minusIcon;
	private int zoomLevel;
	private FocusState mapInfo; 
	private boolean atLeft;
	private boolean atRight;
	private boolean atBottom;
	private boolean atTop;
	
	static {
		// Both icons are loaded once, when the class loads.
		byte[] def = Device.loadResource("plus.png" );
		plusIcon = Device.getPlatform().createImage(
			 def, 0, def.length );
		
		def = Device.loadResource("minus.png" );
		minusIcon = Device.getPlatform().createImage(
			 def, 0, def.length );
	}

	
	public static ImageHolder getMinusIcon()
	{
		return minusIcon;
	}

	public static ImageHolder getPlusIcon()
	{
		return plusIcon;
	}

	private int offsetX; 
	private int offsetY;
	private int state = 1; // 2: zoom control shown, 3: panning the map
	public final int getZoomLevel()
	{
		// zoomWidget is null until layoutItems runs.
		return zoomWidget.selectedIndex ;
	}
	public final boolean hasSelectionChanged()
	{
		if ( state == 2 )
		{
			return true;
		}
		return false;
	}

	public final void selectPrevious() {
		int nextState = 1;
		// Any state other than 2, including panning, switches to 2; state 2 goes back to 1.
		if ( state == 2 ) nextState = 1;
		else nextState = 2;
		this.setState( nextState );
	}
	private void setState( int s )
	{
		CommandListener doc = getOwnerDoc();
		this.state = s;
		doc.repaint();
	}
	public final void reload() {
		this.dispatchKey( Device.getPlatform().getKeyMap().keyFor( 5 ) ); 
	}
	
	public final void setIcon( String url )
	{
		this.icon = ImageCache.loadImage( url, false );
	}
	public final void drawCell( GraphicsWrapper g, 
			int x, int y, int width, int height, 
			int scrollX, int scrollY, int clipWidth, ImageHolder icon  ) 
	{
		int drawX = x + offsetX;
		int drawY = y + offsetY;
		g.drawImage( this.icon, drawX, drawY );
		if ( state == 2 )
		{
			// The zoom selector is drawn at the cell origin, not at the panned offset.
			zoomWidget.paint( g, x, y );
		}
	}
	
	public final int getPaddingTop() {
		CommandListener doc = getOwnerDoc();
		// The icon width, capped at the viewport width, is used as the height.
		int h = icon.getWidth();
		if ( h > doc.getViewportWidth() ) h = doc.getViewportWidth();
		this.setHeight( h );
		return h;
	}
	
	public ZoomControl( ImageHolder icon, 
			String mapName,
			String driver, 
			int zoomLevel )
	{
		this.icon = icon;
		this.zoomLevel = zoomLevel;
		this.mapInfo = new FocusState( mapName, driver, zoomLevel );
		wide = true;
		hidden = true;
	}
	
	public final void layoutItems()
	{
		CommandListener doc = getOwnerDoc();
		int h = doc.getViewportHeight();
		// The height is the smaller of the viewport and the icon. The offsets centre the icon: a
		// viewport width of 120 with an icon 200 wide gives offsetX -40.
		if ( icon.getHeight() < h ) h = icon.getHeight(); 
		this.setItemCount( h );
		container.setExtent( h );
		
		offsetX = ( doc.getViewportWidth() - icon.getWidth() ) / 2;
		offsetY = ( h - icon.getHeight() ) / 2;

		// A new selector is built on every layout, starting at the stored zoom level.
		zoomWidget = new ListView( this, zoomLevel, doc.getViewportHeight() );
		zoomWidget.layoutItems();
	}
	
	private void loadMapAsync()
	{

		// The script calls getNewMap with the map name, the map key and the zoom level. Errors are
		// printed to standard error and not rethrown.
		String script = "getNewMap('" + mapInfo.getMapName() + "'," +
			"'" + mapInfo.getMapKey() + "'," + 
			zoomLevel + ")";
		ScriptEngine call = new ScriptEngine( script, false );
		try {
			call.execute();
		} catch ( Exception e )
		{
			System.err.println( e.getMessage() );
		}
		
	}

	public final void dispatchKey( int keyCode )
	{
		CommandListener doc = getOwnerDoc();

		int action = Device.getPlatform().getKeyMap().actionOf( keyCode );
		if ( state == 1 )
		{
			if ( action == 4 || action == 3 || action == 1 || action == 2 )
			{
				// There is no else before the next checks, so after switching to 3 the same key
				// falls through to the panning block and moves the map at once.
				this.setState( 3 );
			}
		} 
		if ( state == 2 )
		{
			if ( action == 4 || action == 2 )
			{
				zoomWidget.selectNext(); doc.repaint();
			}
			else if ( action == 3 || action == 1 )
			{
				zoomWidget.selectPrevious(); doc.repaint();
			}
			else if ( action == 5 )
			{
				// A new map is requested only when the selection changed; the chosen index becomes
				// the stored zoom level.
				if ( zoomWidget.hasSelectionChanged() )
				{
					this.zoomLevel = zoomWidget.selectedIndex ;
					loadMapAsync();
				}
			}
		}
		if ( state == 3 )
		 {
			 if ( action == 4 || action == 3 || action == 1 || action == 2 )
			 {
				int offset = 10;
				int targetOwner = -1; 
				
				if ( action == 4 && !atBottom)
				{
					targetOwner = 2;
					offsetY += -offset;
				} 
				else if ( action == 3 && !atTop)
				{
					targetOwner = 1; 
					offsetY += offset;
				} 
				else if ( action == 1 && !atLeft)
				{
					offsetX += offset;
					targetOwner = 4;
				}
				else if ( action == 2 && !atRight)
				{ 
					targetOwner = 3;
					offsetX -= offset;
				} 

				// A key pressed against an edge flag moves nothing; it requests a new map instead.
				if ( targetOwner == -1 )
				{
					loadMapAsync();
					return;
				} 
				mapInfo.moveView( targetOwner, offset );
				
				
				int width = doc.getViewportWidth();
				int height = doc.getViewportHeight();
				
				// All edge flags are cleared, then at most one is set again. Because the checks
				// are chained, only the first out-of-range offset is clamped on each press. For
				// example, with a height of 100 and an icon of 300, offsetY -195 moved down to
				// -205 is clamped to -200 and atBottom is set.
				atRight = false;
				atLeft = false;
				atBottom = false;
				atTop = false;
				
				if ( offsetY > 0 ) 
				{ 
					offsetY = 0;
					atTop = true;
				}
				else
				{ 
					if ( offsetY < height - icon.getHeight() ) 
					{ 
						offsetY = height - icon.getHeight();
						atBottom = true;
					}
					else
					{
						if ( offsetX > 0 ) 
						{ 
							offsetX = 0; atLeft = true;
						}
						else
						{ 
							if ( offsetX < width - icon.getWidth() ) 
							{ 
								offsetX = width - icon.getWidth(); atRight = true;
							}
						}
					}
				
				}
				doc.repaint();
			 }
		}
	}

}
