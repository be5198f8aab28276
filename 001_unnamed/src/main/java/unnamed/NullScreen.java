/*
 * Screen factory whose buildScreen returns null for every id and context.
 */
package unnamed;

/**
 * Do not show anything.
 */
public final class NullScreen extends BaseScreenFactory {

    NullScreen() {
    }

    public final View buildScreen(int id, AttributeMap context) {
        return null;
    }

}
