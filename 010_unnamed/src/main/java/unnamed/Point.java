package unnamed;

/**
 * A position in 1/100000 degree.
 */
public class Point {
    public int latitude;
    public int longitude;
}
