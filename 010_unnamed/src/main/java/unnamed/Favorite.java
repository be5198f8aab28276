package unnamed;

/**
 * A saved place as the favorites pages handle it.
 */
public class Favorite extends SavedPlace {
}
