/*
 * A full-screen start-up screen that shows a message list and starts a Loader thread on itself
 * when constructed. It offers hooks that move a highlighted stage forward and record busy and
 * network state in UiManager. beginBusy and endBusy keep a counter that switches the shared status
 * bar flag on and off.
 */
package unnamed;

public final class LoadingScreen extends Screen
{
    private OptionList messageView;
    private int progress;
    private int busyCount;
    private boolean running;
    
    public final void onKey(final int n) {
    }
    
    public final void stop() {
        running = false;
    }
    
    public final void resetBusy() {
        // Zeroes the counter without changing the status bar flag.
        busyCount = 0;
    }
    
    public final void layoutPopup() {
        // Moves the highlight back to the first entry.
        messageView.selectedIndex = (progress = 0);
    }
    
    public final void advanceProgress() {
        messageView.selectedIndex = ++progress;
    }
    
    public final void markOnline() {
        UiManager.getInstance().networkAvailable = true;
    }

    public final void markOffline() {
        UiManager.getInstance().networkAvailable = false;
    }

    public final void beginBusy() {
        ++busyCount;
        // The status bar stays on while any begin call lacks a matching end. An extra endBusy can
        // drive the count below zero.
        if (busyCount > 0) {
            UiManager.getInstance().statusBarEnabled = true;
        }
    }
    
    public final void endBusy() {
        --busyCount;
        if (busyCount <= 0) {
            UiManager.getInstance().statusBarEnabled = false;
        }
    }
    
    public LoadingScreen(final MainMidlet mainMidlet) {
        messageView = null;
        progress = 0;
        busyCount = 0;
        running = true;
        (messageView = new OptionList(this)).setBounds(0, 0, UiManager.getCanvasWidth(), UiManager.getCanvasHeight());
        messageView.setItems(new String[] { "Retrieving..." });
        this.addWidget(messageView);
        final RowLayout painter = new RowLayout();
        painter.addSpacer();
        painter.addToCurrentRow(messageView, 3);
        this.painter = painter;
        this.bottomBarEnabled = false;
        this.topBarEnabled = false;
        contentPane.scrollEnabled = false;
        // The loader starts last, after the view and layout are set up, because it is handed this
        // screen.
        new Thread(new Loader(this)).start();
    }
    
    public final void showStages() {
        messageView.setItems(new String[] { "Initializing", "Connecting", "Receiving", "Finishing" });
    }
    
    public final void onShow() {
        UiManager.resetState();
    }
    
    public final void reset() {
        this.layoutPopup();
    }
    
    public static int getBusyCount(final LoadingScreen loadingScreen) {
        return loadingScreen.busyCount;
    }
    
    public static boolean isRunning(final LoadingScreen loadingScreen) {
        return loadingScreen.running;
    }
    
    public final void onHide() {
        UiManager.setState(UiManager.getHandler().getNoKeyCode());
    }
}
