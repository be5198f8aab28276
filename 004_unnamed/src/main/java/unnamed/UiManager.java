/*
 * Coordinates the display through static state: the one canvas created at class load, the current
 * Screen, the KeyHandler and the theme colors. Screen changes go through switchScreen, which hides
 * the old screen, shows the new one on the canvas and points key handling at it; repaint requests
 * run from refresh through the handler back to the canvas. init must run before show, refresh or
 * switchScreen, since each of them calls the handler. It also holds drawing helpers for scroll
 * bars and gradients and a word splitter.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class UiManager implements ResultHandler {
    private static UiManager instance;
    private static KeyHandler handler;
    private static TickThread ticker;
    /**
     * state starts at -1 and returns to -1 through resetState; other values come only from
     * setState.
     */
    private static int state;
    private static MIDlet midlet;
    private static MainCanvas canvas;
    private static Screen screen;
    /**
     * Theme colors stay 0 until applyTheme assigns them; createIcon and drawScrollBar read some of
     * them at call time.
     */
    public static int frameColor;
    public static int textColor;
    public static int shadowColor;
    public static int panelColor;
    public static int highlightColor;
    public static int barColor;
    public static int borderColor;
    /**
     * Animation step that nextFrame cycles through 1, 2, 3, 4 and back to 1.
     */
    public int tick = 1;
    public boolean flag;
    /** Whether the last request reached the server; the transport waits longer while offline. */
    public boolean networkAvailable;
    /** Set once the user has logged in with the PIN in this run. */
    public boolean sessionStarted;
    /** Set while a request is running. */
    public boolean statusBarEnabled;

    public final boolean isOnline() {
        return networkAvailable;
    }

    /** No command answers to the UI manager itself. */
    public final void handleResponse(final int requestCode, final java.util.Hashtable response) {
    }
    
    public static boolean isDebug() {
        return false;
    }
    
    public static int getState() {
        return UiManager.state;
    }
    
    public static Screen getScreen() {
        return UiManager.screen;
    }
    
    public static Screen getCurrentScreen() {
        return UiManager.screen;
    }
    
    public static KeyHandler getHandler() {
        return UiManager.handler;
    }
    
    /**
     * Goes through the handler's showScreen, which calls switchScreen, so the handler must exist.
     */
    public static synchronized void show(final Screen newScreen, final Display display) {
        UiManager.handler.showScreen(newScreen, display);
    }
    
    /**
     * Delegates to the current screen, so it must not run before the first switchScreen.
     */
    public static void paint(final Canvas canvas, final Graphics graphics) {
        UiManager.screen.paint(canvas, graphics);
    }
    
    /**
     * Reaches canvas.repaint through the handler's repaintScreen, so it only requests a repaint.
     */
    public static void refresh() {
        UiManager.handler.repaintScreen();
    }
    
    public static int getCanvasWidth() {
        return UiManager.canvas.getWidth();
    }
    
    public static int getCanvasHeight() {
        return UiManager.canvas.getHeight();
    }
    
    public static void repaintCanvas() {
        UiManager.canvas.repaint();
    }
    
    /**
     * null and the default name load one palette and the second name another; any other name
     * returns with the colors unchanged, which are 0 if no theme was applied before.
     */
    public static void applyTheme(final String theme) {
        if (theme == null || theme.equals("Default")) {
            UiManager.frameColor = -16169072;
            UiManager.textColor = -5126692;
            UiManager.shadowColor = -3942915;
            UiManager.panelColor = -16750650;
            UiManager.highlightColor = -2236963;
            UiManager.barColor = -12750932;
            UiManager.borderColor = -8018745;
            return;
        }
        if (theme.equals("Verizon")) {
            UiManager.frameColor = -10027008;
            UiManager.textColor = -3034446;
            UiManager.shadowColor = -2436398;
            UiManager.panelColor = -8158590;
            UiManager.highlightColor = -2436398;
            UiManager.barColor = -8369590;
            UiManager.borderColor = -4947326;
        }
    }
    
    public static void resetState() {
        UiManager.state = -1;
    }
    
    public static void setState(final int state) {
        UiManager.state = state;
    }
    
    /**
     * Advances tick with a wrap, for example 4 becomes 5 and is reset to 1, then requests a
     * repaint.
     */
    public final void nextFrame() {
        ++this.tick;
        if (this.tick == 5) {
            this.tick = 1;
        }
        refresh();
    }
    
    /**
     * Starts the tick thread on the first call only; later calls see the stored thread and do
     * nothing.
     */
    public static void startTicker() {
        if (UiManager.ticker == null) {
            (UiManager.ticker = new TickThread()).start();
        }
    }
    
    public static synchronized UiManager getInstance() {
        if (UiManager.instance == null) {
            UiManager.instance = new UiManager();
        }
        return UiManager.instance;
    }
    
    /**
     * isSmallScreen and isCompact apply the same test, a canvas under 150 pixels wide.
     */
    public static boolean isSmallScreen() {
        return UiManager.canvas.getWidth() < 150;
    }
    
    /**
     * Builds a 9 by 6 image from a fixed pattern of 54 pixels in the frame and shadow colors read
     * at call time, so it should follow applyTheme; processAlpha is false, so every pixel is drawn
     * opaque.
     */
    public static Image createIcon() {
        final int frameColor = UiManager.frameColor;
        final int shadowColor = UiManager.shadowColor;
        return Image.createRGBImage(new int[] { shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, frameColor, frameColor, frameColor, frameColor, frameColor, frameColor, frameColor, shadowColor, shadowColor, shadowColor, frameColor, frameColor, frameColor, frameColor, frameColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, frameColor, frameColor, frameColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, frameColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor, shadowColor }, 9, 6, false);
    }
    
    public static boolean isCompact() {
        return UiManager.canvas.getWidth() < 150;
    }
    
    public static Widget getCurrentItem() {
        // Returns null when there is no current screen or it has no content pane.
        if (UiManager.screen != null && UiManager.screen.contentPane != null) {
            return UiManager.screen.contentPane.selectedItem;
        }
        return null;
    }
    
    /**
     * The canvas already exists from the static initializer, so the default handler is built with
     * it. On the platform the test detects, the handler is created by class name through
     * reflection; if that fails the trace is printed and the handler field is left as it was.
     */
    public static void init(final MIDlet midlet) {
        UiManager.midlet = midlet;
        boolean isBlackBerry;
        try {
            // A missing platform property makes indexOf run on null, which throws, is caught and
            // counts as not matching.
            isBlackBerry = System.getProperty("microedition.platform").indexOf("RIM") != -1;
        }
        catch (Exception ex) {
            isBlackBerry = false;
        }
        if (!isBlackBerry) {
            UiManager.handler = new KeyHandler(UiManager.canvas, UiManager.midlet);
        }
        else {
            try {
                UiManager.handler = (KeyHandler)Class.forName("biz.jalnetra.sangria.util.BlackBerryDeviceUtil").newInstance();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        WrappedText.initFont();
    }
    
    /**
     * After the outgoing screen is handled, the new one is stored, put on the display, flagged for
     * refresh, laid out and repainted; the handler is pointed at it last, so keys arriving during
     * the switch still reach the outgoing screen.
     */
    public static synchronized void switchScreen(final Screen screen, final Display display) {
        if (UiManager.screen != null) {
            Image snapshotImage = null;
            // snapshot transition is switched off
            if (false) {
                snapshotImage = UiManager.screen.createSnapshot();
            }
            // The outgoing screen receives onHide and has its refresh flag cleared. The incoming
            // screen receives onShow below, before it becomes current.
            UiManager.screen.onHide();
            UiManager.screen.needsRefresh = false;
            if (false) {
                screen.flash(snapshotImage);
            }
        }
        screen.onShow();
        UiManager.screen = screen;
        display.setCurrent(UiManager.canvas);
        UiManager.screen.needsRefresh = true;
        UiManager.screen.requestLayout();
        refresh();
        UiManager.handler.setScreen(screen);
    }
    
    /**
     * Splits text into words, keeping each space at the end of the word before it and giving each
     * newline its own entry. For example ab cd, a newline and ef become ab with its space, cd, the
     * newline entry and ef; a second space in a row becomes an entry of its own.
     */
    public static Vector wrapText(final String text) {
        final Vector vector = new Vector();
        final char[] charArray = text.toCharArray();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < charArray.length; ++i) {
            if (charArray[i] != ' ') {
                if (charArray[i] == '\n') {
                    if (sb.length() != 0) {
                        vector.addElement(sb.toString());
                        sb.delete(0, sb.length());
                    }
                    vector.addElement("\n");
                }
                else {
                    sb.append(charArray[i]);
                }
            }
            else {
                sb.append(charArray[i]);
                vector.addElement(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        if (sb.length() != 0) {
            vector.addElement(sb.toString());
        }
        return vector;
    }
    
    /**
     * Every element of rows must be a Command. Each one becomes an OptionDialog row.
     */
    public static Screen buildScreen(final Vector rows, final Command command, final Command[] commands, final String title) {
        final Screen screen = new Screen();
        // A row that is not a Command fails with ClassCastException while the screen is built.
        for (int i = 0; i < rows.size(); ++i) {
            screen.addWidget(new OptionDialog((Command)rows.elementAt(i)));
        }
        screen.setTitle(title);
        final boolean scrollable = screen.contentPane.scrollEnabled;
        screen.commandBar.addCommand(command);
        screen.commandBar.setCommands(commands);
        final ItemLayout painter = new ItemLayout();
        painter.mode = 5;
        screen.painter = painter;
        return screen;
    }
    
    /**
     * Draws a track of eight one-pixel columns starting at x, each from top down to the y given by
     * length, then a 4-pixel-wide outlined thumb at x+1. Thumb height is length squared over total
     * and its top is length times offset over total, so total must not be 0.
     */
    public static void drawScrollBar(final Graphics graphics, final int x, final int top, final int length, final int total, final int offset) {
        int lineX = x;
        graphics.setColor(-16777216);
        graphics.drawLine(lineX, top, lineX, length);
        graphics.setColor(3289650);
        graphics.drawLine(++lineX, top, lineX, length);
        graphics.setColor(7763574);
        graphics.drawLine(++lineX, top, lineX, length);
        graphics.setColor(11974326);
        graphics.drawLine(++lineX, top, lineX, length);
        graphics.setColor(14540253);
        graphics.drawLine(++lineX, top, lineX, length);
        graphics.setColor(15066597);
        graphics.drawLine(++lineX, top, lineX, length);
        graphics.setColor(0);
        graphics.drawLine(++lineX, top, lineX, length);
        graphics.drawLine(++lineX, top, lineX, length);
        graphics.setColor(26566);
        // For length 100 and total 400 the thumb is 25 high; an offset of 200 puts its top at 50
        // and -2 puts it at 75.
        final int height = length * length / total;
        int thumbY;
        // an offset of -2 puts the thumb at the end
        if (offset != -2) {
            thumbY = length * offset / total;
        }
        else {
            thumbY = length - height;
        }
        lineX = x + 1;
        graphics.setColor(UiManager.frameColor);
        graphics.fillRect(lineX, thumbY, 4, height);
        final int thumbX = lineX;
        final int thumbRight = thumbX + 4;
        graphics.setColor(5000268);
        graphics.drawLine(thumbX, thumbY, thumbRight, thumbY);
        graphics.setColor(-16777216);
        graphics.drawLine(thumbX, thumbY, thumbRight, thumbY);
        graphics.setColor(UiManager.borderColor);
        graphics.drawRect(thumbX, thumbY, 4, height);
        graphics.setColor(UiManager.barColor);
        graphics.drawRect(thumbX + 1, thumbY + 1, 3, height - 2);
        graphics.setColor(5000268);
        final int thumbBottom = thumbY + height;
        graphics.drawLine(thumbX, thumbBottom, thumbRight, thumbBottom);
    }
    
    /**
     * Fills height rows from y downward, each a line from x to x+width, blending red, green and
     * blue separately from fromColor toward toColor with alpha forced to full; a height of 0 draws
     * nothing.
     */
    public static void drawGradient(final Graphics graphics, final int x, final int y, final int width, final int height, final int fromColor, final int toColor) {
        final int startGreen = (fromColor & 0xFF00) >> 8;
        final int greenRange = ((toColor & 0xFF00) >> 8) - startGreen;
        final int startBlue = fromColor & 0xFF;
        final int blueRange = (toColor & 0xFF) - startBlue;
        final int startRed = (fromColor & 0xFF0000) >> 16;
        final int redRange = ((toColor & 0xFF0000) >> 16) - startRed;
        final int right = x + width;
        for (int i = 0; i < height; ++i) {
            // progress is the row's percentage rounded down and scaled by 100, so with height 4
            // row 1 gives 2500 and adds a quarter of each channel range, and the last row stops at
            // 75 percent, short of toColor.
            final int progress = i * 100 / height * 100;
            graphics.setColor(-16777216 + (startRed + progress * redRange / 10000 << 16) + (startGreen + progress * greenRange / 10000 << 8) + (startBlue + progress * blueRange / 10000));
            final int lineY = y + i;
            graphics.drawLine(x, lineY, right, lineY);
        }
    }
    
    static {
        // Runs at class load, so the canvas exists before init and before any screen is set.
        UiManager.state = -1;
        UiManager.canvas = new MainCanvas();
        UiManager.screen = null;
    }
}
