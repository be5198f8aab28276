/*
 * Polls a tracker for a location fix once per interval, 1000 ms by default, until cancel is
 * called. A fix is stored only if its time is newer than the last one stored, and the rest of each
 * interval is spent waiting on a monitor that cancel notifies.
 */
package unnamed;

final class PeriodicWorker implements WorkerTask {
	private TrackerBase	target;
	private long		intervalMillis;
	private Object		monitor			= new Object();
	private boolean		stopped			= false;
	private long		lastStamp		= -1L;

	protected PeriodicWorker(TrackerBase tracker)
	{
		this(tracker, 1000L);
	}

	private PeriodicWorker(final TrackerBase target, final long intervalMillis)
	{
		this.target = target;
		this.intervalMillis = intervalMillis;
	}

	public final void execute()
	{
		LocationFix fix = new LocationFix();
		while (true) {
			Object o = null;
			if (stopped) {
				return;
			}
			try {
				long startTime = System.currentTimeMillis();
				if (target.accept(fix) != false) {
					synchronized (target.lock) {
						// lastStamp starts at -1, so repeated or older fixes are dropped.
						if (fix.getFixTime() > lastStamp) {
							long l = 0L;
							lastStamp = fix.getFixTime();
							target.addFix(fix);
						}
					}
				}
				long elapsed;
				long wait;
				// Interval 1000 and a 300 ms poll give a 700 ms wait; a poll of 1000 ms or more
				// starts the next one at once.
				if ((wait = (elapsed = System.currentTimeMillis() - startTime) < intervalMillis
						? intervalMillis - elapsed
						: 0L) > 0L) {
					synchronized (monitor) {
						try {
							// Checked under the monitor so a cancel that comes first skips the
							// wait; one that comes later is woken by notify.
							if (!stopped) {
								monitor.wait(wait);
							}
						}
						catch (Throwable t2) {
						}
					}
				}

			}
			catch (Throwable t) {
			}
		}
	}

	public final void cancel()
	{
		stopped = true;
		synchronized (monitor) {
			this.monitor.notify();
		}
	}

	public final boolean isDone()
	{
		return stopped;
	}

}
