package unnamed;

import java.util.Vector;

/**
 * Runs the place requests of a session and reports their status to it (64 found, 65 failed):
 * addresses and cities are geocoded by the navigation server, airport names looked up in the
 * airport table.
 */
public class MapController extends GameState {
    public static boolean busy;
    public Vector results = new Vector();
    public Vector matches;
    public String message;
    public PlaceRecord origin;
    public PlaceRecord destination;
    public PlaceRecord selected;
    public Object savedView;
    public Object savedCenter;
    private InputHandler session;
    private ConfigProvider config;

    public MapController(InputHandler session, ConfigProvider config) {
        this.session = session;
        this.config = config;
    }

    public void reset() {
        results = new Vector();
        message = null;
    }

    /** The airports whose code or name holds the text, nearest to the position first. */
    public void search(String name, String code, int latitude, int longitude) {
        mode = 15;
        AirportSearch.loadAirports();
        results = new Vector();
        String wanted = name.trim().toUpperCase();
        for (int i = 0; i < AirportSearch.airports.size(); i++) {
            PlaceRecord place = (PlaceRecord) AirportSearch.airports.elementAt(i);
            if (place.subtitle.toUpperCase().indexOf(wanted) >= 0 || AirportSearch.airportNames.elementAt(i).equals(wanted)) {
                int at = 0;
                int distance = Geometry.distance(latitude, longitude, place.latitude, place.longitude);
                while (at < results.size() && Geometry.distance(latitude, longitude, ((PlaceRecord) results.elementAt(at)).latitude,
                        ((PlaceRecord) results.elementAt(at)).longitude) <= distance) {
                    at++;
                }
                results.insertElementAt(place, at);
            }
        }
        message = "No airport matches \"" + name + "\".";
        session.onStatus(null, results.size() > 0 ? 64 : 65);
    }

    public void select(PlaceRecord place) {
        select(place, false);
    }

    /** Geocodes the entered address (or city, with no street) on a thread of its own. */
    public void select(final PlaceRecord place, boolean manual) {
        mode = 13;
        selected = place;
        new Thread() {
            public void run() {
                Vector lines = AppContext.fetch("/geocode?street=" + AppContext.encode(place.subtitle) + "&city="
                        + AppContext.encode(place.city) + "&state=" + AppContext.encode(place.region) + "&zip="
                        + AppContext.encode(place.postcode), null);
                results = new Vector();
                for (int i = 0; lines != null && i < lines.size(); i++) {
                    PlaceRecord found = AppContext.place(AppContext.fields((String) lines.elementAt(i)));
                    found.type = place.type;
                    results.addElement(found);
                }
                message = lines == null ? "Server not available." : "Address not found.";
                session.onStatus(null, results.size() > 0 ? 64 : 65);
            }
        }.start();
    }

    public void onTap(int x, int y) {
        savedCenter = new int[] {x, y};
    }
}
