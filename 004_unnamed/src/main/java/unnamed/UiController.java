/*
 * Watches for idleness on a thread of its own while the user is logged in. resume() starts a
 * single polling thread, and pause() and shutdown() change what that thread sees, all under this
 * object's monitor. Every 500 ms the thread checks the running flag, the shared state's
 * soundEnabled flag and how long it has been since MainMidlet's last activity. When all three
 * allow it, the thread clears both flags and reports 1057 to the handler, so it fires once per
 * resume.
 */
package unnamed;

/**
 * The idle timer: while the user is logged in and the client sits idle longer than timeoutMillis,
 * it sends request 1057, which shows the PIN screen again.
 */
public final class UiController implements Runnable {
    /**
     * Idle milliseconds before the timer fires. The default of 600000 is ten minutes, and the
     * field can be lowered on a live controller.
     */
    public long timeoutMillis = 600000L;
    private MainMidlet main;
    private ResultHandler handler;
    private Thread thread;
    private boolean running;

    public UiController(MainMidlet main, ResultHandler handler) {
        this.main = main;
        this.handler = handler;
    }

    /**
     * Restarts the idle count from now, so that time spent paused does not make the timer fire at
     * once. The polling thread is created only when none is set, so repeated resumes share one
     * thread.
     */
    public final synchronized void resume() {
        MainMidlet.setLastActivity(System.currentTimeMillis());
        running = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final synchronized void pause() {
        // Only stops the firing; the thread keeps polling until shutdown.
        running = false;
    }

    /**
     * Clearing thread makes the loop return at its next identity check, and notifyAll cuts its 500
     * ms wait short so it exits promptly.
     */
    public final synchronized void shutdown() {
        running = false;
        thread = null;
        notifyAll();
    }

    public final void run() {
        while (true) {
            synchronized (this) {
                // A thread left over from before a shutdown, or replaced by a later resume, ends
                // here.
                if (thread != Thread.currentThread()) {
                    return;
                }
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    return;
                }
                if (!running || !MainMidlet.getState().soundEnabled
                    || System.currentTimeMillis() - MainMidlet.getLastActivity() < timeoutMillis) {
                    continue;
                }
                // Both flags are cleared under the lock, so the next polls skip until the app
                // resumes.
                MainMidlet.getState().soundEnabled = false;
                running = false;
            }
            // The handler is called outside the monitor, so resume and pause stay callable while
            // it runs.
            handler.handleResponse(1057, null);
        }
    }
}
