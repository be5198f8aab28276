package unnamed;

/**
 * A spoken or found position without an address.
 */
public class Place {
    public int latitude;
    public int longitude;

    public int lat() {
        return latitude;
    }

    public int lon() {
        return longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }
}
