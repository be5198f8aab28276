package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One pending countdown per page: every half second the page hears onTick with the time left,
 * and at the end onShow.
 */
public final class Scheduler {
    private static Scheduler scheduler = new Scheduler();
    private Hashtable pending = new Hashtable();

    public static Scheduler instance() {
        return scheduler;
    }

    public synchronized void schedule(final BasePage page, final long delay) {
        cancel(page);
        final long end = System.currentTimeMillis() + delay;
        TimerTask task = new TimerTask() {
            public void run() {
                long left = end - System.currentTimeMillis();
                try {
                    if (left > 0) {
                        page.onTick(left);
                        return;
                    }
                    Scheduler.this.cancel(page);
                    page.onShow();
                } catch (Exception e) {
                }
            }
        };
        // a Timer of its own, which cancel stops: MicroEmulator's Timer (in ./run) runs a
        // repeating task on once it has run, whatever the task's cancel
        Timer timer = new Timer();
        pending.put(page, timer);
        timer.schedule(task, 0L, 500L);
    }

    public synchronized void cancel(BasePage page) {
        Timer timer = (Timer) pending.remove(page);
        if (timer != null) {
            timer.cancel();
        }
    }
}
