/*
 * One callback taking a screen id, declared to throw any Exception.
 */
package unnamed;

public interface NavigationListener {
    void refreshFilter(int screenId) throws Exception;
}
