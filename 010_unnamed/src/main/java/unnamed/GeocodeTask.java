package unnamed;

/**
 * Reverse geocoding of a position. No geocoding server is reached yet: the answer is event 1, the
 * position stays an unnamed place.
 */
public class GeocodeTask extends SessionStore {
    public static Object resultKey = new Object();
    private boolean cancelled;

    public GeocodeTask(BasePage page) {
        listener = page;
    }

    public void lookup(String latitude, String longitude) {
        if (!cancelled) {
            listener.dispatch(this, 1);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
