package unnamed;

/**
 * Time zones the user can choose. The index into names is stored as the client's zone; indexes 0
 * to 3 are 5 to 8 hours behind GMT, as Controller.formatDateInZone shifts them.
 */
public final class TimeZones {
    public static final String[] names = { "EST", "CST", "MST", "PST" };
}
