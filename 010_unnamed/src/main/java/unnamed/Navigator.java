package unnamed;

/**
 * Reruns a page's list filter.
 */
public final class Navigator {
    public static void navigate(NavigationListener page, int screenId) {
        try {
            page.refreshFilter(screenId);
        } catch (Exception e) {
        }
    }
}
