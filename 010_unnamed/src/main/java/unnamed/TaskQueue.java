/*
 * Runs added Runnables in order on a single worker thread, started by the first add; the threads
 * argument is ignored. add, stop and run share tasks, worker and running under the queue's lock.
 * The worker exits once worker no longer names it, so stop ends it after its current task, and a
 * later add starts a new thread.
 */
package unnamed;

import java.util.Vector;

/**
 * Runs queued tasks one after another on its own thread.
 */
public class TaskQueue implements Runnable {
    private Vector tasks = new Vector();
    private Thread worker;
    private boolean running;

    public TaskQueue(int threads) {
    }

    public synchronized void add(Runnable task) {
        tasks.addElement(task);
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
        notifyAll();
    }

    public synchronized boolean isIdle() {
        return tasks.size() == 0 && !running;
    }

    public synchronized void pause() {
        tasks.removeAllElements();
    }

    public synchronized void stop() {
        tasks.removeAllElements();
        worker = null;
        notifyAll();
    }

    public void run() {
        while (true) {
            Runnable task;
            synchronized (this) {
                if (worker != Thread.currentThread()) {
                    return;
                }
                if (tasks.size() == 0) {
                    running = false;
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                task = (Runnable) tasks.elementAt(0);
                tasks.removeElementAt(0);
                running = true;
            }
            // The task runs outside the lock, so add and isIdle don't wait for it.
            task.run();
        }
    }
}
