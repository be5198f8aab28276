package unnamed;

/**
 * Receives the action events of an item or a view; true when the event was handled.
 */
public interface InputListener {

    boolean accept(ActionEvent event);
}
