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
    private int count;

    public DataLoader(LocationListener listener, int count, boolean keep) {
        this.listener = listener;
        this.count = count;
    }

    public DataLoader(boolean wait, LocationListener listener, int count, boolean keep) {
        this(listener, count, keep);
    }

    public void load() {
        start();
    }

    public void run() {
        final LocationFix[] found = new LocationFix[1];
        Thread reader = new Thread() {
            public void run() {
                try {
                    found[0] = AppContext.gps.nextFix();
                } catch (Exception e) {
                }
                synchronized (found) {
                    found.notifyAll();
                }
            }
        };
        synchronized (found) {
            reader.start();
            try {
                found.wait(TrackerBase.responseTime);
            } catch (InterruptedException e) {
            }
        }
        if (cancelled) {
            return;
        }
        try {
            if (found[0] != null) {
                Vector fixes = new Vector();
                fixes.addElement(found[0]);
                listener.onLocationFound(fixes);
            } else {
                listener.onLocationLost();
            }
        } catch (Exception e) {
        }
    }
}
