/*
 * Runs tasks taken from a WorkerPool until stopped. When the queue is empty the worker joins the
 * pool's idle list and waits on wakeLock for up to ten minutes, then dequeues again and executes
 * any task not yet done. currentTask is written under stateLock so cancelTask, called from another
 * thread, cancels the task being run; stop cancels, clears running and notifies wakeLock to end a
 * wait. Any throwable in a pass is swallowed and the loop goes on.
 */
package unnamed;

final class PoolWorker implements Runnable {
  protected Object wakeLock = new Object();
  private Object stateLock = new Object();
  private WorkerPool pool;
  private boolean running;
  private WorkerTask currentTask;

  protected PoolWorker(WorkerPool pool) {
    this.running = true;
    this.pool = pool;
  }

  protected final void stop() {
    cancelTask();
    running = false;
    synchronized(wakeLock) {
      wakeLock.notify();
    }
  }

  protected final void cancelTask() {
    if (currentTask != null) {
      synchronized(stateLock) {
        if (currentTask != null) {
          currentTask.cancel();
        }
      }
    }
  }

  public final void run() {
    while (running) {
      try {
        WorkerTask myTask = pool.dequeue();
        synchronized(stateLock) {
          currentTask = myTask;
        }

        if (currentTask == null) {
          // wakeLock is held from joining the idle list until wait releases it, so a notify sent
          // in between cannot be missed.
          synchronized(wakeLock) {
            WorkerPool owner = pool;
            synchronized(owner.idleLock) {
              if (!owner.idle.contains(this)) {
                owner.idle.addElement(this);
              }
            }

            long last = System.currentTimeMillis();

            try {
              // Waits at most ten minutes (600000 ms) before rechecking. A task enqueued before
              // this worker was listed as idle woke nobody, so it is taken at once.
              if (pool.copyQueue().isEmpty()) {
                wakeLock.wait(600000L);
              } else {
                pool.removeIdle(this);
              }
            } catch (Throwable e) {
              pool.removeIdle(this);
            }

            if (!running) {
              return;
            }

            // idle for the whole timeout: leave the idle list
            if (System.currentTimeMillis() - last >= 600000L) {
              pool.removeIdle(this);
            }

          }
        }

        // continue re-tests running, which ends the loop after stop.
        if (!running) {
          continue;
        }

        if (currentTask == null) {
          WorkerTask nextTask = pool.dequeue();
          synchronized(stateLock) {
            currentTask = nextTask;
          }
        }

        if (currentTask != null && !currentTask.isDone()) {
          currentTask.execute();
        }
      } catch (Throwable e) {
      }
    }

  }
}
