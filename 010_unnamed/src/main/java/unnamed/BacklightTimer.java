/*
 * Keeps a device light switched on by rerunning a timer task that sets light 0 to level 100.
 * setEnabled is the single entry point: it cancels the task and timer held in the static fields,
 * then, when enabled, starts a fresh pair that fires at once and repeats.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class BacklightTimer extends TimerTask {
    private static int period = 5000;
    private static Timer timer = null;
    private static BacklightTimer task = null;

    public BacklightTimer()
    {
        // Platform.init runs each time a task is created, so every setEnabled(true) call repeats
        // it.
        Platform.init();
    }

    public final void run()
    {
        DeviceControl.setLights(0, 100);
    }

    public static synchronized void setEnabled(boolean enabled)
    {
        try
        {
            if(task != null)
            {
                task.cancel();
            }
            if(timer != null)
            {
                timer.cancel();
            }
            task = null;
            timer = null;
            if(enabled)
            {
                timer = new Timer();
                task = new BacklightTimer();
                // The repeat interval is set to 15000 ms here before scheduling, replacing the
                // field's initial 5000.
                period = 15000;
                timer.schedule(task, new Date(), period);
            }
            return;
        }
        catch(Exception e)
        {
            // If cancelling or scheduling throws, both references are dropped so the next call
            // starts from an empty state.
            task = null;
            timer = null;
        }
    }
}
