/*
 * Static tables and small stores that the device pages read: start menu rows, route style names,
 * and the airport list turned into a DataBuffer. Other lookups are handed on: fixes to the GPS
 * tracker in AppContext, favorites and recents to FavoritesStorage, and airports to AirportSearch.
 * The picked-place history, the counter byte and the saved view slots live only in static fields,
 * so they last only as long as the class stays loaded.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Device-side tables and stores: the start menu rows, route styles, the airport table (resource
 * /airports.txt: code|name|city|state|latitude|longitude a line), the current fix and the
 * favorites used for completion.
 */
public final class DeviceHelper {
    public static boolean selecting;
    /**
     * menuLabels and menuIds pair up by index, so label i is shown with id i and the two arrays
     * must keep the same length and order.
     */
    public static final String[] menuLabels = {"Search", "My Location", "Favorites", "Recent Places", "Address",
            "Intersection", "City", "Business", "Airport"};
    public static final int[] menuIds = {7, 1, 2, 3, 4, 5, 6, 7, 8};
    private static final String[] styleNames = {"Fastest", "Shortest", "Traffic Optimized", "Pedestrian"};
    private static final int[] styleKeys = {1, 2, 3, 4};
    private static byte counter;
    private static int[] touchZone;
    private static Vector remembered = new Vector();
    private static Object[] view = new Object[4];

    public static String[] styleNames(int navKey) {
        return styleNames;
    }

    public static int[] styleKeys(int navKey) {
        return styleKeys;
    }

    /**
     * Finds the style in styleKeys and returns the name at the same index, so style 3 gives
     * "Traffic Optimized". A key not in the table, such as 0, gives "Ask". navKey is not read.
     */
    public static String routeText(int navKey, int style) {
        for (int i = 0; i < styleKeys.length; i++) {
            if (styleKeys[i] == style) {
                return styleNames[i];
            }
        }
        return "Ask";
    }

    /** The operator number that takes a spoken entry by phone. */
    public static String titleFor(int type) {
        // With no midlet, or no Operator-Phone property, the number falls back to "411".
        String number = AppContext.midlet == null ? null : AppContext.midlet.getAppProperty("Operator-Phone");
        return number == null ? "411" : number;
    }

    public static LocationFix currentFix() {
        TrackerBase tracker = AppContext.gps;
        if (tracker == null) {
            return null;
        }
        // Takes the first element of what the tracker returns for one fix; an empty result yields
        // null, as a missing tracker does.
        Vector fixes = tracker.recentFixes(1);
        return fixes.size() > 0 ? (LocationFix) fixes.firstElement() : null;
    }

    public static Vector favorites() {
        return FavoritesStorage.favorites();
    }

    public static Vector recentFavorites() {
        return FavoritesStorage.recentPlaces();
    }

    /** Places already picked, nearest searches prefer them. */
    public static Vector placeHistory() {
        return remembered;
    }

    public static void remember(PlaceRecord place) {
        // Inserting at 0 keeps the newest pick first, and a place picked twice appears twice.
        remembered.insertElementAt(place, 0);
    }

    /** The airports, the searchable places the program holds. */
    public static Vector nearbyPlaces() {
        AirportSearch.loadAirports();
        return AirportSearch.airports;
    }

    /** Record i is airport i; string i + 1 its code. */
    public static DataBuffer records() {
        // String 0 is the "airports" tag, so airport i's code lands at string i + 1 while its
        // place is record i.
        DataBuffer records = new DataBuffer();
        records.putString("airports");
        try {
            InputStream in = DeviceHelper.class.getResourceAsStream("/airports.txt");
            StringBuffer text = new StringBuffer();
            // If the resource is missing, the read throws and the catch below returns the buffer
            // with only the tag string.
            for (int c; (c = in.read()) != -1;) {
                text.append((char) c);
            }
            in.close();
            // The appended newline makes the last line count even when the file doesn't end in
            // one, so "A\nB" is split into A and B.
            String all = text.toString() + '\n';
            for (int end; (end = all.indexOf('\n')) >= 0; all = all.substring(end + 1)) {
                String[] parts = AppContext.fields(all.substring(0, end).trim());
                // Lines with fewer than six fields, blank lines included, are skipped.
                if (parts.length < 6) {
                    continue;
                }
                PlaceRecord place = new PlaceRecord();
                place.type = 4;
                place.subtitle = parts[1];
                place.city = parts[2];
                place.region = parts[3];
                // A coordinate that isn't a whole number throws, which ends the parse with only
                // the airports read so far.
                place.latitude = Integer.parseInt(parts[4]);
                place.longitude = Integer.parseInt(parts[5]);
                records.putString(parts[0]);
                records.putRecord(place.toRecord());
            }
        } catch (Exception e) {
        }
        return records;
    }

    public static byte[] loadCounter() {
        return new byte[] {counter};
    }

    public static void saveCounter(byte value) {
        counter = value;
    }

    public static void prepareChoice() {
        BasePage.dismiss();
    }

    public static int[] getTouchZone() {
        return touchZone;
    }

    public static void saveOrigin(PlaceRecord place) {
        view[0] = place;
    }

    public static void saveDestination(PlaceRecord place) {
        view[1] = place;
    }

    public static void storeView(Object saved) {
        view[2] = saved;
    }

    public static void storeCenter(Object saved) {
        view[3] = saved;
    }
}
