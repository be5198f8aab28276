// Stand-in for JSR-179 javax.microedition.location.LocationProvider (a GPS device the host lacks).
// The position comes from the system property "location.position" (or the environment variable
// LOCATION_POSITION): "latitude,longitude[,accuracy metres[,speed m/s,course degrees]]"; when
// neither is set, 40.7484,-73.9857 is used. "none" gives invalid fixes. A listener gets the
// position at once and then every interval seconds on a daemon thread.
package javax.microedition.location;

public class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    private volatile Thread feeder;

    public static LocationProvider getInstance(Criteria criteria) {
        return new LocationProvider();
    }

    static Location currentLocation() {
        String setting = System.getProperty("location.position");
        if (setting == null) {
            setting = System.getenv("LOCATION_POSITION");
        }
        if (setting == null) {
            setting = "40.7484,-73.9857";
        }
        String[] parts = setting.split(",");
        float[] extra = {Float.NaN, Float.NaN, Float.NaN};
        try {
            for (int i = 2; i < parts.length && i < 5; i++) {
                extra[i - 2] = Float.parseFloat(parts[i].trim());
            }
            QualifiedCoordinates coordinates = new QualifiedCoordinates(Double.parseDouble(parts[0].trim()),
                    Double.parseDouble(parts[1].trim()), extra[0]);
            return new Location(coordinates, System.currentTimeMillis(), extra[1], extra[2]);
        } catch (RuntimeException e) {
            return new Location(null, System.currentTimeMillis(), Float.NaN, Float.NaN);
        }
    }

    public synchronized void setLocationListener(final LocationListener listener, int interval, int timeout, int maxAge) {
        reset();
        if (listener == null) {
            return;
        }
        final long period = interval > 0 ? interval * 1000L : 1000L;
        final LocationProvider provider = this;
        feeder = new Thread() {
            public void run() {
                try {
                    while (feeder == this) {
                        listener.locationUpdated(provider, currentLocation());
                        Thread.sleep(period);
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        feeder.setDaemon(true);
        feeder.start();
    }

    public synchronized void reset() {
        Thread old = feeder;
        feeder = null;
        if (old != null) {
            old.interrupt();
        }
    }
}
