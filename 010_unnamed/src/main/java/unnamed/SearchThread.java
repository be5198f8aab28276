/*
 * A worker thread that runs suggestion lookups for the latest text given to query, and passes each
 * result to the page's updateLocations on this thread. query, cancel and run share pending and
 * running under the thread's own lock. running starts false, so it must be set true before start,
 * or run returns at once. Texts that arrive during a lookup overwrite each other, so only the
 * newest one runs next.
 */
package unnamed;

import java.util.Vector;

/**
 * Looks up suggestions for the text being typed, off the event thread: mode 4 airports, 1 cities
 * (from the saved places), 5 state codes. The results go to the page's updateLocations.
 */
public class SearchThread extends Thread {
    public boolean running;
    public int mode;
    public Vector results;
    private RouteScreen page;
    private AirportSearch session;
    private String pending;

    public SearchThread(RouteScreen page, AirportSearch session, int mode) {
        this.page = page;
        this.session = session;
        this.mode = mode;
    }

    public synchronized void query(String text) {
        // Null counts as empty text.
        pending = text == null ? "" : text;
        notifyAll();
    }

    public synchronized void cancel() {
        running = false;
        notifyAll();
    }

    public void run() {
        while (true) {
            String text;
            synchronized (this) {
                // Sleeps until a text is queued or cancel clears running.
                while (running && pending == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                text = pending;
                pending = null;
            }
            if (mode == 4) {
                results = session.suggestNearby(text.toUpperCase(), 5);
            } else if (mode == 5) {
                results = AirportSearch.matchTags(text.toUpperCase());
            } else {
                results = cities(text);
            }
            // Runs on this worker thread, not the event thread.
            page.updateLocations(results, mode);
        }
    }

    private static Vector cities(String text) {
        Vector found = new Vector();
        Vector names = new Vector();
        Vector saved = FavoritesStorage.recentPlaces();
        // An empty text finds no cities.
        for (int i = 0; text.length() > 0 && i < saved.size(); i++) {
            PlaceRecord place = ((SavedPlace) saved.elementAt(i)).record();
            // A city is listed once, however many recent places lie in it.
            String name = (place.city + "," + place.region).toUpperCase();
            // The match is a case-insensitive prefix, so "bos" matches "Boston". Places with no
            // city are skipped.
            if (place.city != null && place.city.toUpperCase().startsWith(text.toUpperCase()) && !names.contains(name)) {
                names.addElement(name);
                found.addElement(place);
            }
        }
        return found;
    }
}
