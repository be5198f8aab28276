package unnamed;

/**
 * A point of a planned route.
 */
public class RoutePoint {
    public int latitude;
    public int longitude;
}
