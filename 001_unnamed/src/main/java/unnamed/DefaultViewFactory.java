/*
 * Eager singleton provider whose create hook returns a new ColorCycleScreen built from the given
 * worker pool, codec and queue runner.
 */
package unnamed;

public final class DefaultViewFactory extends LazyProvider {

    private static LazyProvider instance = new DefaultViewFactory();

    public static LazyProvider getInstance() {
	return instance;
    }

    protected final TrackerBase create(WorkerPool workerPool, PackedNumberCodec codec, TaskQueueRunner taskQueueRunner) {
	return new ColorCycleScreen(workerPool, codec, taskQueueRunner);
    }
}
