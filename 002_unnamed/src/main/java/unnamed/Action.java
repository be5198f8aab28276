package unnamed;

/**
 * What a dialog soft key does. execute returns true when the dialog should go back to its parent.
 */
public interface Action {
    Action DEFAULT_LEFT = new FalseAction();
    Action DEFAULT_RIGHT = new TrueAction();
    Action OK = new TrueAction();
    Action CANCEL = new TrueAction();
    Action ACKNOWLEDGE = new TrueAction();
    Action NONE = new FalseAction();
    /** Sits on the "Quit" and "Yes ... will exit Remix" keys. */
    Action DISMISS = new QuitAppAction();
    Action PURCHASE = new QuitAppAction();

    boolean execute();
}
