/*
 * Holds route settings (mode, avoid flags, unit system and map style) as one byte each in a single
 * instance created when the class initialises. The constructor reads each byte from store 12 under
 * its own Integer key and keeps the field default when a key has no record; save writes all four
 * back and then flushes. Setting the mode or the avoid flags also pushes the value into an
 * attached NavigatorScreen and posts both screen values as a command, while the other setters
 * change only the field. Static helpers test avoid-flag bits and turn values into display text.
 */
package unnamed;

final public class RouteOptions {
	
	/**
	 * Record keys in the store; the same Integer objects are used when reading in the constructor
	 * and writing in save.
	 */
	private static final Integer modeKey = new Integer(1);
	private static final Integer avoidKey = new Integer(2);
	private static final Integer unitKey = new Integer(3);
	private static final Integer styleKey = new Integer(4);
	
	/**
	 * Defaults kept when the store has no record for a key; mode 1 is the value modeName shows as
	 * Fastest.
	 */
	private byte mode = 1; // Fastest
	private byte avoidFlags = 0;
	private byte unitSystem = 0;
	private byte mapStyle = 1;

	private static RouteOptions instance = new RouteOptions();
	private NavigatorScreen session;

	/**
	 * Only the first byte of each stored record is read, so each setting is limited to one byte.
	 */
	private RouteOptions()
	{
		PersistentRecordCache rk = StoreCache.getStore(12);

		byte[] buf1 = rk.get(avoidKey);
		if(buf1 != null)
			avoidFlags = buf1[0];
		
		byte[] buf4 = rk.get(modeKey);
		if(buf4 != null)
			mode = buf4[0];

		byte[] buf2 = rk.get(unitKey);
		if(buf2 != null)
			unitSystem = buf2[0];

		byte[] buf3 = rk.get(styleKey);
		if(buf3 != null)
			mapStyle = buf3[0];		
	}
	
	public static RouteOptions getInstance()
	{
		return instance;
	}

	/**
	 * @param sdapp the screen notified when the options change
	 */	
	public final void setSession(NavigatorScreen sdapp)
	{
		session = sdapp;
	}

	public final byte getMode()
	{				
		return mode;
	}

	public final void setMode(byte mode)
	{
		// When a session is attached, the new mode also goes into session.routeCount and is posted
		// to the command screen together with routeTotal.
		this.mode = mode;
		
		if(session != null)
		{
			// The mode is copied into routeCount, and the post always carries both routeCount and
			// routeTotal, so the screen receives the pair together.
			session.routeCount = mode;			
			
			AttributeMap post = new AttributeMap();
			post.put(ScreenConstants.ROUTE_COUNT, session.routeCount);
			post.put(ScreenConstants.ROUTE_TOTAL, session.routeTotal);
			session.handleCommand(0, post);
		}
		
	}

	public final void setAvoidFlags(byte af)
	{
		avoidFlags = af;		
		
		if(session != null) 
		{
			// The avoid flags are written into routeTotal, and the post carries the current
			// routeCount alongside them, in the same form that setMode uses.
			session.routeTotal = af;			
			
			AttributeMap post = new AttributeMap();
			post.put(ScreenConstants.ROUTE_COUNT, session.routeCount);
			post.put(ScreenConstants.ROUTE_TOTAL, session.routeTotal);
			session.handleCommand(0, post);			
		}			
	}

	public static boolean hasHighways(byte avoidFlags)
	{
		// Bit 4 marks highways, bit 2 toll roads and bit 1 HOV lanes; a value of 7 sets all three.
		return ((avoidFlags & 4) != 0 );
	}
	
	public static boolean hasTollRoads(byte avoidFlags)
	{
		return ((avoidFlags & 2) != 0);
	}

	public static boolean hasHovLanes(byte avoidFlags)
	{
		return ((avoidFlags & 1) != 0);
	}	

	public final byte getUnitSystem()
	{				
		return unitSystem;
	}

	public final void setUnitSystem(byte usys)
	{
		// Changes only the in-memory value; the store sees it only when save runs.
		unitSystem = usys;
	}

	public final byte getMapStyle()
	{				
		return mapStyle;
	}

	public final void setMapStyle(byte mstyle)
	{
		mapStyle = mstyle;
	}	
	
	/**
	 * Writes all options to the persistent store.
	 */	
	public final void save()
	{
		PersistentRecordCache rk = StoreCache.getStore(12);
		
		// Each setting is stored as a one-element byte array, matching how the constructor reads
		// back element 0.
		rk.put(avoidKey, new byte[]{avoidFlags});			
		rk.put(modeKey, new byte[]{mode});	
		rk.put(unitKey, new byte[]{unitSystem});
		rk.put(styleKey, new byte[]{mapStyle});
		rk.flush();
	}	
	
	public static String modeName(byte rmode)
	{
		// Only 1, 2 and 7 have names; any other value, including one read from the store, gives an
		// empty string.
		if(1 == rmode)
			return "Fastest";
		else if(2 == rmode)
			return "Shortest";
		else if(7 == rmode)
			return "Pedestrian";	
		else
			return "";
	}	
	
	final public byte getAvoidFlags()
	{
		return avoidFlags;
	}

	/**
	 * Lists the avoided road types as comma separated text, or "None".
	 */	
	public final String describeAvoidFlags(byte avoidFlags)
	{
		// Example: flags 6 build "Highways,Toll Roads," and the trim below turns that into
		// "Highways,Toll Roads"; flags 0 build nothing and give "None".
		String s = "";
		
		if(hasHighways(avoidFlags))
			s += "Highways,";
		
		if(hasTollRoads(avoidFlags))
			s += "Toll Roads,";
		
		if(hasHovLanes(avoidFlags))	
			s += "HOV Lanes,";
		
		// Drops the trailing comma; when nothing matched, the else branch gives "None".
		if(s.length() > 0)
			s = s.substring(0, s.length() - 1);
		else if(s.length() == 0)
			s = "None";
		
		return s;
	}
}
/* @(#)RouteOptions.java */
