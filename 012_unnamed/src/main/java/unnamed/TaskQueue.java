/*
 * Serves two roles. getInstance gives a single worker thread that runs queued ThreadCommand jobs,
 * and instances from the public constructor describe one page change that apply carries out by
 * mode.
 */
package unnamed;

import java.util.Stack;

public final class TaskQueue implements Runnable {
	private static TaskQueue instance;

	private Object lock;

	private Stack queue;

	public String name;

	public byte[] data;

	public short mode;

	public Frame target;

	private TaskQueue() {
		lock = new Object();
		queue = new Stack();
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Mode 0 shows the page with data, mode 1 without it, and mode 2 refreshes the target; other
	 * modes do nothing.
	 */
	public void apply() {
		if (mode == 0)
			Frame.showPage(target, name, data);
		else if (mode == 1)
			Frame.showPage(target, name);
		else if (mode == 2)
			target.refresh();
	}

	public TaskQueue(Frame target, String name, byte[] data, Frame parent,
			short mode) {
		// The -1 is replaced at once by the given mode.
		this.mode = -1;
		this.name = name;
		this.data = data;
		this.target = target;
		this.mode = mode;
	}

	public static TaskQueue getInstance() {
		if (instance == null)
			instance = new TaskQueue();
		return instance;
	}

	/**
	 * New jobs go in at index 0 while run pops from the end, so jobs run in the order they arrive.
	 * The worker is only notified when the queue goes from empty to one job.
	 */
	public final void enqueue(ThreadCommand job) {
		synchronized (lock) {
			queue.insertElementAt(job, 0);
			if (queue.size() == 1) {
				lock.notify();
			}
		}
	}

	public final void run() {
		do {
			try {
				while (queue.size() > 0) {
					// A job whose screen is not the current page, is null, or shows a splash is
					// stopped; otherwise it opens its URL only if the screen is active.
					ThreadCommand job = (ThreadCommand) queue.pop();
					GameView document = Application.getInstance().getPage();
					GameView owner = job.screen;
					if (owner != document || owner == null
							|| owner.splashVisible)
						job.stop();
					else if (owner.isActive())
						job.openTargetUrl();
				}
				try {
					// After draining, the worker pauses half a second, then waits on the lock
					// while the queue stays empty.
					Thread.sleep(500);
				} catch (Exception duh) {
				}
				synchronized (lock) {
					if (queue.size() < 1) {
						try {
							lock.wait();
						} catch (Exception duh) {
							duh.printStackTrace();
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} while (true);
	}
}
