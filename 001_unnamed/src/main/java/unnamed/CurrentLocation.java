package unnamed;

////////////////////////////////////////////////////////////////
/**
/** Requests single location fixes and keeps the last known
/** location.
/******************************************************************/	
final public class CurrentLocation implements FixListener {

	public static boolean enabled = true;
	public static String whereIAmLabel = "Where I Am";
	public static String currentLocationLabel = "Current Location";
	
	//// P R I V A T E ////////////////
	private static ItemState locationInfo = null;
	private static ErrorRecord lastLocation = null;	
	private static CurrentLocation instance = new CurrentLocation();
	/**
	 * Stays -1 until the first non-null fix arrives.
	 */
	private static long lastFixTime = -1;
	
	private FixListener listener;
	private TrackerBase locator;
	
	/**
	 * Gets the unique instance of CurrentLocation
	 */
	public static CurrentLocation getInstance() {
		
		return instance;
	}
	
	/**
     * Constructor for the single instance of this class.
     */
	private CurrentLocation() {
		
		ItemStateFactory res = AppServices.getItemStateFactory();
		// locationInfo, of kind 3, is owned by lastLocation, of kind 6. isLocationValid checks for
		// exactly that owner kind.
		locationInfo = ItemStateFactory.createItemState();
		locationInfo.kind = 3;
		AppServices.getReplyFactory();
		lastLocation = ReplyFactory.create();
		lastLocation.kind = 6;
		locationInfo.setOwner(lastLocation);
		
		locator = AppContext.getInstance().getRenderer();
	}	
	
	/**
     * Returns the location attributes.
     * @return The Attributes instance.
     */	
	public static ItemState getLocationInfo() {

		ItemStateFactory res = AppServices.getItemStateFactory();
		ItemState hb = ItemStateFactory.createItemState();

		hb.kind = 3;
		ReplyFactory nb = AppServices.getReplyFactory();
		ErrorRecord nd = ReplyFactory.create();

		nd.kind = 6;
		nd.errorCode = lastLocation.errorCode;
		nd.errorSubcode = lastLocation.errorSubcode;
		// Always returns the shared locationInfo, whose owner holds the latest latitude in
		// errorCode and the latest longitude in errorSubcode.
		return locationInfo;
	}

	public static boolean isLocationValid(ItemState object) {
		
		// True only for a state whose owner has kind 6, as set in the constructor.
		if (object != null && object.owner != null &&
			object.owner.kind == 6) {
			return true;
		}
		return false;
	}
	
	public static long getLastFixTime() {
		return lastFixTime;
	}
	
	/**
     * Requests a single LocationFix, timing out after 32 seconds.
	 * @param theLocationListener the listener to receive the result.
     */
	public final void requestLocation(FixListener theLocationListener) {
		
		// One fix is requested, with a deadline 32000 ms after the current time.
		LocationFix[] fixes = new LocationFix[1];
		fixes[0] = LazyProvider.newBuilder();
		
		// A new request replaces any listener still waiting.
		this.listener = theLocationListener;
		if (this.locator != null) {
			if (1 <= fixes.length) {
				this.locator.listener = this;
				this.locator.wantedCount = 1;
				this.locator.recent = fixes;
				this.locator.deadline = System.currentTimeMillis() + 32000L;
			}
			this.locator.register();
		}
	}
	
	/**
     * Requests that we stop waiting for a LocationFix
     */
	public final void cancelRequest() {
		
		// Without a locator, nothing is cleared and any stored listener stays.
		if (this.locator != null) {
			this.listener = null;
			this.locator.listener = null;
		}
	}
	
	/**
     * Returns a LocationFix, fixes[0] may well have a valid flag set
	 * @param theFixes An array of LocationFixes - these could have a valid flag set on them
	 * @param theErrorCode A status indicator
	 * @param theStatusFlags Any useful flags that need pasing over
     */
	public final void onLocationResult(LocationFix[] theFixes, int theErrorCode, byte theStatusFlags) {
		
		// Delivers at most once per request. The listener is cleared before the call, so late or
		// repeated results are ignored.
		if (this.listener != null) {
			
			// Need to examine the contents of the fixes and push it into
			// the internal location object
			LocationFix theFix = null;
			if (theFixes != null && theFixes.length > 0) {
				theFix = theFixes[0];
				if (theFix != null) {
					// Only a non-null first fix updates the stored position and fix time. The
					// listener is still called when there is no fix.
					lastLocation.errorCode = theFix.getLatitude();
					lastLocation.errorSubcode = theFix.getLongitude();
					lastFixTime = System.currentTimeMillis();
				}
			}
			
			// Pass this onto the interested recipient
			FixListener theListener = this.listener;
			this.listener = null;
			theListener.onLocationResult(theFixes, theErrorCode, theStatusFlags);
		}
	}
}
/* @(#)CurrentLocation.java */
