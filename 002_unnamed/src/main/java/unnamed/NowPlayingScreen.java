/*
 * Shows the current track as one shared screen. onEvent turns playback events into track fields
 * and adds or removes the screen in the current screen. onShow computes the layout and shadow and
 * progress images once, keeping them in static fields. paint draws either the wrapped notice lines
 * or the album art, title, artist, times and progress bar, reading the live position from
 * PlaybackControl.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NowPlayingScreen extends RemixScreen {
    public static final NowPlayingScreen INSTANCE = new NowPlayingScreen();
    private boolean initialized;
    private CustomFont font;
    private CustomFont infoFont;
    private static Image shadowRight;
    private static Image shadowBottom;
    private static Image progressBar;
    private static int shadowSize;
    /**
     * Static layout state is filled by the first onShow; paint depends on it, so it must not run
     * before onShow.
     */
    private static boolean useImages = true;
    private static int bgColor;
    private static int margin;
    /**
     * Stays -1 until onShow reads the image-size property; once set, the static images are not
     * rebuilt.
     */
    private int imageSize = -1;
    private int barWidth = 1;
    private int playState = -1;
    private String title;
    private String artist;
    private Image albumArt;
    private boolean showingLyrics;
    private String[] lyricLines;
    /**
     * The value -1 means unknown, and paint skips the parts that depend on these three fields.
     */
    private int durationSeconds = -1;
    private int positionSeconds = -1;
    private int progress = -1;

    private void clearTrack() {
        this.title = null;
        this.artist = null;
        this.albumArt = null;
        this.durationSeconds = -1;
        this.positionSeconds = -1;
        this.progress = -1;
    }

    private NowPlayingScreen() {
        super("Now Playing");
    }

    public static NowPlayingScreen getInstance() {
        return INSTANCE;
    }

    public final void onEvent(MediaEntry playState) {
        // Kind 1005 wraps the fixed notice only once, reuses it, and returns before the selected
        // flag is checked.
        if (playState.kind == 1005) {
            if ((this.lyricLines == null)) {
                wrapLyrics("The song you have selected may take longer than normal to deliver to your handset, based on the length of the song.  Please be patient while your PC encodes and uploads the song.");
            }
            this.showingLyrics = true;
            return;
        }
        this.showingLyrics = false;
        switch (playState.kind) {
            // Returns to the parent if this screen is showing and removes it, then falls through
            // to 1003 to clear the track.
            case 1001:
                if (ScreenManager.getInstance().activeScreen == this) {
                    ScreenManager.getInstance().pushScreen(this.parent);
                }
                ScreenManager.getInstance().currentScreen.removeChild(this);
            case 1003:
                clearTrack();
                break;
            // Fills title from text and artist from title as mapped here, uses the default art
            // when there is no icon, then falls through to 1004 to store progress from index.
            case 1002:
                clearTrack();
                this.title = playState.text;
                this.artist = playState.title;
                this.albumArt = playState.icon;
                if (this.albumArt == null) {
                    try {
                        this.albumArt = Image.createImage("/DefaultAlbumArt.png");
                    } catch (IOException e2) {
                        Log.logException("Unable to create default album image", e2);
                    }
                }
                this.durationSeconds = playState.count;
            case 1004:
                this.progress = playState.index;
                break;
        }
        // A selected event with a real kind becomes playState. Kind 7 only shows the loading
        // indicator. Other kinds insert the screen at position 6, saving parent first and
        // restoring it afterwards.
        if (playState.selected) {
            if ((playState.kind != -1)) {
                this.playState = playState.kind;
                switch (this.playState) {
                    case 7:
                        ScreenManager.getInstance().setLoading(true);
                        return;
                    default:
                        ScreenManager.getInstance().setLoading(false);
                        RemixScreen hold = this.parent;
                        ScreenManager.getInstance().currentScreen.insertChild(this, 6);
                        setReturnScreen(hold);
                        return;
                }
            }
        }
    }

    /**
     * Right goes to the previous track and left to the next, each with a matching toast image.
     */
    public final void scrollRight() {
        PlaybackControl.getInstance().previous();
        ScreenManager.getInstance().showToast("/prev.png");
    }

    public final void scrollLeft() {
        PlaybackControl.getInstance().next();
        ScreenManager.getInstance().showToast("/skip.png");
    }

    public final String getName() {
        return this.parent == null ? "" : this.parent.getName();
    }

    public final String getBackTitle() {
        return this.parent == null ? null : this.parent.getBackTitle();
    }

    public final void setReturnScreen(RemixScreen parent) {
        this.parent = parent;
    }

    /**
     * Example: 125 gives "2:05" and 600 gives "10:00"; the seconds are padded to two digits.
     */
    private static String formatTime(int seconds) {
        StringBuffer append = new StringBuffer().append(new StringBuffer().append(seconds / 60).append(":").toString());
        String stringBuffer = seconds % 60 >= 10 ? "" : "0";
        return append.append(stringBuffer).append(seconds % 60).toString();
    }

    // First pass counts the lines, second pass fills the array.
    private void wrapLyrics(String entireLyrics) {
        // Needs font, which onShow sets, and lyricLines must be null on the first call so the
        // counting pass sizes the array before the recursive call fills it.
        TextWrapper tw = new TextWrapper(this.font, entireLyrics, this.width);
        int lineNumber = 0;
        int lastBounds = 0;
        while (true) {
            int nextBounds = tw.nextLine();
            if (nextBounds == -1) {
                break;
            }
            if (this.lyricLines != null) {
                this.lyricLines[lineNumber] = entireLyrics.substring(lastBounds, nextBounds);
            }
            lineNumber++;
            lastBounds = nextBounds;
        }
        if ((this.lyricLines == null)) {
            this.lyricLines = new String[lineNumber];
            wrapLyrics(entireLyrics);
        }
    }

    public final void paint(Graphics g) {
        int y = 0;
        // In notice mode only the wrapped lines are drawn, from the top down.
        if (this.showingLyrics) {
            for (int i = 0; i < this.lyricLines.length; i++) {
                this.font.drawString(g, this.lyricLines[i], 0, y, 20);
                y += this.font.lineHeight;
            }
            return;
        }
        if (this.albumArt != null) {
            // Without images, a solid rectangle offset by shadowSize under the art stands in for
            // the shadow strips.
            if (!useImages) {
                g.setColor(bgColor);
                g.fillRect(margin + shadowSize, 0 + shadowSize, imageSize, imageSize);
            }
            g.drawImage(this.albumArt, margin, 0, 20);
            if (useImages) {
                g.drawImage(shadowRight, margin + imageSize, 0 + shadowSize, 20);
                g.drawImage(shadowBottom, margin + shadowSize, 0 + imageSize, 20);
            }
        }
        // Title and artist start below the art plus its shadow.
        int y2 = 0 + imageSize + shadowSize;
        if (this.title != null) {
            this.font.drawString(g, this.title, margin, y2, 20);
            y2 += this.font.lineHeight;
        }
        if (this.artist != null) {
            this.font.drawString(g, this.artist, margin, y2, 20);
        }
        int y3 = this.height - (20 + this.infoFont.lineHeight);
        if (this.progress >= 0) {
            // Converts milliseconds to seconds; a result of -1 keeps the last known position.
            int position = (int) PlaybackControl.getInstance().getPlaybackPosition();
            if (position != -1) {
                this.positionSeconds = position / 1000;
            }
            if (this.positionSeconds >= 0) {
                this.infoFont.drawString(g, formatTime(this.positionSeconds), margin, y3, 20);
            }
            if (this.durationSeconds >= 0) {
                // Anchor 8|16 is RIGHT|TOP, so the duration ends at the right margin.
                this.infoFont.drawString(g, formatTime(this.durationSeconds), this.width - margin, y3, 8 | 16);
            }
        }
        int y4 = y3 + this.infoFont.lineHeight + 2;
        if (useImages) {
            g.drawImage(progressBar, margin, y4, 20);
        } else {
            g.setColor(bgColor);
            g.fillRect(margin, y4, this.barWidth, 6);
        }
        if (this.progress >= 0) {
            // Example: barWidth 200, duration 240 and progress 120 give a 100-pixel outer fill. A
            // position of 60 gives an inner fill of 60*200/240 - 2 = 48 pixels, with a minimum of
            // 1.
            int marker = (this.progress * this.barWidth) / this.durationSeconds;
            g.setColor(16777215);
            g.fillRect(margin, y4, marker, 6);
            if (this.positionSeconds >= 0) {
                int fillWidth = Math.max((this.positionSeconds * this.barWidth) / this.durationSeconds - 2, 1);
                g.setColor(0);
                g.fillRect(margin + 1, y4 + 1, fillWidth, 6 - 2);
            }
        }
        if (Remix.getInstance().config.getBoolean("DEBUG MODE")) {
            this.font.drawString(g, new StringBuffer().append("state: ").append(PlaybackControl.stateName(this.playState)).toString(), 0, 0, 20);
        }
    }

    public final void onShow() {
        if (!this.initialized) {
            this.initialized = true;
            // Example: an image size of 100 gives shadowSize 5 and margin 5, and barWidth becomes
            // the screen width minus 10.
            useImages = !AppProperties.getBoolean("Mspot-LowMemeory", false);
            if (imageSize == -1) {
                imageSize = AppProperties.requireInt("Mspot-ImageSize");
                shadowSize = imageSize / 20;
                margin = shadowSize;
                this.barWidth = this.width - (2 * margin);
                if (useImages) {
                    bgColor = -2013265920;
                    // Each image is a solid array of bgColor created with alpha processing on.
                    int[] shadowRightArray = new int[shadowSize * imageSize];
                    for (int i = 0; i < shadowRightArray.length; i++) {
                        shadowRightArray[i] = bgColor;
                    }
                    shadowRight = Image.createRGBImage(shadowRightArray, shadowSize, imageSize, true);
                    int[] shadowBottomArray = new int[shadowSize * (imageSize - shadowSize)];
                    for (int i2 = 0; i2 < shadowBottomArray.length; i2++) {
                        shadowBottomArray[i2] = bgColor;
                    }
                    shadowBottom = Image.createRGBImage(shadowBottomArray, imageSize - shadowSize, shadowSize, true);
                    int[] progressBarArray = new int[this.barWidth * 6];
                    for (int i3 = 0; i3 < progressBarArray.length; i3++) {
                        progressBarArray[i3] = bgColor;
                    }
                    progressBar = Image.createRGBImage(progressBarArray, this.barWidth, 6, true);
                } else {
                    bgColor = 3215874;
                }
            }
            if (this.font == null) {
                this.font = ScreenManager.getInstance().whiteOnBlackFont;
            }
            if (this.infoFont == null) {
                this.infoFont = ScreenManager.getInstance().smallNumbersFont;
            }
        }
        // Runs on every show so that a screen shown while in state 7 shows the loading indicator
        // again.
        if (this.playState == 7) {
            ScreenManager.getInstance().setLoading(true);
        }
    }

    public final void onHide() {
        // onHide restores the frame period from the animation property, while onPause sets it to
        // 200.
        UiThread.setFramePeriod(AppProperties.requireInt("Mspot-AnimationPeriod"));
        ScreenManager.getInstance().setLoading(false);
    }

    public final void onPause() {
        UiThread.setFramePeriod(200);
    }
}
