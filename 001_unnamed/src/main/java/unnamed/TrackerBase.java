/*
 * Holds the last five accepted fixes in a ring buffer and serves one pending request for recent
 * fixes. addFix runs each fix through a BandwidthEstimator and copies accepted ones into the slot
 * at writeIndex. A request is the set of fields listener, wantedCount, recent and deadline. reset
 * either delivers the request once enough fresh fixes exist or reports code 36 after the deadline.
 * register and unregister add this tracker to, or remove it from, the TaskQueueRunner queue, and
 * getTicks returns 400 only while a request waits.
 */
package unnamed;

import java.util.Vector;

public abstract class TrackerBase implements Timestamped {
	/**
	 * Ring of five fixes; writeIndex is the next slot to overwrite and lock guards both.
	 */
	private LocationFix[] fixBuffer;
	private int writeIndex;
	protected Object lock;
	protected byte state;
	protected PackedNumberCodec context;
	private Vector listeners;
	protected Sized holder;
	private TaskQueueRunner manager;
	private BandwidthEstimator filter;
	private long lastUpdate;
	public FixListener listener;
	public int wantedCount;
	/**
	 * Must hold at least wantedCount LocationFix objects, since collectFixes copies into the
	 * existing elements.
	 */
	public LocationFix[] recent;
	public long deadline;

	protected TrackerBase(PackedNumberCodec context, TaskQueueRunner manager, Sized holder) {
		this.lock = new Object();
		this.state = 1;
		this.listeners = new Vector();
		this.filter = new BandwidthEstimator();
		this.lastUpdate = -1L;
		this.listener = null;
		this.context = context;
		this.manager = manager;
		this.holder = null;
		this.allocate(5);
	}

	protected boolean accept(LocationFix newFix) {
		return false;
	}

	// stores the fix in the ring buffer
	protected final void addFix(LocationFix fix) {
		// Fixes the filter rejects are dropped.
		if (!this.filter.update(fix)) {
			return;
		}
		synchronized (this.lock) {
			this.fixBuffer[this.writeIndex].copyFrom(fix);
			this.writeIndex++;
			if (this.writeIndex >= this.fixBuffer.length) {
				this.writeIndex = 0;
			}
		}

		for (int i = 0; i < this.listeners.size(); ++i) {
			try {
				this.listeners.elementAt(i);
			} catch (Throwable e) {
			}
		}

	}

	public final long getTicks() {
		return this.listener != null ? 400L : Long.MAX_VALUE;
	}

	public final long getInterval() {
		return this.lastUpdate;
	}

	public final void setTicks(long time) {
		this.lastUpdate = time;
	}

	// hands the collected fixes to the waiting listener once enough recent ones exist, or reports a timeout
	public final void reset() {
		int nFixes2 = 0;
		long now = System.currentTimeMillis();
		if (this.listener == null) {
			return;
		}
		FixListener listener = this.listener;
		// The listener is cleared before the callback, so the request is answered once.
		if (now > this.deadline) {
			this.listener = null;
			listener.onLocationResult(this.recent, 0, (byte) 36);
			return;
		}
		nFixes2 = this.collectFixes(this.wantedCount, this.recent);
		if (nFixes2 != this.wantedCount) {
			return;
		}
		// recent[nFixes2 - 1] is the oldest fix collected. With 3 fixes the window is 1200*20 =
		// 24000 ms; an older oldest fix keeps the request waiting.
		if (Math.abs(now - this.recent[nFixes2 - 1].getReceivedAt()) < 1200 * (nFixes2 * 5 + 5)) {
			this.listener = null;
			listener.onLocationResult(this.recent, nFixes2, (byte) 0);
		}
	}

	// copies the newest valid fixes, newest first
	private int collectFixes(int desiredCount, LocationFix[] targetArray) {
		LocationFix entry;
		int count = 0;
		synchronized (this.lock) {
			int i = this.writeIndex - 1;
			while (i >= 0) {
				if ((entry = this.fixBuffer[i]).isValid()) {
					targetArray[count].copyFrom(entry);
					if (++count >= desiredCount || count >= targetArray.length) {
						return count;
					}
				}
				--i;
			}
			i = this.bufferSize() - 1;
			while (i >= this.writeIndex) {
				if ((entry = this.fixBuffer[i]).isValid()) {
					targetArray[count].copyFrom(entry);
					if (++count >= desiredCount || count >= targetArray.length) {
						return count;
					}
				}
				--i;
			}
			return count;
		}
	}

	/**
	 * Returns 0 before the buffer is allocated.
	 */
	private int bufferSize() {
		int n = 0;
		if (this.fixBuffer != null) {
			n = this.fixBuffer.length;
		}
		return n;
	}

	private void allocate(int n) {
		if (this.bufferSize() == 5) {
			return;
		}
		synchronized (this.lock) {
			this.fixBuffer = new LocationFix[5];
			for (int i = 0; i < 5; ++i) {
				this.fixBuffer[i] = new LocationFix();
			}
			this.writeIndex = 0;
		}
	}

	public void register() {
		this.manager.enqueue(this);
	}

	public void unregister() {
		TaskQueueRunner manager = this.manager;
		synchronized (manager.lock) {
			manager.pending.removeElement(this);
		}
	}

	public void onStatusChanged(int status, int n2) {
	}
}
