package unnamed;

/**
 * Focus moves of a panel in one column.
 */
public final class SearchNavigator extends FocusHandler {
    public SearchNavigator() {
        super(1);
    }
}
