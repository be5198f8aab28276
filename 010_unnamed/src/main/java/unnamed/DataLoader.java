package unnamed;

import java.util.Vector;

/**
 * A location request: waits up to the tracker's response time for a fix, then tells the listener
 * onLocationFound with the fixes, or onLocationLost; a cancelled request tells nothing.
 */
public class DataLoader extends Thread {
    public static String waitTitle = "GPS";
    public boolean cancelled;
    private LocationListener listener;

    public DataLoader(LocationListener listener, int count, boolean keep) {
        this.listener = listener;
    }

    public DataLoader(boolean wait, LocationListener listener, int count, boolean keep) {
        this(listener, count, keep);
    }

    public void load() {
        start();
    }

    /** Waits for a fix no older than 5 s from the tracking LocationService keeps running. */
    public void run() {
        LocationService.instance().startTracking(1L, null);
        long end = System.currentTimeMillis() + TrackerBase.responseTime;
        LocationFix found = null;
        while (found == null && !cancelled && System.currentTimeMillis() < end) {
            LocationFix fix = DeviceHelper.currentFix();
            if (fix != null && System.currentTimeMillis() - fix.receivedAt < 5000L) {
                found = fix;
            } else {
                Geometry.pause(100L);
            }
        }
        if (cancelled) {
            return;
        }
        try {
            if (found != null) {
                Vector fixes = new Vector();
                fixes.addElement(found);
                listener.onLocationFound(fixes);
            } else {
                listener.onLocationLost();
            }
        } catch (Exception e) {
        }
    }
}
