package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The state of a spoken search: what each stage chose (by mode and stage), and the recognition of
 * a recording (it is its own uploader). Recognition is a plain stand-in: the recorded text is what
 * was said. One result is event 3 (confirm), several event 4 (did you mean), nothing found event 1
 * (the typed prompt), nothing heard event 2.
 */
public class VoiceSession extends SessionStore {
    public static Object resultKey = new Object();
    public Vector results = new Vector();
    public VoiceSession uploader = this;
    private Hashtable chosen = new Hashtable();
    private int stageMode;

    public VoiceSession(BasePage page) {
        listener = page;
    }

    public Object lookup(int mode, int slot) {
        return chosen.get(mode + "/" + slot);
    }

    public void put(int mode, int slot, Object value) {
        if (value != null) {
            chosen.put(mode + "/" + slot, value);
        }
    }

    public void selectStage(int mode) {
        stageMode = mode;
    }

    public void clear() {
        super.clear();
        chosen.clear();
    }

    /** The recognised place as the navigation server's geocoder finds it. */
    private void recognized(String text, PlaceRecord place) {
        results = new Vector();
        if (nothingHeard(text)) {
            return;
        }
        Vector lines = AppContext.fetch("/geocode?street=" + AppContext.encode(place.subtitle) + "&city="
                + AppContext.encode(place.city) + "&state=" + AppContext.encode(place.region), null);
        for (int i = 0; lines != null && i < lines.size(); i++) {
            PlaceRecord found = AppContext.place(AppContext.fields((String) lines.elementAt(i)));
            found.type = place.type;
            results.addElement(found);
        }
        answer();
    }

    /** A blank recording is nothing heard: event 2, and true. */
    private boolean nothingHeard(String text) {
        if (text == null || text.trim().length() == 0) {
            listener.dispatch(this, 2);
            return true;
        }
        return false;
    }

    /** None found: 1; several: 4 (did you mean); one: 3 (confirm). */
    private void answer() {
        if (results.size() == 0) {
            listener.dispatch(this, 1);
            return;
        }
        Vector payload = new Vector();
        if (results.size() > 1) {
            payload.addElement(results);
            put(resultKey, payload);
            listener.dispatch(this, 4);
            return;
        }
        payload.addElement(Boolean.TRUE);
        payload.addElement(new DataBuffer());
        put(resultKey, payload);
        listener.dispatch(this, 3);
    }

    private static PlaceRecord near(PlaceRecord query) {
        PlaceRecord place = new PlaceRecord();
        if (query != null) {
            place.city = query.city;
            place.region = query.region;
            place.latitude = query.latitude;
            place.longitude = query.longitude;
        }
        return place;
    }

    public void recognizeAddress(byte[] audio, String text, PlaceRecord query) {
        PlaceRecord place = near(query);
        place.subtitle = text.toUpperCase();
        recognized(text, place);
    }

    public void recognizeStreet(byte[] audio, String text, PlaceRecord query) {
        recognizeAddress(audio, text, query);
    }

    public void recognizeCrossStreet(byte[] audio, String text, PlaceRecord query) {
        PlaceRecord place = near(query);
        place.subtitle = (query == null ? "" : query.subtitle + " AT ") + text.toUpperCase();
        recognized(text, place);
    }

    /** "City, ST" or "City ST". */
    public void recognizeCity(byte[] audio, String text, boolean cityOnly) {
        PlaceRecord place = new PlaceRecord();
        place.type = 5;
        String said = text.trim();
        int split = said.indexOf(',') > 0 ? said.lastIndexOf(',') : said.lastIndexOf(' ');
        place.city = split > 0 ? said.substring(0, split).trim() : said;
        place.region = split > 0 ? said.substring(split + 1).trim().toUpperCase() : "";
        recognized(text, place);
    }

    public void recognizeAirport(byte[] audio, String text) {
        AirportSearch.loadAirports();
        results = new Vector();
        if (nothingHeard(text)) {
            return;
        }
        for (int i = 0; i < AirportSearch.airports.size(); i++) {
            PlaceRecord airport = (PlaceRecord) AirportSearch.airports.elementAt(i);
            if (AirportSearch.airportNames.elementAt(i).equals(text.trim().toUpperCase())
                    || airport.subtitle.toUpperCase().indexOf(text.trim().toUpperCase()) >= 0) {
                results.addElement(airport);
            }
        }
        answer();
    }

    /** A business search: the label, the time of the request and the query record. */
    public void recognizePoi(byte[] audio, String text, PlaceRecord query) {
        Vector poi = new Vector();
        poi.addElement(text);
        poi.addElement(new Long(System.currentTimeMillis()));
        poi.addElement(query == null ? new DataBuffer() : query.toRecord());
        results = new Vector();
        if (nothingHeard(text)) {
            return;
        }
        results.addElement(poi);
        answer();
    }
}
