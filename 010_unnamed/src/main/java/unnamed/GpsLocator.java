/*
 * Feeds positions from the platform location API to the tracker framework as LocationFix pairs.
 * getFixes registers this object as the provider's listener on first use, then blocks on lock
 * until locationUpdated stores a location and notifies. readLocation then converts that location
 * through parseLocation and clears it. providerStateChanged maps provider states into the
 * inherited status field. pause and stop wake any waiting caller, detach the listener and drop the
 * provider, so the next getFixes builds a new one.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * JSR-179 tracker. While a listener is registered, getFixes blocks until the listener delivers a
 * location or pause/stop wakes it.
 * Each location is consumed once.
 */
public final class GpsLocator extends TrackerBase implements LocationListener {
    private LocationProvider provider;
    private Location lastLocation;
    /**
     * Guards lastLocation. getFixes waits on this monitor, and locationUpdated, pause and stop
     * notify it.
     */
    private Object lock;
    /**
     * True only while a listener is registered; it decides both whether requestProvider registers
     * again and whether getFixes waits.
     */
    public boolean started;
    private boolean providerDirty;

    public GpsLocator() {
        provider = null;
        lastLocation = null;
        lock = new Object();
        started = false;
        providerDirty = false;
    }

    private void requestProvider() {
        // Registration is skipped once the listener is in place, so repeated getFixes calls reuse
        // it.
        if (started) {
            return;
        }
        Criteria criteria = buildCriteria();
        // The interval, timeout and maximum age come from TrackerBase.listenerParams in that
        // order.
        createProvider(criteria, TrackerBase.listenerParams[0], TrackerBase.listenerParams[1], TrackerBase.listenerParams[2]);
    }

    /**
     * Error is caught as well as Exception because getInstance can fail either way. Status 23 then
     * makes providerStateChanged ignore later state changes. started becomes true only once the
     * listener has been registered.
     */
    private synchronized void createProvider(Criteria criteria, int interval, int timeout, int maxAge) {
        try {
            if (provider == null || providerDirty) {
                provider = LocationProvider.getInstance(criteria);
                providerDirty = false;
            }
        } catch (Error e) {
            super.status = 23;
        } catch (Exception e) {
            super.status = 23;
        }
        if (provider != null) {
            try {
                provider.setLocationListener(this, interval, timeout, maxAge);
                started = true;
            } catch (Exception e) {
            }
        }
    }

    private LocationFix[] readLocation() {
        LocationFix[] fixes = null;
        // The shared field is read once into a local, so parsing works on one stable value while
        // the listener may replace lastLocation.
        Location location = lastLocation;
        try {
            if (location != null && location.isValid()) {
                fixes = parseLocation(location);
                // A valid location counts as a fix and sets status 0. A null or invalid one, or
                // any parse exception, counts as an error with status 31 and returns null.
                super.fixCount++;
                super.status = 0;
                System.currentTimeMillis();
            } else {
                super.errorCount++;
                super.status = 31;
            }
        } catch (Exception e) {
            super.errorCount++;
            super.status = 31;
        }
        synchronized (lock) {
            // The location is cleared only if it is still the one just read, so a newer one
            // delivered during parsing is kept for the next call.
            if (lastLocation == location) {
                lastLocation = null;
            }
        }
        return fixes;
    }

    public final LocationFix[] getFixes()
            throws Exception {
        requestProvider();
        synchronized (lock) {
            // Waits only when nothing is pending and a listener is registered. If registration
            // failed, started is false and the call falls through, so readLocation reports an
            // error at once instead of blocking.
            if (lastLocation == null && started) {
                try {
                    // There is no timeout: the wait ends on locationUpdated, pause or stop.
                    lock.wait();
                } catch (Exception e) {
                }
            }
        }
        return readLocation();
    }

    private LocationFix[] parseLocation(Location location) throws Exception {
        LocationFix[] fixes = null;
        QualifiedCoordinates coordinates = null;
        long timestamp = 0L;
        int latitude = 0;
        int longitude = 0;
        int speed = 0;
        int course = 0;
        int accuracy = 30;
        if (location != null && location.isValid()) {
            coordinates = location.getQualifiedCoordinates();
            // The timestamp is divided by 10, and the coordinates become integers in 1/100000
            // degree, the unit formatDegrees prints.
            timestamp = location.getTimestamp() / 10L;
            latitude = (int) (coordinates.getLatitude() * 100000D);
            longitude = (int) (coordinates.getLongitude() * 100000D);
            // The speed is truncated to an int before it is multiplied by 9, so 2.7 becomes 18.
            speed = (int) location.getSpeed() * 9;
            course = (int) location.getCourse();
            float horizontalAccuracy;
            if (!Float.isNaN(horizontalAccuracy = coordinates.getHorizontalAccuracy())) {
                // The accuracy is truncated and then scaled by 7358/8192, so 10.0 becomes
                // 73580>>13 = 8. Without a reported accuracy the value stays 30.
                accuracy = ((int) horizontalAccuracy * 7358) >> 13;
            }
            LocationFix fix = new LocationFix(timestamp, latitude, longitude, speed, course, 0, accuracy);
            String nmea = location.getExtraInfo("application/X-jsr179-location-nmea");
            String gga = extractGga(nmea);
            fix.fixQuality = parseFixQuality(gga);
            fix.receivedAt = System.currentTimeMillis();
            // The second slot of the returned pair is always null here.
            LocationFix[] pair = {fix, null};
            fixes = pair;
            // The inherited heading changes only above TrackerBase.minSpeed, so the last course is
            // kept while slow or stationary.
            if (speed > TrackerBase.minSpeed) {
                super.heading = course;
            }
        }
        return fixes;
    }

    private static String extractGga(String nmea) {
        String gga = null;
        // A result comes only from NMEA text that starts with a GGA sentence and contains a later
        // "$GPGLL"; the part before it is returned. Anything else gives null, which
        // parseFixQuality turns into 0.
        if (nmea != null && nmea.length() > 0 && nmea.startsWith("$GPGGA")) {
            int end;
            if ((end = nmea.indexOf("$GPGLL")) > 0) {
                gga = nmea.substring(0, end);
            }
        }
        return gga;
    }

    /**
     * The sentence id is skipped. Only fields followed by a comma are collected, so a trailing
     * field is dropped. A missing or non-numeric fields[5] throws inside the try and yields 0.
     */
    private static byte parseFixQuality(String sentence) {
        byte quality = 0;
        if (sentence != null && sentence.length() > 0) {
            try {
                String fields[] = new String[15];
                int count = 0;
                int comma;
                if ((comma = sentence.indexOf(',')) != -1) {
                    sentence = sentence.substring(comma + 1);
                }
                while (sentence != null && count < 15 && (comma = sentence.indexOf(',')) != -1) {
                    fields[count++] = sentence.substring(0, comma).trim();
                    sentence = sentence.substring(comma + 1);
                }
                // Example: "$GPGGA,123519,4807.038,N,01131.000,E,1,08,..." yields fields[5] = "1"
                // and quality 1.
                quality = Byte.parseByte(fields[5]);
            } catch (Exception e) {
            }
        }
        return quality;
    }

    public final void locationUpdated(LocationProvider locationProvider, Location location) {
        synchronized (lock) {
            // Overwrites any location not yet read, so only the newest is kept; notifyAll releases
            // a blocked getFixes.
            lastLocation = location;
            lock.notifyAll();
        }
    }

    public final void providerStateChanged(LocationProvider locationProvider, int newState) {
        // Status 23 from a failed provider lookup sticks: later state changes cannot overwrite it.
        if (super.status == 23) {
            return;
        }
        // States 3, 2 and 1 are OUT_OF_SERVICE, TEMPORARILY_UNAVAILABLE and AVAILABLE in the
        // location API. They set status 34, 15 and 0, and any other state leaves status unchanged.
        if (newState == 3) {
            super.status = 34;
        } else if (newState == 2) {
            super.status = 15;
        } else if (newState == 1) {
            super.status = 0;
        }
    }

    public final void resume() {
        // The base resume is called only when no listener is registered.
        if (!started) {
            super.resume();
        }
    }

    public final void stop() {
        super.stop();
        // Wakes a caller blocked in getFixes before the listener is removed; that caller goes on
        // to readLocation with whatever location is pending.
        synchronized (lock) {
            lock.notifyAll();
        }
        if (provider != null) {
            provider.reset();
            // A null listener with -1 values detaches this object, and dropping the provider makes
            // the next getFixes fetch a new instance.
            provider.setLocationListener(null, -1, -1, -1);
            provider = null;
        }
        started = false;
    }

    public final void pause() {
        // Runs the same teardown as stop, after the base pause instead of the base stop.
        super.pause();
        synchronized (lock) {
            lock.notifyAll();
        }
        if (provider != null) {
            provider.reset();
            provider.setLocationListener(null, -1, -1, -1);
            provider = null;
        }
        started = false;
    }

    public final void onReset() {
        // started is cleared only when no provider is held, so a live registration survives a
        // reset.
        if (provider == null) {
            started = false;
        }
        super.onReset();
    }

    public final int getType() {
        return 6;
    }

    private static Criteria buildCriteria() {
        Criteria criteria;
        (criteria = new Criteria()).setPreferredResponseTime((int) TrackerBase.responseTime);
        // The provider is asked to supply speed and course, which parseLocation reads.
        criteria.setSpeedAndCourseRequired(true);
        return criteria;
    }
}
