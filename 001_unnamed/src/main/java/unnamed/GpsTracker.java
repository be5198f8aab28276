/*
 * Adapts a JSR-179 LocationProvider to the fix buffer in TrackerBase. The constructor gets a
 * provider from the criteria a subclass supplies and marks state 23 when none can be had.
 * locationUpdated turns each valid Location into integer fields on one reused LocationFix, reads
 * the fix quality from the NMEA GPGGA text, and passes the fix to addFix. providerStateChanged
 * maps provider states onto the tracker state and re-registers the listener. register and
 * unregister, guarded by running, attach or detach the listener and the task queue entry together.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

abstract class GpsTracker extends TrackerBase implements LocationListener {
	private LocationProvider locationProvider;
	/**
	 * Passed to setLocationListener as the interval, timeout and max age, in seconds under
	 * JSR-179.
	 */
	protected int interval = 1;
	private int timeout = 1;
	private int maxAge = 1;
	/**
	 * Reused for every update; addFix copies it into the ring buffer.
	 */
	private LocationFix lastFix = new LocationFix();
	private Criteria criteria;
	private boolean running;

	protected GpsTracker(PackedNumberCodec context, TaskQueueRunner manager) {
		super(context, manager, null);
		if (this.holder == null || this.holder.count() != 2) {
			try {
				if (this.criteria == null) {
					this.criteria = this.createCriteria();
				}
				if (this.criteria != null) {
					this.locationProvider = LocationProvider.getInstance(this.criteria);
				}
				if (this.locationProvider == null) {
					// State 23 marks that no provider is available; providerStateChanged then
					// leaves the state alone.
					this.state = 23;
				}
			} catch (Throwable t) {
				this.state = 23;
			}
		}
	}

	// reads the fix quality (sixth field after the sentence id) from a $GPGGA sentence
	private static byte parseFixQuality(String nmeaData) {
		byte quality = 0;
		if (nmeaData == null || nmeaData.length() <= 0) {
			return quality;
		}
		try {
			// Drops the sentence id. For "$GPGGA,123519,4807.038,N,01131.000,E,1,08,..." the
			// tokens are time, latitude, N, longitude, E, then "1" at index 5. Only fields
			// followed by a comma are kept.
			int idx = nmeaData.indexOf(',');
			if (idx != -1) {
				nmeaData = nmeaData.substring(idx + 1);
			}
			String[] tokens = new String[15];
			for (int count = 0; nmeaData != null && count < 15; ++count) {
				if ((idx = nmeaData.indexOf(',')) == -1) {
					break;
				}
				tokens[count] = nmeaData.substring(0, idx).trim();
				nmeaData = nmeaData.substring(idx + 1);
			}
			// With fewer than six commas, tokens[5] is null and parsing fails. Errors are
			// swallowed and the result is 0.
			quality = Byte.parseByte(tokens[5]);
		} catch (Throwable t) {
		}
		return quality;
	}

	@Override
	public void locationUpdated(LocationProvider provider, Location location) {
		boolean fixUpdated = false;
		LocationFix result = this.lastFix;
		PackedNumberCodec context = this.context;
		if (location != null && location.isValid()) {
			System.currentTimeMillis();
			QualifiedCoordinates coords = location.getQualifiedCoordinates();
			// Degrees are scaled by 100000, so 48.1173 becomes 4811730. The timestamp is divided
			// by 10. Speed is cast before multiplying, so 2.7 becomes 2*9=18. Accuracy 100 becomes
			// 735800>>13=89.
			result.update(location.getTimestamp() / 10L, (int) (coords.getLatitude() * 100000.0), (int) (coords.getLongitude() * 100000.0), (int) location.getSpeed() * 9, (int) location.getCourse(), (int) coords.getHorizontalAccuracy() * 7358 >> 13, context);
			String nmeaData = location.getExtraInfo("application/X-jsr179-location-nmea");
			String gpggaSentence = null;
			// The GPGGA text is used only when the NMEA data starts with it and a $GPGLL follows;
			// otherwise the quality is 0.
			if (nmeaData != null && nmeaData.length() > 0 && nmeaData.startsWith("$GPGGA")) {
				int gpgllIdx;
				if ((gpgllIdx = nmeaData.indexOf("$GPGLL")) > 0) {
					gpggaSentence = nmeaData.substring(0, gpgllIdx);
				}
			}
			result.quality = GpsTracker.parseFixQuality(gpggaSentence);
			fixUpdated = true;
		}
		if (fixUpdated) {
			this.state = 0;
			this.addFix(this.lastFix);
		}
	}

	protected abstract Criteria createCriteria();

	@Override
	public void providerStateChanged(LocationProvider provider, int newState) {
		// LocationProvider constants: 1 is AVAILABLE, 2 is TEMPORARILY_UNAVAILABLE, 3 is
		// OUT_OF_SERVICE.
		if (this.state != 23) {
			if (newState == 3) {
				this.state = 34;
			} else if (newState == 2) {
				this.state = 15;
			} else if (newState == 1) {
				this.state = 0;
			}
		}

		// Any state other than AVAILABLE restarts the listener under this object's monitor.
		if (newState != 1) {
			synchronized (this) {
				this.unregister();
				this.register();
			}
		}
	}

	/**
	 * running keeps the listener from being attached twice; super.register puts this tracker in
	 * the manager's queue.
	 */
	public final synchronized void register() {
		if (!this.running && this.locationProvider != null) {
			this.running = true;
			this.locationProvider.setLocationListener(this, this.interval, this.timeout, this.maxAge);
			super.register();
		}
	}

	/**
	 * Leaves the queue, resets the provider and detaches the listener, then sleeps 500 ms while
	 * still holding the monitor.
	 */
	public final synchronized void unregister() {
		if (this.running && this.locationProvider != null) {
			super.unregister();
			this.locationProvider.reset();
			this.locationProvider.setLocationListener(null, 1, 1, -1);
			this.running = false;
			try {
				Thread.sleep(500L);
			} catch (Throwable e) {
			}
		}
	}
}
