package unnamed;

public final class Geocode {
    /** The destination text of the last route, offered to later searches. */
    public static String hint;
}
