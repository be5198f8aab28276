/*
 * Screen 1 is the search field. Its Search command fetches matching listings, stores them in
 * results and shows them as screen 2. Picking one sets selectedIndex and reports result 1 to the
 * parent. Screen 3 lists the reviews of the listing stored under resultKey. Callers pass input
 * through params with the static keys before open.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Business search page: a search text field; the navigation server finds the listings near the
 * current position (or the given address), which are picked from a list and handed back with
 * result 1 (results and selectedIndex). show lists a listing's reviews.
 */
public class AddressSearch extends BasePage {
    /**
     * Plain objects used as Hashtable keys, so they match only by identity. Callers must use these
     * same instances.
     */
    public static Object addressKey = new Object();
    public static Object pickKey = new Object();
    public static Object placeKey = new Object();
    public static Object modeKey = new Object();
    public static Object queryKey = new Object();
    public static Object labelKey = new Object();
    public static Object textKey = new Object();
    public static Object timeKey = new Object();
    public static Object resolvedKey = new Object();
    public static Object resultKey = new Object();
    public static boolean showDistance;
    public Hashtable params = new Hashtable();
    public Vector results = new Vector();
    public int selectedIndex;
    public boolean fromCache;
    public boolean sorted;
    public PlaceRecord origin;
    public ListSource sourceList;

    public AddressSearch(BasePage parent, int mode) {
        super(parent);
    }

    public AddressSearch(BasePage parent, int mode, boolean spoken) {
        this(parent, mode);
    }

    /** Shows the search field; a spoken search (textKey given) searches at once. */
    public void open() {
        // The search screen is pushed first, so DisplayStack.top() is that screen when a preset
        // text is searched at once with command 203.
        goTo(1);
        if (params.get(textKey) != null) {
            onScreenCommand((PageScreen) DisplayStack.top(), 203);
        }
    }

    /** Shows the reviews of a listing. */
    public void show(Object listing) {
        params.put(resultKey, listing);
        goTo(3);
    }

    public Displayable createScreen(int screenId) {
        ListScreen screen = new ListScreen();
        screen.owner = this;
        screen.commandId = screenId;
        if (screenId == 1) {
            screen.setTitle("Search");
            Object text = params.get(textKey);
            // The text field is element 0, which onScreenCommand reads back with valueOf(0).
            screen.addTextField("Find:", text == null ? "" : (String) text, 4, 40);
            screen.addItem("Search", 4, 203);
        } else if (screenId == 2) {
            screen.setTitle("Results");
            for (int i = 0; i < results.size(); i++) {
                PlaceDetails details = ((SearchResult) results.elementAt(i)).details;
                // Each row's command is 100 plus its index. The third result sends 102, which
                // onScreenCommand turns back into selectedIndex 2.
                screen.addItem(DisplayFormat.formatDistance(details.distance) + " " + details.name, 4, 100 + i);
            }
        } else {
            SearchResult listing = (SearchResult) params.get(resultKey);
            screen.setTitle("Reviews");
            // Reviews are fetched while the screen is built. A null answer adds no rows, so the
            // list falls through to "No reviews.".
            Vector reviews = AppContext.fetch("/reviews?name=" + AppContext.encode(listing.details.name), null);
            for (int i = 0; reviews != null && i < reviews.size(); i++) {
                screen.addItem((String) reviews.elementAt(i), 4, -1);
            }
            if (screen.size() == 0) {
                screen.addItem("No reviews.", 4, -1);
            }
        }
        return screen;
    }

    public void onScreenCommand(final PageScreen screen, int command) {
        if (screen.commandId == 1 && (command == 203 || command == 1008)) {
            final String text = ((ListScreen) screen).valueOf(0).trim();
            origin = (PlaceRecord) params.get(addressKey);
            LocationFix fix = DeviceHelper.currentFix();
            // The origin is the address passed under addressKey, else the current fix, else 0/0.
            int latitude = origin != null ? origin.latitude : fix != null ? fix.latitude : 0;
            int longitude = origin != null ? origin.longitude : fix != null ? fix.longitude : 0;
            Vector lines = AppContext.fetch("/search?q=" + AppContext.encode(text) + "&lat=" + latitude + "&lon=" + longitude, null);
            results = new Vector();
            // Each line needs at least ten '|' fields: 0–6 form the place, 7 is the phone, 8 the
            // review count and 9 the distance. A non-numeric 8 or 9 throws NumberFormatException
            // out of this method.
            for (int i = 0; lines != null && i < lines.size(); i++) {
                String[] fields = AppContext.fields((String) lines.elementAt(i));
                SearchResult listing = new SearchResult();
                listing.details.place = AppContext.place(fields);
                listing.details.name = fields[0];
                listing.details.phone = fields[7];
                listing.hasReviews = Integer.parseInt(fields[8]) > 0;
                listing.reviewCount = Integer.parseInt(fields[8]);
                listing.details.distance = Integer.parseInt(fields[9]);
                results.addElement(listing);
            }
            sorted = true;
            if (results.size() == 0) {
                // A null answer (no server or a failed request) and an empty answer get different
                // messages. Either way the search screen stays shown.
                screen.showMessage(lines == null ? "Server not available." : "No results found.");
                return;
            }
            goTo(2);
        } else if (screen.commandId == 2 && command >= 100) {
            selectedIndex = command - 100;
            // The parent reads results and selectedIndex from this page when it gets result 1.
            parent.onDialogResult(this, 1);
        }
    }
}
