package unnamed;

/**
 * Counts the record store loads that StoreCache starts.
 */
public final class LoadMonitor {
    private static final LoadMonitor instance = new LoadMonitor();
    private int loads;

    public static LoadMonitor getInstance() {
        return instance;
    }

    public synchronized void init() {
        loads++;
    }
}
