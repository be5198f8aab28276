/*
 * Pages form a chain through parent. goTo asks createScreen for a screen by id and pushes it on
 * the DisplayStack. Commands come in through onCommand and are handled in onScreenCommand. Results
 * go up with the parent's onDialogResult. The static helpers act only on the top screen when it is
 * a PageScreen, and otherwise do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * A page of the program: builds its screens by numeric id, pushes them on the DisplayStack and
 * hears their commands; results go back to the page that opened it (parent, also reached as
 * navigationListener and router).
 */
public class BasePage {
    /**
     * All three links are set to the same parent in the constructor; they are null for a root
     * page.
     */
    public BasePage parent;
    public BasePage navigationListener;
    public BasePage router;
    private static String lastError = "Location not available.";

    public BasePage(BasePage parent) {
        this.parent = parent;
        this.navigationListener = parent;
        this.router = parent;
    }

    /**
     * Subclasses override this or buildScreen. With neither, the result is null and goTo shows
     * nothing.
     */
    public Displayable createScreen(int screenId) {
        return buildScreen(screenId);
    }

    public Displayable buildScreen(int screenId) {
        return null;
    }

    public void goTo(int screenId) {
        Displayable screen = createScreen(screenId);
        // A null screen leaves the stack unchanged.
        if (screen != null) {
            DisplayStack.show(screen);
        }
    }

    public void openScreen(int screenId) {
        goTo(screenId);
    }

    public void openNext(int screenId) {
        goTo(screenId);
    }

    public void showState(int screenId) {
        goTo(screenId);
    }

    public void showStateLater(int screenId) {
        // Despite the name, this runs at once as switchTo mode 1: it pops the shown screen and
        // rebuilds screenId.
        switchTo(1, screenId);
    }

    /** How 1 rebuilds the shown screen as screenId; how 2 first closes the shown screen. */
    public void switchTo(int how, int screenId) {
        // Both modes pop the shown screen. Mode 2 also pops the next screen when it is a
        // PageScreen with the same id, so with screen 2 shown over another screen 2, both go and
        // one fresh screen 2 is pushed.
        DisplayStack.pop();
        if (how == 2 && DisplayStack.top() instanceof PageScreen && ((PageScreen) DisplayStack.top()).commandId == screenId) {
            DisplayStack.pop();
        }
        goTo(screenId);
    }

    public void reshow(int how, int screenId) {
        switchTo(how, screenId);
    }

    public void back() {
        DisplayStack.pop();
    }

    public void popScreen(boolean redraw) {
        DisplayStack.pop();
    }

    /** Closes this page with its screens. */
    public void popScreen() {
        DisplayStack.remove(this);
    }

    public void closePage() {
        popScreen();
    }

    public void openWith(PageScreen screen, int command) {
        onScreenCommand(screen, command);
    }

    /** BACK on a plain lcdui screen (the call form) closes it. */
    public void handleCommand(Displayable screen) {
        // Only a screen that is on top is closed, so a stale command from a covered screen does
        // nothing.
        if (DisplayStack.top() == screen) {
            back();
        }
    }

    /** Every screen command arrives here; back (2) closes the shown screen first. */
    public void onCommand(PageScreen screen, int command) {
        // Back pops before the handler runs, so onScreenCommand sees the stack without that
        // screen. It still receives command 2.
        if (command == 2 && DisplayStack.top() == screen) {
            back();
        }
        onScreenCommand(screen, command);
    }

    public void sendCommand(PageScreen screen, int command) {
        onCommand(screen, command);
    }

    public void onScreenCommand(PageScreen screen, int command) {
    }

    public void onDialogResult(BasePage page, int result) {
    }

    public void go(BasePage page, int result) {
        onDialogResult(page, result);
    }

    public void dispatch(AlertEvent source, int code) {
        onAlertResult(source, code);
    }

    public void onAlertResult(AlertEvent source, int code) {
        // The source's static type is AlertEvent here, so this always calls the general overload.
        // A SessionStore source then also gets the SessionStore overload, so it is handled twice.
        onSessionEvent(source, code);
        if (source instanceof SessionStore) {
            onSessionEvent((SessionStore) source, code);
        }
    }

    public void onSessionEvent(AlertEvent source, int code) {
    }

    public void onSessionEvent(SessionStore source, int code) {
    }

    public void onShow() throws Exception {
    }

    public void onTick(long remaining) throws Exception {
    }

    public void onSystemEvent(int code) throws Exception {
    }

    public void refreshFilter(int screenId) throws Exception {
    }

    public void resetState() {
    }

    public void finishFavoriteEdit() {
        back();
    }

    public void cancelCategoryEdit() {
        back();
    }

    public static Displayable current() {
        return DisplayStack.current();
    }

    public static void refresh() {
        DisplayStack.update();
    }

    private static PageScreen shown() {
        Displayable screen = DisplayStack.current();
        // Returns null when the top screen is not a PageScreen. Every static helper below then
        // does nothing.
        return screen instanceof PageScreen ? (PageScreen) screen : null;
    }

    public static void showMessage(String text, int seconds) {
        PageScreen screen = shown();
        if (screen != null) {
            screen.showMessage(text, seconds);
        }
    }

    public static void showNotice(String text) {
        showMessage(text, 2);
    }

    public static void showNotice(String text, int seconds) {
        showMessage(text, seconds);
    }

    public static void showAlert(String text, int seconds) {
        showMessage(text, seconds);
    }

    public static void showError(String text) {
        showMessage(text, 2);
    }

    public static String pendingError() {
        return lastError;
    }

    /** A wait notice over the shown screen until dismiss. */
    public static void showMessage(int kind, String text, String title) {
        PageScreen screen = shown();
        if (screen != null) {
            // Only text reaches the wait notice, which stays up until dismiss calls finish on the
            // top screen.
            screen.showWait(text);
        }
    }

    public static void showProgress(int kind, String text, String title) {
        showMessage(kind, text, title);
    }

    public static void showStatusMessage(int kind, String text, String title) {
        showMessage(kind, text, title);
    }

    public static void beginWait() {
        showMessage(0, "Please wait...", null);
    }

    public static void endWait() {
        dismiss();
    }

    public static void dismiss() {
        PageScreen screen = shown();
        if (screen != null) {
            screen.finish();
        }
    }

    public static void finish() {
        dismiss();
    }

    public static void closeAll() {
        dismiss();
    }

    public static void popAll() {
        dismiss();
    }

    public static void clearHistory() {
    }

    /** Options named from PresetTable; the chosen id goes to the shown screen as a command. */
    public static void showOptions(String text, int[] labelIds, int[] commandIds, boolean wait) {
        String[] labels = new String[labelIds.length];
        for (int i = 0; i < labels.length; i++) {
            // Every id must be a valid index into PresetTable.labels. Labels and commandIds pair
            // up by position.
            labels[i] = PresetTable.labels[labelIds[i]];
        }
        showChoice(text, labels, commandIds);
    }

    public static void confirm(String text, int[] labelIds, int[] commandIds, boolean wait) {
        showOptions(text, labelIds, commandIds, wait);
    }

    public static void showChoice(String text, String[] labels, int[] commandIds) {
        PageScreen screen = shown();
        if (screen != null) {
            // With no PageScreen on top, the choice is dropped.
            screen.showChoice(text, labels, commandIds);
        }
    }
}
