package unnamed;

////////////////////////////////////////////////////////////////
/**
/*
/*****************************************************************
/* The LocationFix class holds the time, position and related
/* details of a single location fix.
/**
/***************************************************************/
////////////////////////////////////////////////////////////////
public final class LocationFix {

	/** The time the fix occurred */
	protected long fixTime;
	
	/** The system time when the location was received */
	protected long receivedAt;
	
	/** The latitude */
	protected int latitude;
	
	/** The longitude */
	protected int longitude;
	
	/** The raw x position */
	private int rawX;
	
	/** The raw y position */
	private int rawY;
	
	/** The location status, -1 for unknown */
	byte quality;	
	
	/** The pixel x position */
	private int pixelX;
	
	/** The pixel y position */
	private int pixelY;
	
	/** The bearing */
	private int bearing;	
	
	/** The accuracy of the fix */
	private int accuracy;
	
	
	/** The timeout value */
	private int timeout;

	/** Has the coordinate been updated */
	protected boolean valid;

	/** Did this fix come from the Cache or not */
	boolean fromCache = false;
	
	/**
     * Creates an empty fix stamped with the current time.
     */
	protected LocationFix() {
		// Defaults are quality -1 for unknown, accuracy Integer.MIN_VALUE, bearing -1 and timeout
		// 30. valid stays false until update runs.
		this.quality = -1;
		this.accuracy = Integer.MIN_VALUE;
		this.bearing = -1;
		this.timeout = 30;
		this.receivedAt = System.currentTimeMillis();
	}	
	
	/**
     * Resets the position and time details.
	 * @param theTime the time the fix was taken
	 * @param theLatitude the latitude
	 * @param theLongitude the longitude
	 * @param theRawX the raw x pixel value
	 * @param theRawY the raw y pixel value
	 * @param theBearing the bearing
     */
	public final void update(long theTime, int theLatitude, int theLongitude, int theRawX, int theRawY, int theBearing, PackedNumberCodec theTransform) {
		
		// Track the time we received it
		this.receivedAt = System.currentTimeMillis();		
		
		this.fixTime = theTime;
		this.latitude = theLatitude;
		this.longitude = theLongitude;
		this.rawX = theRawX;
		this.rawY = theRawY;
		// After any update the accuracy is always -1.
		this.accuracy = 0;
		
		// Sort of junk up accuracy if its not valid
		if (this.accuracy <=0) {
			this.accuracy = -1;
		}		
		this.bearing = theBearing;
		
		// Re-frame the coordinate based upon the current view
		this.pixelX = (int)theTransform.multiplyShifted(this.rawX, this.rawY);
		this.pixelY = (int)theTransform.multiplyPhased(this.rawX, this.rawY);
		this.valid = true;
	}
	
	/**
     * Copies the supplied fix to this object.
     */	
	public final void copyFrom(LocationFix theOther) {
		
		// Every field is copied, including valid and fromCache, so the copy matches the source
		// exactly. The source must not be null.
		this.receivedAt = theOther.receivedAt;
		this.fixTime = theOther.fixTime;
		this.latitude = theOther.latitude;
		this.longitude = theOther.longitude;
		this.rawX = theOther.rawX;
		this.rawY = theOther.rawY;
		this.bearing = theOther.bearing;
		this.pixelX = theOther.pixelX;
		this.pixelY = theOther.pixelY;
		this.valid = theOther.valid;
		this.accuracy = theOther.accuracy;
		this.quality = theOther.quality;
		this.timeout = theOther.timeout;
		this.fromCache = theOther.fromCache;
	}
	
	/**
     * Gets the full time/date that the fix was obtained.
     * @return the date/time of the fix.
     */
	public final long getFixTime() {
		return this.fixTime;
	}
	
	/**
     * Gets the latitude of this Location.
     * @return the latitude.
     */
	public final int getLatitude() {
		return this.latitude;
	}
	
	/**
     * Gets the system time when the location was received.
     * @return the time the Fix was received as a long.
     * @see #getFixTime
     */
	public final long getReceivedAt() {
		return this.receivedAt;
	}
	
	/**
     * Gets the longitude of this Location.
     * @return the longitude.
     */
	public final int getLongitude() {
		return this.longitude;
	}
	
	/**
     * Determines whether the LocationFix is in a state to report data
     * @return true if the data is valid.
     */	
	public final boolean isValid() {
		return this.valid;
	}	
	
	/**
     * Represent an object as a string for debugging purposes
     * @return The flattened String representation of this object.
     */
	public final String toString() {
		// The format is fixTime, latitude, longitude, rawX, rawY and bearing separated by commas,
		// then a space, then valid and quality. For example: "1000,5,6,7,8,90 true,-1". Pixel
		// position, accuracy and timeout are left out.
		return new StringBuffer()
		        .append(this.fixTime)
		        .append(",")
				.append(this.latitude)
				.append(",")
				.append(this.longitude)
				.append(",")	
				.append(this.rawX)                
				.append(",")
				.append(this.rawY)					
				.append(",")
				.append(this.bearing)      
		        .append(" ")				
				.append(this.valid)
				.append(",")
				.append(this.quality)
				.toString();
	}
}
/* @(#)LocationFix.java */
