/*
 * Abstract download listener tied to one song name; subclasses receive the data through onData,
 * and this class handles the outcome. GetCommandProcessor calls onHttpError through showMessage,
 * onStart when a download is aborted, and onFinished once all bytes are in. Each outcome ends in a
 * call on PlaybackControl for the same song name.
 */
package unnamed;

public abstract class DownloadTask implements DatabaseDownloadListener {
  // File id of the download.
  public String songName;

  public int retryCount;

  /**
   * One static MetadataLoader shared by every task.
   */
  public static MetadataLoader sharedLoadManager = new MetadataLoader();

  public DownloadTask(String songName) {
    this.songName = songName;
  }

  public abstract void onData(byte[] data, int dataSize);

  public final void onHttpError(int errorCode) {
    Alert alert = null;
    boolean retry = false;

    // Only 404 sets retry; 654 shows a two-choice alert and puts the download thread into state 4
    // silently, while 698 and any other code show the same download error message.
    switch (errorCode) {
    case 404:
      retry = true;
      alert = new Alert("File Not Found\n\nThe application could not find the requested file on your PC.");
      break;
    case 654:
      // We are out of credits.
      alert = new Alert("Alert", TextFormatter.format("You do not have any more download credits "
          + "available for this billing period.  "
          + "To get more download credits, please purchase a Booster Pack or wait until your next "
          + "billing period. Your phone will remain in offline mode until more download credits are "
          + "available. If you believe this message to be in error, or "
          + "if you have recently reset your PC connection, please restart Remix to update your "
          + "account information.\n\n"
          + "Would you like to purchase a Booster Pack now?  Selecting yes will exit Remix.", new int[0]),
          128, new Action() {
          public final boolean execute() {
            ScreenManager.getInstance().setPendingVisible(true);
            return true;
          }
        }, 32, Action.DISMISS);
      DownloadThread.setOnlineSilently(4);
      break;
    case 698:
      alert = new Alert(TextFormatter.format("Download Error\n\nThe application experienced an "
        + "error while downloading the requested song. Please try again later.", new int[] {errorCode}));
      break;
    default:
      alert = new Alert(TextFormatter.format("Download Error\n\nThe application experienced an "
        + "error while downloading the requested song. Please try again later.", new int[] {errorCode}));
      break;
    }

    // The alert is posted first; then a retry removes the song and any other error closes it.
    AlertDisplay.postMessage(alert);
    if (retry) {
      PlaybackControl.getInstance().onSongRemoved(songName);
    } else {
      PlaybackControl.getInstance().onSongClosed(songName);
    }
  }
  
  public final void onFinished() {
    // A type 6 message with code 5360 is queued before PlaybackControl learns that the download
    // finished.
    DownloadMessage msg = new DownloadMessage(6);
    msg.name = songName;
    msg.code = 5360;
    CommandQueue.enqueue(msg);
    PlaybackControl.getInstance().onDownloadFinished(songName);
  }

  /**
   * GetCommandProcessor calls this when a download is aborted, so it closes the song.
   */
  public final void onStart() {
    PlaybackControl.getInstance().onSongClosed(songName);
  }
}
