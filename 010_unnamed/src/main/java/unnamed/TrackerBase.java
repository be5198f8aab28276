package unnamed;

import java.util.Vector;

/**
 * A position source: getFixes delivers fixes, which are kept as the latest known position; status
 * 0 means fixes arrive.
 */
public abstract class TrackerBase {
    /** Interval, timeout and maximum age (s) asked of the location provider. */
    public static int[] listenerParams = {1, 10, 5};
    public static int minSpeed = 9;
    public static long responseTime = 10000L;
    public int status;
    public int errorCount;
    public int fixCount;
    public int heading;
    public boolean paused;
    private Vector recent = new Vector();

    public abstract LocationFix[] getFixes() throws Exception;

    public abstract int getType();

    /** Waits for the next fix and keeps it as the latest. */
    public LocationFix nextFix() throws Exception {
        LocationFix[] fixes = getFixes();
        if (fixes == null || fixes[0] == null) {
            return null;
        }
        synchronized (recent) {
            recent.insertElementAt(fixes[0], 0);
            recent.setSize(Math.min(recent.size(), 5));
        }
        return fixes[0];
    }

    /** Up to count latest fixes, newest first. */
    public Vector recentFixes(int count) {
        Vector fixes = new Vector();
        synchronized (recent) {
            for (int i = 0; i < count && i < recent.size(); i++) {
                fixes.addElement(recent.elementAt(i));
            }
        }
        return fixes;
    }

    public void clear() {
        recent.removeAllElements();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        paused = true;
    }

    public void onReset() {
        status = 0;
    }
}
