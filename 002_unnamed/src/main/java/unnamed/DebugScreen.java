/*
 * Paints a scrollable text dump of runtime diagnostics: memory, the error count and five recent
 * log messages, menu counts, download and playback state, database timings, thread liveness, then
 * the default properties and each named property with its value. The scroll methods only move an
 * offset by 10 pixels, and paint adds that offset to the screen origin. acceptsKey also accepts
 * LEFT and RIGHT so that horizontal scrolling reaches this screen. Every paint call rebuilds all
 * lines from current values, so the dump stays live without extra state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * DebugScreen is a simple screen listing debug information.
 */
final public class DebugScreen extends RemixScreen {
  /**
   * Pixel offsets added to originX and originY in paint; they have no bounds, so repeated
   * scrolling can move all text out of view or make the offsets negative.
   */
  public int scrollX = 0;
  public int scrollY = 0;

  /**
   * Create the DebugScreen.  Pass through to RemixScreen.
   * @param name the name of the DebugScreen
   */
  public DebugScreen(String name) {
    super(name);
  }

  public final void onShow() {}

  public final void onHide() {}

  /**
   * Scrolls the text by 10 pixels.
   */
  public final void scrollDown(long keyTime) {
    // A larger scrollY draws every line lower, because paint starts at originY + scrollY; keyTime
    // is not used.
    scrollY += 10;
  }

  public final void scrollUp(long keyTime) {
    scrollY -= 10;
  }

  public final void scrollRight() {
    scrollX += 10;
  }

  public final void scrollLeft() {
    scrollX -= 10;
  }

  /**
   * Accepts the keys of RemixScreen plus the LEFT and RIGHT keys.
   */
  public final boolean acceptsKey(int keyCode) {
    return super.acceptsKey(keyCode)
        || keyCode == GameMenuCanvas.LEFT_KEY
        || keyCode == GameMenuCanvas.RIGHT_KEY;
  }

  /**
   * Paints the debug information.
   * @param g the Graphics object to paint on
   */
  public final void paint(Graphics g) {
    // paint reads indices 0 to 4 of this array, so it must hold at least five entries or paint
    // throws.
    final String[] errors = Log.getRecentMessages();
    final String[] statusLines = {
        "Free memory: " + Runtime.getRuntime().freeMemory(),
        "Total memory: " + Runtime.getRuntime().totalMemory(),
        "Error count: " + Log.getMessageCount(),
        "Latest error (0): " + errors[0],
        "error (1): " + errors[1],
        "error (2): " + errors[2],
        "error (3): " + errors[3],
        "error (4): " + errors[4],
        "Titles: " + safeIndex(RemixDatabase.songsMenu),
        "Artists: " + safeIndex(RemixDatabase.artistsMenu),
        "Albums: " + safeIndex(RemixDatabase.albumsMenu),
        "Playlists: " + safeIndex(RemixDatabase.playlistsMenu),
        "Download command: " + DownloadThread.currentMessageType,
        "Download file id: " + DownloadThread.currentHash,
        "Download packet number: " + DownloadThread.lastPacketNumber,
        "Download progress: " + DownloadThread.downloadProgress,
        "Download last status: " + DownloadThread.lastStatusCode,
        "Download online state: " + DownloadThread.getStateName(),
        "PlaybackControl state: " + PlaybackControl.stateName(PlaybackControl.getInstance().playerState),
        "DB status: " + RemixDatabase.getStatusName(),
        "DB id: " + RemixDatabase.getDatabaseName(),
        "DB version: " + RemixDatabase.getDatabaseVersion(),
        "DB allSongs parse time: " + RemixDatabase.songsLoadTime + " ms",
        "DB artists parse time: " + RemixDatabase.artistsLoadTime + " ms",
        "DB albums parse time: " + RemixDatabase.albumsLoadTime + " ms",
        "DB playlists parse time: " + RemixDatabase.playlistsLoadTime + " ms",
        "DB init time time: " + RemixDatabase.totalLoadTime + " ms",
        "DB query time: " + RemixDatabase.lastMenuTime + " ms",
        "Download thread alive: " + DownloadThread.getInstance().isAlive(),
        "Audio thread alive: " + AudioThread.getInstance().isAlive(),
        "UI thread alive: " + UiThread.getInstance().isAlive(),
        "Startup thread alive: " + StartupThread.getInstance().isAlive(),
        "PlaybackControl playing: " + PlaybackControl.getInstance().currentSong,
        "PlaybackControl downloading: " + PlaybackControl.getInstance().preloadSong
        };
    // Room for the 34 status lines, every default, every property line and the two separators;
    // with 3 defaults and 5 property names that is 34 + 3 + 5 + 2 = 44 lines.
    final String[] lines = new String[AppProperties.DEFAULTS.length + AppProperties.PROPERTY_NAMES.length + statusLines.length + 2];
    System.arraycopy(statusLines, 0, lines, 0, statusLines.length);
    int idx = statusLines.length;
    final String JAD_SEP = "---------- JAD parameters -------------";
    final String CORE_SEP = "---------- CORE abilities -------------";
    // The CORE separator comes before the defaults and the JAD separator before the property
    // lines; idx moves past each line written.
    lines[idx++] = CORE_SEP;
    for (int i = 0; i < AppProperties.DEFAULTS.length; ++i, ++idx) {
      lines[idx] = AppProperties.DEFAULTS[i];
    }
    lines[idx++] = JAD_SEP;
    for (int i = 0; i < AppProperties.PROPERTY_NAMES.length; ++i, ++idx) {
      final String key = AppProperties.PROPERTY_NAMES[i];
      // A property with no value is shown as "<absent>" instead of null.
      final String v = AppProperties.getString(key, "<absent>");
      lines[idx] = key + " = " + v;
    }

    // save the current clip
    final int clipx = g.getClipX();
    final int clipy = g.getClipY();
    final int clipw = g.getClipWidth();
    final int cliph = g.getClipHeight();

    // Clipping to this screen's area keeps scrolled text inside it; the saved clip is put back
    // afterwards so later painting by the caller is not cut off.
    g.setClip(originX, originY, width, height);
    g.setColor(0xFFFFFF);
    // Each line sits one font height below the previous one; lines past the clip are still drawn
    // but not shown.
    for (int i = 0, x = (originX + scrollX), y = (originY + scrollY);
        i < lines.length; ++i, y += g.getFont().getHeight()) {
      g.drawString(lines[i], x, y, Graphics.LEFT | Graphics.TOP);
    }

    // reset the clip
    g.setClip(clipx, clipy, clipw, cliph);
  }
  
  /**
   * Returns the menu count, or -1 when getMenuCount throws ErrorCodeException, so one failing menu
   * does not stop the whole paint.
   */
  private static int safeIndex(MenuObject menu) {
    try {
      return menu.getMenuCount();
    } catch (ErrorCodeException ex) {
      return -1;
    }
  }
}
