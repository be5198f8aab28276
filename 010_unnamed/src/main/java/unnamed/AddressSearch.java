package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Business search page: a search text field; the listings found are picked from a list and handed
 * back with result 1 (results and selectedIndex). No business search server is reached yet, so the
 * listings are the saved places whose name or address holds the text.
 */
public class AddressSearch extends BasePage {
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

    public void open() {
        goTo(1);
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
            screen.addTextField("Find:", text == null ? "" : (String) text, 4, 40);
            screen.addItem("Search", 4, 203);
        } else if (screenId == 2) {
            screen.setTitle("Results");
            for (int i = 0; i < results.size(); i++) {
                screen.addItem(((SearchResult) results.elementAt(i)).details.name, 4, 100 + i);
            }
        } else {
            SearchResult listing = (SearchResult) params.get(resultKey);
            screen.setTitle("Reviews");
            screen.addItem(listing.reviewCount > 0 ? listing.details.summary : "No reviews yet.", 4, -1);
        }
        return screen;
    }

    public void onScreenCommand(Screen2 screen, int command) {
        if (screen.commandId == 1 && (command == 203 || command == 1008)) {
            String text = ((ListScreen) screen).valueOf(0).trim().toLowerCase();
            results = new Vector();
            Vector saved = FavoritesStorage.recentPlaces();
            for (int i = 0; i < saved.size(); i++) {
                SavedPlace entry = (SavedPlace) saved.elementAt(i);
                if (text.length() > 0 && (entry.label + " " + ConfigProvider.format(entry.record())).toLowerCase().indexOf(text) >= 0) {
                    SearchResult listing = entry.listing;
                    if (listing == null) {
                        listing = new SearchResult();
                        listing.details.place = entry.place;
                        listing.details.name = entry.label;
                    }
                    results.addElement(listing);
                }
            }
            if (results.size() == 0) {
                screen.showMessage("No results found.");
                return;
            }
            goTo(2);
        } else if (screen.commandId == 2 && command >= 100) {
            selectedIndex = command - 100;
            parent.onDialogResult(this, 1);
        }
    }
}
