/*
 * Runs one MMAPI Player on a dedicated singleton thread. Commands and player events both arrive
 * through AlertDisplay's player message queue, and run() takes one message per pass and handles it
 * under this object's monitor. playerUpdate, called by the player, only enqueues. Events update a
 * millisecond playback position, taken either from the player's media time or from wall-clock
 * deltas depending on Mspot-UsePlayerTimer, and are reported to a Navigator listener. When
 * Mspot-PublishMediaTimePeriod is positive, the loop refreshes a cached media time every period,
 * and getMediaTime reads that cache under a separate lock. AudioTimerTask instances on the shared
 * Timer enforce a scheduled stop time and segment loops, reaching the fields through the static
 * accessors at the end.
 */
package unnamed;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.DataSource;

public final class AudioThread extends Thread implements PlayerListener {
      /**
       * Created eagerly; the constructor does not start the thread.
       */
      private static final AudioThread instance = new AudioThread();
      /**
       * Only the value "CLOSED" makes a close event cancel pending timer tasks; with the default,
       * timers are cancelled by the stopped, endOfMedia and error paths.
       */
      private static final String callbacksOnClose = AppProperties.getString("Mspot-CallbacksOnClose", "STOPPED_CLOSED");
      /**
       * Chooses whether resumeAudio seeks before start() (true) or after it (false).
       */
      private static final boolean setMediaTimeWhileStopped = AppProperties.getBoolean("Mspot-SetMediaTimeWhileStopped", true);
      /**
       * When true, times come from Player.getMediaTime() (microseconds, divided by 1000); when
       * false, from System.currentTimeMillis() deltas.
       */
      public static final boolean usePlayerTimer = AppProperties.getBoolean("Mspot-UsePlayerTimer", true);
      /**
       * Period in ms; zero or below (the default -1) turns publishing off, so getMediaTime
       * computes the time on each call.
       */
      private static final long publishMediaTimePeriod = AppProperties.getInt("Mspot-PublishMediaTimePeriod", -1);
      /**
       * Last computed media time in ms; -1 after reset or when the player is CLOSED.
       */
      private volatile long cachedMediaTime;
      /**
       * Wall-clock time of the last non-player-timer sample; Long.MIN_VALUE means none yet, which
       * disables lag compensation.
       */
      private volatile long lastMediaTimeSample;
      /**
       * Guards the two cached fields separately from this object's monitor, so a published time
       * can be read without waiting for a synchronized player operation.
       */
      private final Object lock = new Object();
      private boolean running;
      private Player player;
      private int volume;
      private Navigator listener;
      private Timer timer;
      /**
       * -1 means not playing; otherwise the start point in media ms (player-timer mode) or
       * wall-clock ms.
       */
      private long startTime;
      /**
       * Media position in ms as of the last stop, end, seek or reset.
       */
      private volatile long position;
      /**
       * Wall-clock ms at which position was last valid while playing; the stop-time task and the
       * extrapolated time measure elapsed time from it.
       */
      private long wallClockBase;
      /**
       * Media ms at which playback must be stopped; Long.MIN_VALUE means no stop time.
       */
      private long scheduledEventTime;
      /**
       * Holds 0, 300 or 400, matching the MMAPI CLOSED, PREFETCHED and STARTED values.
       */
      private volatile int playbackState;
      
      /**
       * volume starts at -1, so a new player keeps its own level until a level has been set or
       * adjusted.
       */
      private AudioThread() {
            super("Audio Thread");
            this.resetState();
            this.playbackState = 0;
            this.running = true;
            this.volume = -1;
            // A do-nothing listener lets every event path call the listener without a null check
            // before setListener is called.
            this.listener = new NullNavigator(null);
            this.timer = new Timer();
      }
      
      public static AudioThread getInstance() {
            return instance;
      }
      
      /**
       * Events are queued rather than handled here, so state changes happen on the audio thread;
       * time-update events are dropped and never queued.
       */
      public final void playerUpdate(Player player, String event, Object eventData) {
            if(!"com.rim.timeUpdate".equals(event)) {
                  PlayerUpdateMessage message;
                  AlertDisplay.postPlayerMessage(message = new PlayerUpdateMessage(player, event, eventData));
            }
      
      }
      
      /**
       * Updates position, startTime, playbackState and the timer for each event and notifies the
       * listener; buffering, device, duration, record and size events are ignored.
       */
      private synchronized void handlePlayerEvent(String event, Object eventData) {
            if(event == "bufferingStarted") {
            } else if(event == "bufferingStopped") {
            } else {
                  if(event == "closed") {
                        // A close event is acted on only when no player is held or the held player
                        // is CLOSED; while another live player is held, it is ignored.
                        if(this.player != null && this.player.getState() != 0) {
                              return;
                        }

                        synchronized(this.lock) {
                              if("CLOSED".equals(callbacksOnClose)) {
                                    this.cancelTimer();
                              }

                              this.resetState();
                              this.player = null;
                              this.playbackState = 0;
                        }

                        // Outside the lock, which a reader of the cached time may take while
                        // holding the listener's monitor.
                        this.listener.confirm();
                  } else {
                        if(event != "deviceAvailable" && event != "deviceUnavailable" && event != "durationUpdated") {
                              // Folds the elapsed play time into position. Player-timer example:
                              // event time 95000000 µs gives position 95000. Wall-clock example:
                              // position 30000, started 40000, now 50000 gives 40000.
                              if(event == "endOfMedia") {
                                    this.cancelTimer();
                                    Long eventTime = (Long)eventData;
                                    long started;
                                    if((started = this.startTime) >= 0L) {
                                          if(usePlayerTimer) {
                                                this.position = eventTime.longValue() / 1000L;
                                          } else {
                                                this.position += System.currentTimeMillis() - started;
                                          }

                                          // startTime -1 keeps a later stop or end event from
                                          // adding the same interval again.
                                          this.startTime = -1L;
                                    }

                                    this.listener.scrollUp(this.position);
                                    this.playbackState = 300;
                              } else if(event == "error") {
                                    // On error the listener gets the player's message text, then
                                    // the player is released and all times reset.
                                    String errorMessage = (String)eventData;
                                    this.listener.onSearch(errorMessage);
                                    this.cancelTimer();
                                    this.resetState();
                                    this.releasePlayer();
                                    this.playbackState = 0;
                              } else if(event != "recordError" && event != "recordStarted" && event != "recordStopped" && event != "sizeChanged") {
                                    // Only here does startTime become valid for 209 messages and
                                    // updateMediaTime.
                                    if(event == "started") {
                                          Long eventTime = (Long)eventData;
                                          if(usePlayerTimer) {
                                                this.startTime = eventTime.longValue() / 1000L;
                                          } else {
                                                this.startTime = System.currentTimeMillis();
                                          }

                                          // Resets the wall-clock base so the stop-time task
                                          // counts elapsed time from this start.
                                          this.wallClockBase = System.currentTimeMillis();
                                          this.scheduleEventTimer();
                                          this.listener.cancel();
                                          this.playbackState = 400;
                                    } else if(event == "stopped") {
                                          this.cancelTimer();
                                          Long eventTime = (Long)eventData;
                                          long started;
                                          if((started = this.startTime) >= 0L) {
                                                if(usePlayerTimer) {
                                                      this.position = eventTime.longValue() / 1000L;
                                                } else {
                                                      this.position += System.currentTimeMillis() - started;
                                                }

                                                this.startTime = -1L;
                                          }

                                          this.listener.scrollDown(this.position);
                                          this.playbackState = 300;
                                    }
                              }
                        }
                  }
            }
      }
      
      /**
       * Handles at most one message per call; status 300 carries a player event, and every other
       * status is a command.
       */
      private synchronized void processMessage() {
            PlayerMessage message;
            if((message = AlertDisplay.nextPlayerMessage()) != null) {
                  if(message.status == 300) {
                        PlayerUpdateMessage update = (PlayerUpdateMessage)message;
                        this.handlePlayerEvent(update.sourceName, update.userData);
                  } else {
                        switch(message.status) {
                        case 101:
                              if(!this.playUrl(message.uri)) {
                                    this.listener.onSearch("AUDIO ERROR (1): Player failed to start.");
                              }
                              break;
                        case 102:
                              if(!this.playStream(message.contentType, message.stream, message.mediaTime)) {
                                    this.listener.onSearch("AUDIO ERROR (1): Player failed to start.");
                              }
                              break;
                        case 103:
                              if(!this.playDataSource(message.dataSource, message.mediaTime)) {
                                    this.listener.onSearch("AUDIO ERROR (1): Player failed to start.");
                              }
                              break;
                        case 203:
                              this.stopAudio();
                              break;
                        // A CLOSED player is torn down as if its close event had arrived.
                        // Otherwise a STARTED or PREFETCHED player is deallocated and polled until
                        // REALIZED before close(); the resulting close event then does the reset.
                        case 204:
                              if(this.player != null) {
                                    if(this.player.getState() == 0) {
                                          this.handlePlayerEvent("closed", null);
                                          return;
                                    }

                                    if(this.player.getState() == 400 || this.player.getState() == 300) {
                                          this.player.deallocate();

                                          while(this.player.getState() != 200) {
                                                ;
                                          }
                                    }

                                    this.player.close();
                              }
                              break;
                        case 205:
                              // The value is passed unscaled, so for this message mediaTime is in
                              // microseconds.
                              this.setMediaTime(message.mediaTime);
                              break;
                        case 207:
                              if(!this.resumeAudio(message.mediaTime)) {
                                    this.listener.onSearch("AUDIO ERROR (2): Player failed to resume.");
                              }
                              break;
                        case 208:
                              // Stored only; it takes effect at the next started event or forward
                              // seek, through scheduleEventTimer.
                              this.scheduledEventTime = message.mediaTime;
                              break;
                        case 209:
                              long currentTime;
                              long availableTime;
                              long delay;
                              // Delay = availableTime minus time played since startTime; e.g.
                              // 30000 - (25000 - 10000) = 15000. If playback has already run past
                              // it, e.g. 40000 elapsed, the delay becomes the full 30000. In
                              // player-timer mode this needs a non-null player.
                              if((delay = (availableTime = message.availableTime) - ((currentTime = usePlayerTimer?this.player.getMediaTime() / 1000L:System.currentTimeMillis()) - this.startTime)) < 0L) {
                                    delay = message.availableTime;
                              }

                              this.timer.schedule(new AudioTimerTask(this, 2, message.mediaTime, message.availableTime), delay);
                              break;
                        case 210:
                              // Loops the segment starting at mediaTime with length availableTime,
                              // beginning playback at loopCount ms. E.g. 5000, 20000 and 8000 seek
                              // to 8000, and the first jump back fires after 17000 ms, at media
                              // 25000.
                              this.cancelTimer();
                              this.timer.schedule(new AudioTimerTask(this, 2, message.mediaTime, message.availableTime), message.mediaTime + message.availableTime - message.loopCount);

                              try {
                                    this.player.setMediaTime(message.loopCount * 1000L);
                              } catch (MediaException e) {
                                    Log.logException("AudioThread.handleMessage", e);
                              }

                              // Unmuting here is how looped playback becomes audible; a missing
                              // VolumeControl is reported as a start failure.
                              if(!this.setMute(false)) {
                                    this.listener.onSearch("AUDIO ERROR (1): Player failed to start.");
                              }
                              break;
                        case 211:
                              if(!this.setMute(message.muted)) {
                                    this.listener.onSearch("AUDIO ERROR (1): Player failed to start.");
                              }
                              break;
                        case 212:
                              this.adjustVolume(true);
                              break;
                        case 213:
                              this.adjustVolume(false);
                              break;
                        default:
                              Log.log((new StringBuffer()).append("AudioThread.handleMessage(): unrecognized message type ").append(message.status).toString());
                        }
                  }
            }
      }
      
      /**
       * Long.MIN_VALUE means no initial seek.
       */
      private synchronized boolean playUrl(String url) {
            return this.createAndStartPlayer(null, url, null, null, Long.MIN_VALUE);
      }
      
      /**
       * mediaTime here is in ms; createAndStartPlayer scales it to microseconds.
       */
      private synchronized boolean playDataSource(DataSource source, long mediaTime) {
            return this.createAndStartPlayer(source, null, null, null, mediaTime);
      }
      
      private synchronized boolean playStream(String contentType, InputStream stream, long mediaTime) {
            return this.createAndStartPlayer(null, null, contentType, stream, mediaTime);
      }
      
      /**
       * Returns false without touching an existing player. Otherwise it makes up to 5 attempts,
       * releasing the player after each failure; the state recorded before the failing step picks
       * the message. For example, a failure in realize() leaves state 100 (UNREALIZED) and reports
       * error 3.
       */
      private synchronized boolean createAndStartPlayer(DataSource source, String url, String contentType, InputStream stream, long mediaTime) {
            if(this.player != null) {
                  return false;
            } else {
                  int state = -1;
                  int attempts = 5;

                  while(attempts-- > 0) {
                        try {
                              if(url != null) {
                                    this.player = Manager.createPlayer(url);
                              } else if(stream != null) {
                                    this.player = Manager.createPlayer(stream, contentType);
                              } else {
                                    if(source == null) {
                                          throw new IllegalArgumentException("AudioThread.playAudio(): no url, input stream or data source given");
                                    }

                                    // A DataSource is used only for its locator string.
                                    this.player = Manager.createPlayer(source.getLocator());
                              }

                              state = this.player.getState();
                              // Registered before realize() so every event from this player
                              // reaches the queue.
                              this.player.addPlayerListener(this);
                              this.player.realize();
                              // Seeking requires a realized player, so it comes after realize().
                              if(mediaTime != Long.MIN_VALUE) {
                                    this.setMediaTime(mediaTime * 1000L);
                              }

                              // Re-applies the last level from an earlier player; the initial -1
                              // skips this.
                              if(this.volume >= 0 && this.volume <= 100) {
                                    this.setVolume(this.volume);
                              }

                              state = this.player.getState();
                              this.player.prefetch();
                              state = this.player.getState();
                              this.player.start();
                              return true;
                        } catch (Exception e) {
                              Log.logException((new StringBuffer()).append("AudioThread.playAudio(), state: ").append(state).toString(), e);
                              this.releasePlayer();
                              switch(state) {
                              case 100:
                                    this.listener.onSearch("AUDIO ERROR (3): Player failed to realize.");
                                    break;
                              case 200:
                                    this.listener.onSearch("AUDIO ERROR (4): Player failed to prefetch.");
                              }
                        }
                  }

                  // All attempts failed.
                  this.releasePlayer();
                  return false;
            }
      }
      
      /**
       * Needs a player at least REALIZED. mediaTime is passed unscaled, so it is in microseconds;
       * any failure releases the player and returns false.
       */
      private synchronized boolean resumeAudio(long mediaTime) {
            if(this.player != null && this.player.getState() != 0 && this.player.getState() != 100) {
                  try {
                        if(setMediaTimeWhileStopped && mediaTime != Long.MIN_VALUE) {
                              this.setMediaTime(mediaTime);
                        }

                        this.player.start();
                        if(!setMediaTimeWhileStopped && mediaTime != Long.MIN_VALUE) {
                              this.setMediaTime(mediaTime);
                        }

                        return true;
                  } catch (Exception e) {
                        Log.logException("AudioThread.continueAudio()", e);
                        this.releasePlayer();
                  }
            }

            return false;
      }
      
      /**
       * Position bookkeeping is left to the stopped event. Returns false when there is no live
       * player or stop() throws.
       */
      private synchronized boolean stopAudio() {
            if(this.player != null && this.player.getState() != 0) {
                  try {
                        this.player.stop();
                        return true;
                  } catch (MediaException e) {
                        Log.logException("AudioThread.stopAudio()", e);
                  }
            }

            return false;
      }
      
      /**
       * Busy-waits until the player reports CLOSED before dropping the reference. The close event
       * that arrives later finds player null and performs the reset.
       */
      private synchronized void releasePlayer() {
            if(this.player != null) {
                  this.player.close();

                  while(this.player.getState() != 0) {
                        ;
                  }

                  this.player = null;
            }

      }
      
      /**
       * A cancelled java.util.Timer cannot schedule again, so it is replaced. Every pending task
       * is discarded, including segment loops.
       */
      private synchronized void cancelTimer() {
            if(this.timer != null) {
                  this.timer.cancel();
                  this.timer = new Timer();
            }

      }
      
      /**
       * The cached fields are cleared under lock to match the reads in getMediaTime.
       */
      private synchronized void resetState() {
            this.startTime = -1L;
            this.position = 0L;
            this.scheduledEventTime = Long.MIN_VALUE;
            this.wallClockBase = -1L;
            synchronized(this.lock) {
                  this.cachedMediaTime = -1L;
                  this.lastMediaTimeSample = Long.MIN_VALUE;
            }

      }
      
      /**
       * Rejecting null keeps the no-null-check rule that the default NullNavigator sets up.
       */
      public final void setListener(Navigator listener) {
            if(listener == null) {
                  throw new IllegalArgumentException("AudioThread.setListener(): listener cannot be null");
            } else {
                  this.listener = listener;
            }
      }
      
      /**
       * Replacing the timer also discards any running segment loop.
       */
      private synchronized void scheduleEventTimer() {
            if(this.scheduledEventTime != Long.MIN_VALUE) {
                  this.timer.cancel();
                  this.timer = new Timer();
                  // Delay from the current position, e.g. stop at 90000 with position 60000 fires
                  // after 30000 ms. The task rechecks against the wall clock.
                  // A stop time already passed schedules nothing, as Timer refuses a negative delay.
                  long delay = this.scheduledEventTime - this.position;
                  if(delay >= 0L) {
                        this.timer.schedule(new AudioTimerTask(this, 1), delay);
                  }
            }

      }
      
      /**
       * Returns false when there is no player or no VolumeControl; callers report that as a
       * failure.
       */
      private synchronized boolean setMute(boolean mute) {
            VolumeControl control;
            if(this.player != null && (control = (VolumeControl)((Controllable)this.player).getControl("VolumeControl")) != null) {
                  control.setMute(mute);
                  return true;
            } else {
                  return false;
            }
      }
      
      /**
       * The step is read from Mspot-VolumeIncrement on each call, default 10. volume keeps the
       * level setLevel returns, which VolumeControl limits to 0..100; e.g. 95 + 10 stores 100.
       */
      private synchronized void adjustVolume(boolean up) {
            VolumeControl control;
            if(this.player != null && (control = (VolumeControl)((Controllable)this.player).getControl("VolumeControl")) != null) {
                  int increment = AppProperties.getInt("Mspot-VolumeIncrement", 10);
                  this.volume = control.setLevel(up?control.getLevel() + increment:control.getLevel() - increment);
            }

      }
      
      private synchronized void setVolume(int level) {
            VolumeControl control;
            if(this.player != null && (control = (VolumeControl)((Controllable)this.player).getControl("VolumeControl")) != null) {
                  this.volume = control.setLevel(level);
            }

      }
      
      /**
       * Takes microseconds and returns the reached position in ms, or -1 when there is no seekable
       * player or the seek fails. Only forward seeks reschedule the stop timer. After a backward
       * seek, the existing task finds itself early and reschedules.
       */
      private synchronized long setMediaTime(long time) {
            if(this.player != null && this.player.getState() != 0 && this.player.getState() != 100) {
                  try {
                        // Compared before seeking: 60000000 µs is 60000 ms, which is ahead of a
                        // cached 45000.
                        boolean forward = time / 1000L > this.cachedMediaTime;
                        long actualTime = this.player.setMediaTime(time);
                        long actualMillis = actualTime / 1000L;
                        this.wallClockBase = System.currentTimeMillis();
                        this.position = actualMillis;
                        this.startTime = usePlayerTimer?actualMillis:System.currentTimeMillis();
                        if(forward) {
                              this.scheduleEventTimer();
                        }

                        return actualMillis;
                  } catch (Exception e) {
                        Log.logException((new StringBuffer()).append("AudioThread.setMediaTime(").append(time).append(")").toString(), e);
                  }
            }

            return -1L;
      }
      
      /**
       * With publishing, the value can be up to one period stale, but it is read without entering
       * this object's monitor.
       */
      public final long getMediaTime() {
            if(isMediaTimePublished()) {
                  synchronized(this.lock) {
                        return this.cachedMediaTime;
                  }
            } else {
                  return this.updateMediaTime(false);
            }
      }
      
      private static boolean isMediaTimePublished() {
            return publishMediaTimePeriod > 0L;
      }
      
      /**
       * With no player, the last cached value is returned (-1 after reset). While playing in
       * wall-clock mode the result is position plus time since wallClockBase; e.g. position 30000,
       * base 1000 and now 6000 give 35000.
       */
      private synchronized long updateMediaTime(boolean compensateDelay) {
            if(this.player == null) {
                  return this.cachedMediaTime;
            } else {
                  if(usePlayerTimer) {
                        if(this.player.getState() == 0) {
                              this.cachedMediaTime = -1L;
                        } else {
                              this.cachedMediaTime = this.player.getMediaTime() / 1000L;
                        }
                  } else if(this.playbackState == 400) {
                        // If the loop sampled more than two periods ago, the stall minus one
                        // period is moved into the bases so it does not count as played time; e.g.
                        // period 500, last sample 10000 and now 11500 add 1000.
                        if(compensateDelay && this.lastMediaTimeSample > Long.MIN_VALUE && System.currentTimeMillis() - this.lastMediaTimeSample > publishMediaTimePeriod * 2L) {
                              long lag = System.currentTimeMillis() - this.lastMediaTimeSample - publishMediaTimePeriod;
                              this.wallClockBase += lag;
                              this.startTime += lag;
                        }

                        this.cachedMediaTime = this.position + (System.currentTimeMillis() - this.wallClockBase);
                        this.lastMediaTimeSample = System.currentTimeMillis();
                  } else {
                        this.cachedMediaTime = this.position;
                        this.lastMediaTimeSample = System.currentTimeMillis();
                  }

                  return this.cachedMediaTime;
            }
      }
      
      /**
       * Exceptions are logged and the loop keeps running. In publishing mode, the wait is bounded
       * by the period, so the cache is refreshed even when no messages arrive.
       */
      public final void run() {
            while(this.running) {
                  try {
                        if(isMediaTimePublished()) {
                              this.updateMediaTime(true);
                              this.processMessage();
                              AlertDisplay.awaitPlayerMessage(publishMediaTimePeriod);
                        } else {
                              this.processMessage();
                              AlertDisplay.awaitPlayerMessage();
                        }
                  } catch (Exception e) {
                        Log.logException("AudioThread.run()", e);
                  }
            }

      }
      
      /**
       * Accessors for AudioTimerTask; the fields are read without the monitor, while stopPlayer
       * goes through the synchronized stopAudio.
       */
      public static long getScheduledEventTime(AudioThread thread) {
            return thread.scheduledEventTime;
      }
      
      public static long getWallClockBase(AudioThread thread) {
            return thread.wallClockBase;
      }
      
      public static long getPosition(AudioThread thread) {
            return thread.position;
      }
      
      public static Timer getTimer(AudioThread thread) {
            return thread.timer;
      }
      
      public static boolean stopPlayer(AudioThread thread) {
            return thread.stopAudio();
      }
      
      public static Player getPlayer(AudioThread thread) {
            return thread.player;
      }
}
