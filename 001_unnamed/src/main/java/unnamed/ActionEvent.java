/*
 * Carries an event's action code, value and sender; the constructor leaves payload null.
 */
package unnamed;

public final class ActionEvent {
    public int action;
    public int value;
    public Object payload;
    public Object sender;

    protected ActionEvent(int value, int action, Object sender) {
        this.value = value;
        this.action = action;
        this.sender = sender;
    }
}
