/*
 * Supplies synthetic location fixes. accept stamps a LocationFix with the current time in
 * hundredths of a second, the two stored values, quality 4 and the cache flag. onStatusChanged
 * replaces both the current and default pairs. The constructor schedules a PeriodicWorker on this
 * object.
 */
package unnamed;

final class ColorCycleScreen extends TrackerBase {
    private int color1 = 3737890;
    private int color2 = -12201074;
    private int defaultColor1;
    private int defaultColor2;

    protected ColorCycleScreen(WorkerPool pool, PackedNumberCodec codec, TaskQueueRunner runner) {
        super(codec, runner, null);
        this.defaultColor1 = this.color1;
        this.defaultColor2 = this.color2;
        pool.enqueue(new PeriodicWorker(this), false);
    }

    protected final boolean accept(LocationFix fix) {
        // Dividing milliseconds by 10 gives hundredths of a second.
        long now = System.currentTimeMillis() / 10L;
        // The current pair is reset from the defaults, so each fix carries the last pair given to
        // onStatusChanged, or the initial constants.
        this.color1 = this.defaultColor1;
        this.color2 = this.defaultColor2;
        fix.update(now, this.color1, this.color2, 0, 0, 15, this.context);
        fix.quality = 4;
        fix.fromCache = true;
        return true;
    }

    public final void onStatusChanged(int first, int second) {
        this.color1 = first;
        this.color2 = second;
        this.defaultColor1 = first;
        this.defaultColor2 = second;
    }
}
