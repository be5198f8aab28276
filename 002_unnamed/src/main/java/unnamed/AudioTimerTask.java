/*
 * Timer work for AudioThread, run on its java.util.Timer thread. Type 1 enforces the scheduled
 * stop time. It estimates the current media ms as position plus wall time since wallClockBase,
 * reschedules itself for any remainder, and stops the player once the stop time is reached. Type 2
 * repeats a segment loop: it schedules its own successor one period later, then seeks the player
 * back to mediaPosition ms. A type-2 task without a position closes the player instead. A task
 * does nothing when type 1 finds no stop time.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.media.MediaException;

public final class AudioTimerTask extends TimerTask {
      private int taskType;
      private long mediaPosition;
      private long period;
      private final AudioThread owner;
      
      /**
       * Builds a task without position or period, as used for type 1.
       */
      public AudioTimerTask(AudioThread owner, int taskType) {
            this.owner = owner;
            this.mediaPosition = Long.MIN_VALUE;
            this.period = Long.MIN_VALUE;
            this.taskType = taskType;
      }
      
      public AudioTimerTask(AudioThread owner, int taskType, long mediaPosition, long period) {
            this.owner = owner;
            this.mediaPosition = Long.MIN_VALUE;
            this.period = Long.MIN_VALUE;
            this.taskType = taskType;
            this.mediaPosition = mediaPosition;
            this.period = period;
      }
      
      public final void run() {
            switch(this.taskType) {
            case 1:
                  if(AudioThread.getScheduledEventTime(this.owner) == Long.MIN_VALUE) {
                        break;
                  }

                  long elapsed;
                  long current;
                  // E.g. position 60000, wallClockBase 1000 and now 21000 give 80000; against a
                  // stop at 90000, the task runs again after 10000 ms.
                  if((current = (elapsed = System.currentTimeMillis() - AudioThread.getWallClockBase(this.owner)) + AudioThread.getPosition(this.owner)) < AudioThread.getScheduledEventTime(this.owner)) {
                        AudioThread.getTimer(this.owner).schedule(new AudioTimerTask(this.owner, 1), AudioThread.getScheduledEventTime(this.owner) - current);
                        break;
                  }

                  AudioThread.stopPlayer(this.owner);
                  break;
            case 2:
                  if(this.mediaPosition != Long.MIN_VALUE) {
                        try {
                              // The next repetition is scheduled before the seek, so a failed seek
                              // is only logged and the loop continues.
                              AudioThread.getTimer(this.owner).schedule(new AudioTimerTask(this.owner, 2, this.mediaPosition, this.period), this.period);
                              AudioThread.getPlayer(this.owner).setMediaTime(this.mediaPosition * 1000L);
                              break;
                        } catch (MediaException e) {
                              Log.logException("AudioThread.PlaybackTimerTask.run", e);
                              break;
                        }
                  }

                  AudioThread.getPlayer(this.owner).close();
            }

      }
}
