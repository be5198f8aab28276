package unnamed;

/**
 * Hears of the state changes of a view.
 */
public interface Event {
    void handleStateChange(ViewBase view, int argument);
}
