package unnamed;

/**
 * Displays an alert.
 */
public final class Alert extends TypedMessage {

    /**
     * The title of the alert.
     */
    public String title;

    /**
     * The message to display.
     */
    public String message;

    /**
     * Only the full constructor chooses this; the shorter constructors pass 2.
     */
    public int alertType;

    /**
     * Left Action.
     */
    public Action leftAction;

    /**
     * Timeout for Alert.
     */
    public int timeout;

    /**
     * Right Action.
     */
    public Action rightAction;

    /**
     * Constructs an alert with the given message, the default timeout and the
     * default right action.
     *
     * @param message the message to display.
     */
    public Alert(String message) {
        // The default timeout is 16, in whatever unit the alert's consumer applies.
        this(message, 16, Action.DEFAULT_RIGHT);
    }

    public Alert(String message, int timeout, Action rightAction) {
        // Uses the title "Alert" and the default left action.
        this("Alert", message, 
                2, 
                Action.DEFAULT_LEFT, timeout, rightAction);
    }

    public Alert(String title, String message,
            int alertType,
            Action leftAction,
            int timeout, Action rightAction) {
        // Every Alert passes the same message type, whatever its alertType.
        super(10014);
        this.title = title;
        this.message = message;
        this.alertType = alertType;
        this.leftAction = leftAction;
        this.timeout = timeout;
        this.rightAction = rightAction;
    }
}
