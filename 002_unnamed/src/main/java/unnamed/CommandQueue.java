package unnamed;

import java.util.Vector;

/**
 * Queue of download commands.
 */
public final class CommandQueue extends AlertDisplay {
  /**
   * The queued commands.
   */
  private static Vector queue = new Vector(16);

  /**
   * Enqueues a command.
   *
   * @param command the command to be queued
   */
  public static void enqueue(DownloadMessage command) {
    enqueue(queue, command);
  }

  /**
   * Setting the flag makes removeFinished drop this message. Raising the hash request makes a
   * running GetCommandProcessor.forceRead abort before its next read.
   */
  public static void enqueueUrgent(DownloadMessage msg) {
    msg.flag = true;
    synchronized(queue) {
      enqueue(queue, msg);
      DownloadThread.setHashRequested(true);
    }
  }

  /**
   * Removes every command that is flagged or has status 3 or 4, and returns
   * the last one removed.
   */
  public static DownloadMessage removeFinished() {
    DownloadMessage removed = null;
    
    synchronized (queue) {
      // The index advances only when nothing was removed, because removeElementAt shifts the later
      // elements down into slot i.
      for (int i = 0; i < queue.size();) {
        DownloadMessage msg = (DownloadMessage) queue.elementAt(i);
        if (msg.flag || ((QueueItem)msg).status == 3 || ((QueueItem)msg).status == 4) {
          queue.removeElementAt(i);
          removed = msg;
        } else
          ++i;
      }
      // Clears the request raised by enqueueUrgent, under the same lock, once the flagged items
      // are gone.
      DownloadThread.setHashRequested(false);
    }

    return removed;
  }
  
  /**
   * Returns the command at the front of the queue.
   */
  public static DownloadMessage peek() {
    return (DownloadMessage) dequeue(queue);
  }

  public static void removeOlderThan(long musicId) {
    awaitMessage(queue, musicId);
  }
}
