package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One pending timer per listener: when it fires the listener's onTimeout hears the talk key id.
 */
public final class Scheduler {
    private static Scheduler scheduler = new Scheduler();
    private Timer timer = new Timer();
    private Hashtable pending = new Hashtable();

    public static Scheduler instance() {
        return scheduler;
    }

    public synchronized void schedule(final TimerListener listener, long delay) {
        cancel(listener);
        TimerTask task = new TimerTask() {
            public void run() {
                pending.remove(listener);
                listener.onTimeout(AppConfig.display.talkKey);
            }
        };
        pending.put(listener, task);
        timer.schedule(task, delay);
    }

    public synchronized void cancel(TimerListener listener) {
        TimerTask task = (TimerTask) pending.remove(listener);
        if (task != null) {
            task.cancel();
        }
    }
}
