package unnamed;

/**
 * An item carrying a status code.
 */
public class QueueItem {
  /**
   * The status code.
   */
  public int status;

  public QueueItem() {}
  /**
   * CommandQueue.removeFinished treats status 3 and 4 as finished.
   */
  public QueueItem(int status) { this.status = status; }
}
