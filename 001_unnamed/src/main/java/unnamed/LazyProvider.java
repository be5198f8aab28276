/*
 * Builds a TrackerBase at most once per provider. getOrCreate checks the volatile field, then
 * checks it again under a private lock before passing the context's palette to the subclass's
 * create. Later calls return that same object whatever arguments they pass.
 */
package unnamed;

/**
 * Creates a View2 once, on first request, using double-checked locking.
 */
public abstract class LazyProvider {
    private volatile TrackerBase cached;
    private Object lock = new Object();

    public static LocationFix newBuilder() {
        return new LocationFix();
    }

    // Template method
    public final TrackerBase getOrCreate(WorkerPool canvas, PackedNumberCodec data, AppContext context) {
        if (this.cached == null) {
            synchronized (this.lock) {
                if (this.cached == null) {
                    TaskQueueRunner palette = context.getPalette();
                    context.getFont();
                    this.cached = create(canvas, data, palette);
                }
            }
        }
        return this.cached;
    }

    /**
     * If this returns null, the next getOrCreate call runs it again.
     */
    protected abstract TrackerBase create(WorkerPool context, PackedNumberCodec data, TaskQueueRunner palette);
}
