package unnamed;

/**
 * The platform's location trackers: present only when the device has the JSR-179 location API,
 * and then each tracker reads the device position through LocationCriteriaProvider.
 */
public final class FrameFactory extends LazyProvider {

    private static LazyProvider instance;

    public static LazyProvider getInstance() {
        if (instance == null) {
            try {
                Class.forName("javax.microedition.location.LocationProvider");
                instance = new FrameFactory();
            } catch (Throwable t) {
                return null;
            }
        }
        return instance;
    }

    protected final TrackerBase create(WorkerPool workerPool, PackedNumberCodec codec, TaskQueueRunner taskQueueRunner) {
        return new LocationCriteriaProvider(codec, taskQueueRunner);
    }
}
