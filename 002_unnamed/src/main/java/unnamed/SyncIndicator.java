package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Paints the sync progress at the bottom of the screen.
 */
public final class SyncIndicator {
  private static final String COMMAND_CODE = String.valueOf(4);
  private long lastSyncTime = 0L;
  private int lastPercent = -1;
  private String percentText = "";

  public final void paint(Graphics g, long currTime) {
    final CustomFont f = ScreenManager.getInstance().whiteOnBlackFont;
    final int status = RemixDatabase.getStatus();

    // Status 27 counts as active, 13 as chillin and 17 as awake.
    final boolean active = 27 == status;
    final boolean chillin = 13 == status;
    final boolean awake = 17 == status;

    final boolean playlogWriting = COMMAND_CODE.equals(DownloadThread.currentMessageType);
    final boolean noMoreItems = playlogWriting && 200 == DownloadThread.lastStatusCode;

    final float percent;

    // are we playlog/download pending or database sync pending?
    if (((playlogWriting && active) || noMoreItems) && !awake) {
      // The download phase fills 0 to 90 percent; a downloadProgress of 50 shows 45.
      percent = 90 * DownloadThread.downloadProgress / 100.0f;
    } else if (awake || (chillin && ((currTime - lastSyncTime) < 2000))) {
      // keep showing the progress for 2 seconds after the last awake state
      if (awake) {
        // Only awake refreshes lastSyncTime, so the indicator stays up for 2000 ms after status
        // moves from 17 to 13.
        lastSyncTime = currTime;
      }

      // update database progress
      percent = 90 + ((RemixDatabase.songCount != 0) ?
          (float) (10 * RemixDatabase.entriesRead / RemixDatabase.songCount) : 0.0f);
    } else {
      return;
    }

    // only reformat the percent full string if we have to
    final int ip = (int) percent;
    // The text is rebuilt only when the whole percent changes, not on every paint.
    if (ip != lastPercent) {
      lastPercent = ip;
      percentText = TextFormatter.format("sync {1}%", new int[] {lastPercent});
    }

    // paint centered at bottom of screen
    final int length = f.measureString(percentText);
    // Centers the text horizontally, with the baseline lineHeight - 2 pixels above the bottom
    // edge.
    f.drawString(g, percentText,
        ((Canvas) GameMenuCanvas.getInstance()).getWidth() / 2 - length / 2,
        ((Canvas) GameMenuCanvas.getInstance()).getHeight() - (f.lineHeight - 2),
        Graphics.LEFT | Graphics.BASELINE);
  }
}
