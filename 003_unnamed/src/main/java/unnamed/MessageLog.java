package unnamed;

/**
 * A screen of its own content with commands; the static calls show server and program messages:
 * append as an error screen, showMessage by text id, showWithListener as a question whose answer
 * goes to a handler.
 */
public class MessageLog extends FormScreen {
    private EventHandler listener;
    private int yesCode;
    private int noCode;

    public MessageLog() {
        addDivider(ItemFactory.getCancelId(), 4, 1);
    }

    private MessageLog(String message, EventHandler listener, int yesCode, int noCode) {
        this();
        this.listener = listener;
        this.yesCode = yesCode;
        this.noCode = noCode;
        addHeading(message);
        addCommand(AppUtil.getPropertyById(17), yesCode);
        addCommand(AppUtil.getPropertyById(13), noCode);
    }

    public static void append(String message) {
        Display.show(new ErrorScreen(message));
    }

    public static void showMessage(int textId) {
        append(AppUtil.getPropertyById(textId));
    }

    /** Asks the question; yes or no closes it and goes to the listener, cancel only closes. */
    public static void showWithListener(String message, EventHandler listener, int yesCode, int noCode, int cancelCode) {
        Display.show(new MessageLog(message, listener, yesCode, noCode));
    }

    public boolean handleCommand(int id, Object args) {
        if (listener == null || (id != yesCode && id != noCode)) {
            return false;
        }
        Display.close(this);
        listener.handleEvent(id, this);
        return true;
    }
}
