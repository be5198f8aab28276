package unnamed;

/**
 * Creates a View2 once, on first request, using double-checked locking.
 */
public abstract class LazyProvider {
    private View2 cached;
    private Object lock = new Object();

    public static LocationFix newBuilder() {
        return new LocationFix();
    }

    // Template method
    public final View2 getOrCreate(Context canvas, PackedNumberCodec data, AppContext context) {
        if (this.cached == null) {
            synchronized (this.lock) {
                if (this.cached == null) {
                    ComponentRegistry palette = context.getPalette();
                    context.getFont();
                    this.cached = create(canvas, data, palette);
                }
            }
        }
        return this.cached;
    }

    protected abstract View2 create(Context context, PackedNumberCodec data, ComponentRegistry palette);
}
