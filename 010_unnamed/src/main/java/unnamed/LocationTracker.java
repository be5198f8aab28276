package unnamed;

/**
 * The program's position source.
 */
public final class LocationTracker {
    public static TrackerBase instance() {
        return AppContext.gps;
    }
}
