/*
 * Runs Timestamped tasks on a shared pool. Construction registers the runner, enqueue adds a task
 * once, and execute loops until cancel. Each pass copies pending under lock, then, outside the
 * lock, resets every task whose interval has passed since its tick and stamps it with the current
 * time. It then waits on lock, which enqueue and cancel notify to cut the wait short.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueueRunner implements WorkerTask {
    private WorkerPool source;
    private boolean stopped = false;
    public Object lock = new Object();
    private int idleDelayMillis = 400;
    public Vector pending = new Vector();
    
    /**
     * Registers this runner with the given pool.
     * 
     * @param source pool to run in
     */
    protected TaskQueueRunner(WorkerPool source) {
        this.source = source;
        this.source.clearQueue();
        source.enqueue(this, false);
    }

    /**
     * Submits or re-submits a task.
     * 
     * @param task task to execute.
     */
    public final void enqueue(Timestamped task) {
        // contains uses equals, so re-submitting the same task only wakes the loop.
        synchronized (lock) {
            if (!pending.contains(task))
                pending.addElement(task);
            lock.notify();
        }
    }

    public final void execute() {
        Vector items = new Vector();
        while (!stopped) {
            long min = idleDelayMillis;

            synchronized (lock) {
                items.removeAllElements();
                for (int i = 0; i < pending.size(); i++)
                    items.addElement(pending.elementAt(i));
            }

            for (int i = 0; i < items.size(); i++) {
                Timestamped task = (Timestamped) items.elementAt(i);
                long now = System.currentTimeMillis();
                try {
                    // Example: interval 1000 and ticks 5000 make the task due once now exceeds
                    // 6000; at 6001 it is reset and ticks becomes 6001. Errors are swallowed so
                    // one task cannot end the loop.
                    if (now > task.getInterval() + task.getTicks()) {
                        task.reset();
                        task.setTicks(now);
                    }
                    if (min > task.getTicks())
                        min = task.getTicks();
                } catch (Throwable t) {
                    // ignore
                }
            }

            try {
                synchronized (lock) {
                    // Rechecked under lock, so a cancel between passes skips the wait.
                    if (!stopped) {
                        if (items.size() == 0) {
                            // no timed events
                            lock.wait(30000);
                        } else {
                            lock.wait(min);
                        }
                    }
                }
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    public final void cancel() {
        synchronized (lock) {
            stopped = true;
            lock.notify();
        }
    }

    public final boolean isDone() {
        return stopped;
    }

}
