/*
 * Builds the map page's screens according to mode. Browse lists the recent places under command
 * ids 100 and up; the other screens show one place's address and coordinates. showPlace and
 * showResults set place before goTo, because createScreen formats it. A pick in browse mode is
 * written to place and reported to the parent page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * The map page: shows a place, or a list of listings at a position, by its coordinates; in browse
 * mode it lists the recent places and hands a pick back with result 0 (place).
 */
public class HistoryScreen extends BasePage {
    public static final int MODE_BROWSE = 0;
    public static final int MODE_PLACE = 1;
    public static final int MODE_LIST = 2;
    public PlaceRecord place;
    public Vector items = new Vector();
    public int index;
    public boolean fromSearch;
    public boolean sorted;
    public PlaceRecord origin;
    public ListSource sourceList;
    private int mode;
    public TouchHandler touch = new TouchHandler(this);

    public HistoryScreen(BasePage parent, int mode) {
        super(parent);
        this.mode = mode;
    }

    public void showList() {
        goTo(MODE_BROWSE);
    }

    public void showPlace(PlaceRecord place) {
        this.place = place;
        goTo(MODE_PLACE);
    }

    public void showResults(Vector listings, int index, boolean fromSearch, PlaceRecord origin, boolean sorted, ListSource source) {
        this.items = listings;
        this.index = index;
        this.fromSearch = fromSearch;
        this.origin = origin;
        this.sorted = sorted;
        this.sourceList = source;
        // The shown place comes from the listing at index, so index has to lie within listings.
        this.place = ((SearchResult) listings.elementAt(index)).details.place;
        goTo(MODE_PLACE);
    }

    public Displayable createScreen(int screenId) {
        // Only the non-browse screens route pointer presses to the touch handler.
        ListScreen screen = screenId == MODE_BROWSE ? new ListScreen() : new ListScreen() {
            /** Taps on the map go to the page's touch handler. */
            protected void pointerPressed(int x, int y) {
                touch.onPointerPressed(x, y);
            }
        };
        screen.owner = this;
        screen.commandId = screenId;
        if (screenId == MODE_BROWSE) {
            screen.setTitle("History");
            Vector recents = FavoritesStorage.recentPlaces();
            for (int i = 0; i < recents.size(); i++) {
                // Row i gets id 100 + i; onScreenCommand turns id 102 back into recent place 2.
                screen.addItem(((SavedPlace) recents.elementAt(i)).label, 4, 100 + i);
            }
        } else {
            screen.setTitle("Map");
            screen.addSummary(null, ConfigProvider.format(place), 4, -1);
            // Coordinates are kept in 1/100000 degree, so 4071234 shows as 40.71234.
            screen.addItem("Lat " + place.latitude / 100000.0 + " Lon " + place.longitude / 100000.0, 4, -1);
        }
        return screen;
    }

    public void onScreenCommand(PageScreen screen, int command) {
        if (screen.commandId == MODE_BROWSE && command >= 100) {
            // The recent list is read again at pick time, so the index refers to the list as it is
            // then.
            place = ((SavedPlace) FavoritesStorage.recentPlaces().elementAt(command - 100)).record();
            parent.onDialogResult(this, 0);
        }
    }
}
