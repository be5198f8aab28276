package unnamed;

/**
 * Do not show anything.
 */
public final class NullScreen extends BaseScreenFactory {

    /**
     * Package-private, so only code in this package can create one.
     */
    NullScreen() {
    }

    public final Displayable2 buildScreen(int id, AttributeMap context) {
        return null;
    }

}
