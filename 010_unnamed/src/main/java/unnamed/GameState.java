package unnamed;

/**
 * The state of a request flow: mode names the request under way (13 address, 15 city, 22 route).
 */
public class GameState {
    public int mode;
}
