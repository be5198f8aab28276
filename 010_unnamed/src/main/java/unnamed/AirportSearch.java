/*
 * Resolves airport searches for the route screen: it matches typed codes or names against a cached
 * airport list, ranks prefix matches and nearby places by distance from the current fix, and
 * builds completion text from favorite and recent places. The static airports and airportNames
 * vectors run in parallel, so the name at index i belongs to the place at index i. They are filled
 * together under cacheLock by loadAirports, which every local lookup calls first, and dropped by
 * clearAirports. handleStatus turns the controller's status codes into a place, a result list or a
 * message stored under RouteScreen keys, and then dispatches an event number to the listener.
 */
package unnamed;

import java.util.Vector;

public final class AirportSearch extends InputHandler {
    /**
     * Built in the constructor around this handler. handleStatus reads its mode, results, message,
     * origin and destination.
     */
    public MapController controller;
    /**
     * Stored by setPendingCode just before it dispatches event -6.
     */
    public int pendingCode;

    /**
     * Set when a result list is shown in mode 13 or by confirmSelection. If it is still set when a
     * single mode-13 result arrives, that place is passed to DeviceHelper.remember. Every mode-13
     * status clears it.
     */
    public boolean pendingSelection = false;

    /**
     * Null until loadAirports runs, and null again after clearAirports.
     */
    public static Vector airports;

    public static Vector airportNames;

    /**
     * Held while both cache vectors are built or cleared, so the null check and the fill happen as
     * one step.
     */
    public static Object cacheLock = new Object();

    /**
     * Uses the same scaled units as the distance in suggestNearby, and applies only when the
     * prefix is empty.
     */
    public long maxDistance = 264000;

    public AirportSearch(BasePage page) {
        super(page);
        controller = new MapController(this, ConfigProvider.instance());
    }

    /**
     * Does nothing while MapController.busy is set. Code 64 reads controller.results and code 65
     * reads controller.message. Which branch runs depends on controller.mode, and modes other than
     * 13, 22 and 15 are ignored.
     */
    public final void handleStatus(DataBuffer buffer, int code) {
        if (MapController.busy) {
            return;
        }
        switch (controller.mode) {
            case 13:
                if (code == 64) {
                    // Only exactly one result goes out as a single address with event 11. Any
                    // other count, zero included, is stored as a list under resultsKey with event
                    // 10.
                    if (controller.results.size() == 1) {
                        PlaceRecord place =
                                (PlaceRecord) controller.results.elementAt(0);
                        put(RouteScreen.addressKey, place);
                        listener.dispatch(this, 11);
                        if (pendingSelection) {
                            DeviceHelper.remember(place);
                        }
                        pendingSelection = false;
                    }
                    else {
                        put(RouteScreen.resultsKey, controller.results);
                        listener.dispatch(this, 10);
                        pendingSelection = true;
                    }
                }
                else
                    if (code == 65) {
                        put(RouteScreen.messageKey, controller.message);
                        listener.dispatch(this, 6);
                        pendingSelection = false;
                    }
                    else {
                        // reportResult gets a null place here, so it removes the message and
                        // reserved keys rather than storing this text.
                        reportResult("AC : Unhandled status = " + code, null);
                        pendingSelection = false;
                    }
                break;
            // On success with both ends known, the origin and destination are saved. Any other
            // code leaves everything unchanged.
            case 22:
                if (code == 64 && controller.origin != null
                        && controller.destination != null) {
                    DeviceHelper.saveOrigin(controller.origin);
                    DeviceHelper.saveDestination(controller.destination);
                }
                break;
            // Handles 64 and 65 the same way mode 13 does, but it neither reads nor changes
            // pendingSelection and never remembers the place. Other codes are ignored.
            case 15:
                if (code == 64) {
                    if (controller.results.size() == 1) {
                        PlaceRecord place =
                                (PlaceRecord) controller.results.elementAt(0);
                        put(RouteScreen.addressKey, place);
                        listener.dispatch(this, 11);
                    }
                    else {
                        put(RouteScreen.resultsKey, controller.results);
                        listener.dispatch(this, 10);
                    }
                }
                else
                    if (code == 65) {
                        put(RouteScreen.messageKey, controller.message);
                        listener.dispatch(this, 6);
                    }
                break;
        }
    }

    public final void setPendingCode(int code) {
        pendingCode = code;
        listener.dispatch(this, -6);
    }

    public final void resetSearch() {
        controller.reset();
    }

    /**
     * A null place, or one at latitude 0 and longitude 0, clears both keys. Any other place stores
     * the message and the place. For example, latitude 0 with longitude 5 is stored, because both
     * coordinates must be zero to clear.
     */
    private void reportResult(String message, PlaceRecord place) {
        if (place == null || place.latitude == 0 && place.longitude == 0) {
            remove(RouteScreen.reservedKey);
            remove(RouteScreen.messageKey);
            return;
        }
        else {
            put(RouteScreen.messageKey, message);
            put(RouteScreen.reservedKey, place);
            return;
        }
    }

    /**
     * The typed code is passed as both text arguments. With no fix, the location is (0, 0).
     */
    public final void searchNearest() {
        String s = (String) get(RouteScreen.airportCodeKey);
        int location[] = currentLocation();
        controller.search(s, s, location[0], location[1]);
    }

    /**
     * findAirports never returns null and yields at most one place. A hit is sent with event 11,
     * and an empty vector leads to the error message with event 6.
     */
    public final void searchByCode() {
        Vector airports = null;
        String s = (String) get(RouteScreen.airportCodeKey);
        airports = findAirports(s);
        if (airports != null && airports.size() == 1) {
            put(RouteScreen.addressKey, airports.elementAt(0));
            listener.dispatch(this, 11);
        }
        else
            if (airports != null && airports.size() > 1) {
                put(RouteScreen.resultsKey, airports);
                listener.dispatch(this, 10);
            }
            else {
                String message = "Sorry, please input correct airport code or name.";
                put(RouteScreen.messageKey, message);
                listener.dispatch(this, 6);
            }
    }

    /**
     * Builds the cache once. Later calls reuse it until clearAirports resets it to null.
     */
    public static void loadAirports() {
        synchronized (cacheLock) {
            if (airports == null) {
                DataBuffer records = DeviceHelper.records();
                airports = new Vector(records.size());
                airportNames = new Vector(records.size());
                // Each pass adds one entry to each vector, which keeps the two vectors the same
                // length and aligned by index.
                for (int i = 0; i < records.size(); i++) {
                    PlaceRecord place = PlaceRecord.fromRecord(records.recordAt(i));
                    airports.addElement(place);
                    String s = records.stringAt(i + 1);
                    airportNames.addElement(s);
                }
            }
        }
    }

    /**
     * Empties and nulls both vectors, so the next lookup reloads them from DeviceHelper.records().
     */
    public static void clearAirports() {
        synchronized (cacheLock) {
            if (airports != null) {
                airports.removeAllElements();
                airports = null;
            }
            if (airportNames != null) {
                airportNames.removeAllElements();
                airportNames = null;
            }
        }
    }

    /**
     * The local vector shadows the static cache, so this.airports here means the shared list. The
     * first exact name match wins. Failing that, the first place whose subtitle starts with s
     * wins, so the result holds zero or one place.
     */
    private Vector findAirports(String s) {
        loadAirports();
        Vector airports = new Vector();
        for (int i = 0; i < airportNames.size(); i++) {
            String name = (String) airportNames.elementAt(i);
            if (name.equals(s)) {
                airports.addElement(this.airports.elementAt(i));
                break;
            }
        }

        if (airports.size() == 0) {
            for (int i = 0; i < this.airports.size(); i++) {
                PlaceRecord place = (PlaceRecord) this.airports.elementAt(i);
                if (place.subtitle != null && place.subtitle.startsWith(s)) {
                    airports.addElement(place);
                    break;
                }
            }
        }
        return airports;
    }

    /**
     * The location comes from the most recent tracker fix, falling back to the device's current
     * fix. An airport matches when its name or subtitle starts with prefix, so an empty prefix
     * makes every airport a candidate. Without any fix, matches keep load order and no distance
     * limit applies.
     */
    public final Vector suggestNearby(String prefix, int limit) {
        loadAirports();
        LocationFix currentLocation = null;
        Vector locations = LocationTracker.instance().recentFixes(1);
        if (locations != null && locations.size() > 0)
            currentLocation = (LocationFix) locations.firstElement();

        if (currentLocation == null)
            currentLocation = DeviceHelper.currentFix();

        Vector airports = new Vector();

        for (int j = 0; j < this.airports.size(); j++) {
            PlaceRecord place = (PlaceRecord) this.airports.elementAt(j);
            String name = (String) airportNames.elementAt(j);
            if (name.startsWith(prefix) || place.subtitle.startsWith(prefix)) {
                if (currentLocation == null)
                    airports.addElement(new Integer(j));
                else {
                    // Squares are taken in long arithmetic because a coordinate difference of
                    // 100000 squares to 10000000000, which is past the int range.
                    long distanceXs =
                            ((long) currentLocation.latitude
                                    - (long) place.latitude)
                                    * ((long) currentLocation.latitude
                                            - (long) place.latitude);
                    long distanceYs =
                            ((long) currentLocation.longitude
                                    - (long) place.longitude)
                                    * ((long) currentLocation.longitude
                                            - (long) place.longitude);
                    // scaled distance, compared against maxDistance when no prefix is typed
                    long distance =
                            Geometry.distance(currentLocation.latitude,
                                    currentLocation.longitude, place.latitude,
                                    place.longitude)
                                    * 29919L >> 13;
                    boolean inserted = false;
                    // Multiplication binds tighter than the shift, so the Geometry value is scaled
                    // by 29919 / 8192, about 3.652. For example, 1000 gives 29919000 >> 13 = 3652.
                    // With typed text, maxDistance is skipped and every match is kept.
                    if (prefix.length() != 0 || distance <= maxDistance) {
                        // Insertion sort by squared coordinate distance. The new index goes before
                        // the first listed entry that is strictly farther, so ties keep load
                        // order.
                        for (int n = 0; n < airports.size(); n++) {
                            Integer listedIndex = (Integer) airports.elementAt(n);
                            PlaceRecord listed =
                                    (PlaceRecord) this.airports.elementAt(listedIndex
                                            .intValue());
                            long distanceXn =
                                    ((long) currentLocation.latitude - (long) listed.latitude)
                                            * ((long) currentLocation.latitude - (long) listed.latitude);
                            long distanceYn =
                                    ((long) currentLocation.longitude - (long) listed.longitude)
                                            * ((long) currentLocation.longitude - (long) listed.longitude);
                            if (distanceXs + distanceYs < distanceXn + distanceYn) {
                                airports.insertElementAt(new Integer(j), n);
                                inserted = true;
                                break;
                            }
                        }
                        if (!inserted)
                            airports.addElement(new Integer(j));
                    }
                }
            }
            else
                continue;
        }

        // Each suggestion is the name, a colon and the formatted place, with every '@' in the
        // joined string replaced by ','.
        Vector suggestions = new Vector();
        for (int j = 0; j < airports.size(); j++) {
            Integer entry = (Integer) airports.elementAt(j);
            int index = entry.intValue();
            PlaceRecord place = (PlaceRecord) this.airports.elementAt(index);
            String name = (String) airportNames.elementAt(index);
            name += ":" + ConfigProvider.format(place);
            suggestions.addElement(name.replace('@', ','));
            // This caps the output at limit entries. When limit is 0 or negative, j never equals
            // limit - 1, so every match is returned.
            if (j == limit - 1)
                break;
        }
        return suggestions;
    }

    /**
     * Returns {0, 0} when there is no fix. airportsByPrefix treats a zero coordinate as having no
     * position, while the other callers use the values as they are.
     */
    private static int[] currentLocation() {
        LocationFix fix = null;
        int latitude = 0;
        int longitude = 0;
        if ((fix = DeviceHelper.currentFix()) != null) {
            latitude = fix.latitude;
            longitude = fix.longitude;
        }
        return new int[] { latitude, longitude };
    }

    /**
     * Setting the flag first means that a single mode-13 result for this selection gets
     * remembered.
     */
    public final void confirmSelection() {
        pendingSelection = true;
        PlaceRecord place = (PlaceRecord) get(RouteScreen.addressKey);
        controller.select(place);
    }

    /**
     * Clears pendingSelection whatever option is, and passes option on to controller.select.
     */
    public final void setSelectionPending(boolean option) {
        pendingSelection = false;
        PlaceRecord place = (PlaceRecord) get(RouteScreen.addressKey);
        controller.select(place, option);
    }

    /**
     * Returns the state codes that start with s, in array order. A null or empty s returns an
     * empty vector rather than every code.
     */
    public static Vector matchTags(String s) {
        Vector matches = new Vector();
        if (s == null || s.length() == 0)
            return matches;
        for (int i = 0; i < RouteScreen.stateCodes.length; i++) {
            String code = RouteScreen.stateCodes[i];
            if (code.startsWith(s))
                matches.addElement(code);
        }

        return matches;
    }

    /**
     * Distance here is |dlat| + |dlon| in int arithmetic. Returns null when there are no nearby
     * places. Example with numToFind 2 and distances 5, 9, 3, 7: the seed sorts to 3, 5, 9 with
     * indices 2, 0, 1. Place 3 at distance 7 then overwrites the last slot, giving 3, 5, 7, so
     * places 2 and 0 are returned.
     */
    public final Vector nearestAirports(int numToFind) {
        int location[] = currentLocation();
        int x = location[0];
        int y = location[1];
        Vector nearest = new Vector();
        // The first numToFind + 1 places seed the table; slots past the last place sort to the
        // end and are not returned.
        int indices[] = new int[numToFind + 1];
        Vector places = DeviceHelper.nearbyPlaces();
        if (places == null || places.size() == 0)
            return null;
        int vals[] = new int[numToFind + 1];

        for (int l = 0; l < numToFind + 1; l++) {
            indices[l] = l;
            if (l >= places.size()) {
                vals[l] = Integer.MAX_VALUE;
                continue;
            }
            PlaceRecord place = (PlaceRecord) places.elementAt(l);
            vals[l] =
                    Math.abs(place.latitude - x) + Math.abs(place.longitude - y);
        }

        sortByKey(vals, indices);
        // Each later place overwrites the last slot, which holds the farthest entry after sorting,
        // and is then re-sorted. This keeps the closest numToFind in the first slots.
        for (int i1 = numToFind + 1; i1 < places.size(); i1++) {
            PlaceRecord place =
                    (PlaceRecord) places.elementAt(i1);
            vals[numToFind] =
                    Math.abs(place.latitude - x)
                            + Math.abs(place.longitude - y);
            indices[numToFind] = i1;
            sortByKey(vals, indices);
        }

        PlaceRecord pickedPlace = null;
        Vector placeHistory = DeviceHelper.placeHistory();
        boolean duplicated = false;
        if (placeHistory != null && placeHistory.size() > 0) {
            // stops at the first entry with a street, otherwise keeps the last one examined
            for (int k1 = 0; k1 < placeHistory.size(); k1++) {
                pickedPlace = (PlaceRecord) placeHistory.elementAt(k1);
                if (pickedPlace != null && pickedPlace.street != null
                        && !pickedPlace.street.equals("")) {
                    break;
                }
            }

        }
        // A history entry without a street is marked as a duplicate, so it is never added.
        if (pickedPlace != null
                && (pickedPlace.street == null || pickedPlace.street
                        .equals("")))
            duplicated = true;
        // The places.size() bound covers lists shorter than numToFind.
        for (int j1 = 0; j1 < numToFind && j1 < places.size(); j1++) {
            PlaceRecord candidate =
                    (PlaceRecord) places.elementAt(indices[j1]);
            // Any result with the same street as the history entry also keeps the history entry
            // out.
            if (pickedPlace != null && pickedPlace.street != null
                    && pickedPlace.street.equals(candidate.street))
                duplicated = true;
            nearest.addElement(places.elementAt(indices[j1]));
        }

        // The history entry replaces the farthest result and goes to the front, so the size stays
        // numToFind, or the number of places when there are fewer.
        if (pickedPlace != null && !duplicated) {
            nearest.removeElementAt(nearest.size() - 1);
            nearest.insertElementAt(pickedPlace, 0);
        }
        return nearest;
    }

    /**
     * Ascending bubble sort on keys. Every swap is mirrored in indices, so indices[k] still names
     * the item whose key is keys[k]. Only strictly greater keys swap, so equal keys keep their
     * order.
     */
    private static void sortByKey(int keys[], int indices[]) {
        for (int i = keys.length - 1; i >= 0; i--) {
            for (int j = 0; j < i; j++) {
                if (keys[j] > keys[j + 1]) {
                    int swap = keys[j];
                    keys[j] = keys[j + 1];
                    keys[j + 1] = swap;
                    swap = indices[j];
                    indices[j] = indices[j + 1];
                    indices[j + 1] = swap;
                }
            }

        }

    }

    /**
     * Returns an empty vector for empty s, and null when there are no nearby places. Only the
     * first run of consecutive places whose street starts with s is collected, and a later match
     * after a gap is ignored. Matches come back in list order when a coordinate of the fix is 0.
     * Otherwise they are sorted by |dlat| + |dlon|.
     */
    public final Vector airportsByPrefix(String s) {
        Vector matches = new Vector();
        if (s == null || s.length() == 0)
            return matches;
        Vector v = DeviceHelper.nearbyPlaces();
        if (v == null || v.size() == 0)
            return null;
        boolean found = false;
        PlaceRecord place = null;
        String street = "";
        for (int i = 0; i < v.size(); i++) {
            place = (PlaceRecord) v.elementAt(i);
            street = place.street;
            if (street.startsWith(s)) {
                found = true;
                matches.addElement(place);
            }
            else
                if (found)
                    break;
        }

        Vector sorted = new Vector();
        if (matches.size() > 0) {
            int location[] = currentLocation();
            int userX = location[0];
            int userY = location[1];
            if (userX == 0 || userY == 0)
                return matches;
            int num = matches.size();
            int vals[] = new int[num];
            int indices[] = new int[num];
            PlaceRecord entry = null;
            for (int l = 0; l < num; l++) {
                indices[l] = l;
                entry = (PlaceRecord) matches.elementAt(l);
                vals[l] =
                        Math.abs(entry.latitude - userX)
                                + Math.abs(entry.longitude - userY);
            }

            sortByKey(vals, indices);
            for (int i1 = 0; i1 < num; i1++) {
                sorted.addElement(matches.elementAt(indices[i1]));
            }
        }
        return sorted;
    }

    public final Vector findAtPair(String from, String to) {
        Vector result = new Vector();
        // Subtitles are compared after uppercasing while from and to are not, so both must already
        // be uppercase to match. Favorites are searched before recent ones, and the first match
        // returns city, region and postcode in that order.
        if (from == null || from.length() == 0 || to == null
                || to.length() == 0)
            return result;
        // Both orders are accepted. For from "A" and to "B", a subtitle that uppercases to "A AT
        // B" or "B AT A" matches. Favorites of kind 2 are skipped.
        String forward = from + " AT " + to;
        String backward = to + " AT " + from;
        Vector favorites = DeviceHelper.favorites();
        if (favorites != null) {
            for (int j = 0; j < favorites.size(); j++) {
                Favorite favorite = (Favorite) favorites.elementAt(j);
                PlaceRecord airport = resolveAirport(favorite);
                if (favorite.kind != 2 && airport.subtitle != null
                        && airport.subtitle.toUpperCase().indexOf(" AT ") != -1
                        && (airport.subtitle.toUpperCase().equals(forward) || airport.subtitle
                                .toUpperCase().equals(backward))) {
                    result.addElement(airport.city);
                    result.addElement(airport.region);
                    result.addElement(airport.postcode);
                    return result;
                }
            }

        }
        Vector recent = DeviceHelper.recentFavorites();
        if (recent != null) {
            for (int k = 0; k < recent.size(); k++) {
                Favorite favorite2 = (Favorite) recent.elementAt(k);
                PlaceRecord airport2 = resolveAirport(favorite2);
                if (favorite2.kind != 2 && airport2.subtitle != null
                        && airport2.subtitle.toUpperCase().indexOf(" AT ") != -1
                        && (airport2.subtitle.toUpperCase().equals(forward) || airport2.subtitle
                                .toUpperCase().equals(backward))) {
                    result.addElement(airport2.city);
                    result.addElement(airport2.region);
                    result.addElement(airport2.postcode);
                    return result;
                }
            }

        }
        return result;
    }

    /**
     * Favorites are tried before recent ones. The first subtitle whose relevant part starts with s
     * returns what remains after s. The comparison is case-sensitive because stripPrefix compares
     * the subtitle as stored. A remainder of "" does not count, so the search moves on, and "" is
     * returned when nothing matches.
     */
    public final String suggestCompletion(String s) {
        if (s == null || s.length() < 1)
            return "";
        Vector favorites = DeviceHelper.favorites();
        if (favorites != null) {
            for (int i = 0; i < favorites.size(); i++) {
                Favorite favorite = (Favorite) favorites.elementAt(i);
                PlaceRecord airport = resolveAirport(favorite);
                if (favorite.kind != 2 && airport.subtitle != null) {
                    String rest = stripPrefix(s, airport.subtitle);
                    if (rest != null && rest.length() > 0)
                        return rest;
                }
            }

        }
        Vector recent = DeviceHelper.recentFavorites();
        if (recent != null) {
            for (int j = 0; j < recent.size(); j++) {
                Favorite favorite2 = (Favorite) recent.elementAt(j);
                PlaceRecord airport2 = resolveAirport(favorite2);
                if (favorite2.kind != 2 && airport2.subtitle != null) {
                    String rest2 = stripPrefix(s, airport2.subtitle);
                    if (rest2 != null && rest2.length() > 0)
                        return rest2;
                }
            }

        }
        return "";
    }

    /**
     * The first space-separated word must parse as an int, or the result is a single empty string.
     * "12 MAIN" passes on "12", while " 12" fails because a space at index 0 leaves the whole
     * string to parse. The result always holds at least one element.
     */
    public final Vector completeInput(String s) {
        Vector result = new Vector();
        if (s == null || s.length() < 1) {
            result.addElement("");
            return result;
        }
        int i = s.indexOf(' ');
        String number;
        if (i > 0)
            number = s.substring(0, i);
        else
            number = s;
        try {
            Integer.parseInt(number);
        }
        catch (Exception exception) {
            result.addElement("");
            return result;
        }
        Vector favorites = DeviceHelper.favorites();
        if (favorites != null) {
            for (int j = 0; j < favorites.size(); j++) {
                Favorite favorite = (Favorite) favorites.elementAt(j);
                PlaceRecord airport = resolveAirport(favorite);
                if (favorite.kind != 2 && airport.subtitle != null) {
                    // s is matched against the uppercased subtitle, so it must be uppercase.
                    // Subtitles containing " AT " are excluded. A match returns the rest of the
                    // subtitle, then city, region and postcode.
                    if (airport.subtitle.toUpperCase().startsWith(s)
                            && airport.subtitle.toUpperCase().indexOf(" AT ") == -1) {
                        result.addElement(airport.subtitle.substring(s.length()));
                        result.addElement(airport.city);
                        result.addElement(airport.region);
                        result.addElement(airport.postcode);
                        return result;
                    }
                    continue;
                }
            }

        }
        Vector recent = DeviceHelper.recentFavorites();
        if (recent != null) {
            for (int k = 0; k < recent.size(); k++) {
                Favorite favorite2 = (Favorite) recent.elementAt(k);
                PlaceRecord airport2 = resolveAirport(favorite2);
                if (favorite2.kind != 2 && airport2.subtitle != null) {
                    if (airport2.subtitle.toUpperCase().startsWith(s)
                            && airport2.subtitle.toUpperCase().indexOf(" AT ") == -1) {
                        result.addElement(airport2.subtitle.substring(s.length()));
                        result.addElement(airport2.city);
                        result.addElement(airport2.region);
                        result.addElement(airport2.postcode);
                        return result;
                    }
                    continue;
                }
            }

        }
        if (result.size() == 0)
            result.addElement("");
        return result;
    }

    /**
     * When " AT " appears in any case, the text is split around it and s is tried against the
     * first part, then the second. Otherwise the text up to the first space is dropped, and a text
     * with no space is kept whole, since indexOf gives -1 and substring starts at 0. For example,
     * "Main St at Oak Ave" with "Oak" gives " Ave", and "12 Main St" with "Ma" gives "in St". A
     * miss gives "", never null.
     */
    private static String stripPrefix(String s, String text) {
        String rest = null;
        if (text.toUpperCase().indexOf(" AT ") != -1) {
            int i = text.toUpperCase().indexOf(" AT ");
            String first = text.substring(0, i);
            String second = text.substring(i + " AT ".length());
            if (first.startsWith(s))
                rest = first.substring(s.length());
            else
                if (second.startsWith(s))
                    rest = second.substring(s.length());
                else
                    rest = "";
        }
        else {
            int j = text.toUpperCase().indexOf(' ');
            String tail = text.substring(j + 1);
            if (tail.startsWith(s))
                rest = tail.substring(s.length());
            else
                rest = "";
        }
        return rest;
    }

    private static PlaceRecord resolveAirport(Favorite f) {
        if (f == null)
            return null;
        PlaceRecord airport = null;
        // Link types 0 and 2 take the place of their listing. Any other type uses the stored
        // place. The result is null only for a null favorite.
        if (f.kind == 0 || f.kind == 2)
            airport = f.listing.details.place;
        else
            airport = f.place;
        return airport;
    }

    /**
     * Returns 0 without calling the superclass while MapController.busy is set.
     */
    public final long onStatus(DataBuffer buffer, int i) {
        if (MapController.busy)
            return 0L;
        else
            return super.onStatus(buffer, i);
    }
}
