package unnamed;

/**
 * Reverse geocoding of a position by the navigation server: event 0 brings the address under
 * resultKey; event 1 means none was found and the position stays an unnamed place.
 */
public class GeocodeTask extends SessionStore {
    public static Object resultKey = new Object();
    private boolean cancelled;

    public GeocodeTask(BasePage page) {
        listener = page;
    }

    public void lookup(final String latitude, final String longitude) {
        new Thread() {
            public void run() {
                java.util.Vector lines = AppContext.fetch("/reverse?lat=" + latitude + "&lon=" + longitude, null);
                if (cancelled) {
                    return;
                }
                if (lines != null && lines.size() > 0) {
                    put(resultKey, AppContext.place(AppContext.fields((String) lines.elementAt(0))));
                    listener.dispatch(GeocodeTask.this, 0);
                } else {
                    listener.dispatch(GeocodeTask.this, 1);
                }
            }
        }.start();
    }

    public void cancel() {
        cancelled = true;
    }
}
