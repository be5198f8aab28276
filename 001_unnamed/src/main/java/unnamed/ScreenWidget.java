package unnamed;

/**
 * Marker interface extending Screen.
 */
public interface ScreenWidget extends Screen {

}
