package unnamed;

/**
 * A listener of the screens; Window and AppContext are the two.
 */
public interface BaseListener {
}
