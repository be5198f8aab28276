/*
 * Each request goes to handle, which picks one method by path, gives it the query's values (a
 * missing or unreadable number reads as 0) and writes the returned lines as one UTF-8 body, or a
 * 404 for any other path. The place table is split again on each call and never changes. Only sync
 * keeps state: favorites per device, held in memory by this object and merged under a lock.
 */
package stubs.p010;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the navigation service that part 010 talks to: geocoding, reverse geocoding,
 * business search with reviews, routes and favorites sync, answered from a small place table of
 * its own. Plain text over HTTP on loopback: each answer is one line per result, fields split by
 * '|'. Places are name|address|city|state|zip|latitude|longitude|phone|category|review, with
 * coordinates in 1/100000 degree; a place without a name is a street. Distances are in 1/100000
 * degree of a great circle (about 1.112 m), as the phone takes them.
 */
public final class PlaceServer implements HttpHandler {
    private static final String[] PLACES = {
        "|MAIN ST|SPRINGFIELD|IL|62701|3979943|-8965036|||",
        "|MONROE ST|SPRINGFIELD|IL|62701|3980050|-8964806|||",
        "|CAPITOL AVE|SPRINGFIELD|IL|62701|3979869|-8965233|||",
        "|MAIN ST|SPRINGFIELD|MA|01103|4210148|-7259010|||",
        "|MAIN ST|SPRING VALLEY|IL|61362|4132752|-8920023|||",
        "|BROADWAY|NEW YORK|NY|10001|4075058|-7398764|||",
        "|5TH AVE|NEW YORK|NY|10010|4074101|-7398965|||",
        "|MARKET ST|SAN FRANCISCO|CA|94103|3777493|-12241942|||",
        "|MISSION ST|SAN FRANCISCO|CA|94103|3776921|-12241963|||",
        "Lincoln Cafe|MONROE ST|SPRINGFIELD|IL|62701|3980060|-8964790|2175550101|coffee|Good coffee, quick service.",
        "Capitol Pizza|CAPITOL AVE|SPRINGFIELD|IL|62701|3979880|-8965240|2175550102|pizza|Thin crust, worth the wait.",
        "Main Street Diner|MAIN ST|SPRINGFIELD|IL|62701|3979950|-8965050|2175550103|restaurant|Breakfast all day.",
        "Broadway Coffee|BROADWAY|NEW YORK|NY|10001|4075070|-7398770|2125550104|coffee|",
        "Fifth Avenue Books|5TH AVE|NEW YORK|NY|10010|4074110|-7398970|2125550105|books|Huge travel section.",
        "Market Street Coffee|MARKET ST|SAN FRANCISCO|CA|94103|3777500|-12241950|4155550106|coffee|Try the cold brew.",
    };

    private final HttpServer server;
    private final Map<String, Map<String, String>> favorites = new HashMap<String, Map<String, String>>();

    private PlaceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    /** Starts the server on the loopback port (0 picks a free one). */
    public static PlaceServer start(int port) throws IOException {
        PlaceServer place = new PlaceServer(port);
        place.server.start();
        return place;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8010);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        List<String> lines;
        if (path.equals("/geocode")) {
            lines = geocode(query.get("street"), query.get("city"), query.get("state"), query.get("zip"));
        } else if (path.equals("/reverse")) {
            lines = reverse(number(query.get("lat")), number(query.get("lon")));
        } else if (path.equals("/search")) {
            lines = search(query.get("q"), number(query.get("lat")), number(query.get("lon")));
        } else if (path.equals("/reviews")) {
            lines = reviews(query.get("name"));
        } else if (path.equals("/route")) {
            lines = route(query);
        } else if (path.equals("/sync")) {
            lines = sync(query.get("device"), read(exchange.getRequestBody()));
        } else {
            lines = null;
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; lines != null && i < lines.size(); i++) {
            body.append(lines.get(i)).append('\n');
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(lines == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Streets of the table that the entered street names, in the entered city/state or zip. */
    private List<String> geocode(String street, String city, String state, String zip) {
        List<String> lines = new ArrayList<String>();
        String entered = upper(street);
        String houseNumber = "";
        int space = entered.indexOf(' ');
        if (space > 0 && entered.substring(0, space).matches("[0-9]+")) {
            houseNumber = entered.substring(0, space + 1);
            entered = entered.substring(space + 1);
        }
        String cross = null;
        int at = entered.indexOf(" AT ");
        if (at > 0) {
            cross = entered.substring(at + 4);
            entered = entered.substring(0, at);
        }
        Map<String, String> cities = new LinkedHashMap<String, String>();
        for (String[] place : places()) {
            boolean inArea = upper(zip).length() > 0 ? place[4].equals(upper(zip))
                    : place[2].startsWith(upper(city)) && upper(city).length() > 0 && (upper(state).length() == 0 || place[3].equals(upper(state)));
            if (!inArea || place[0].length() > 0) {
                continue;
            }
            if (entered.length() == 0) {
                cities.put(place[2] + "|" + place[3], "|" + "|" + place[2] + "|" + place[3] + "|" + place[4] + "|" + place[5] + "|" + place[6]);
            } else if (place[1].startsWith(entered) && (cross == null || hasStreet(place, cross))) {
                String address = cross == null ? houseNumber + place[1] : place[1] + " AT " + cross;
                lines.add("|" + address + "|" + place[2] + "|" + place[3] + "|" + place[4] + "|" + place[5] + "|" + place[6]);
            }
        }
        lines.addAll(cities.values());
        return lines;
    }

    private boolean hasStreet(String[] near, String street) {
        for (String[] place : places()) {
            if (place[0].length() == 0 && place[1].startsWith(street) && place[2].equals(near[2]) && place[3].equals(near[3])) {
                return true;
            }
        }
        return false;
    }

    /** The address of the nearest street, at the asked position. */
    private List<String> reverse(long lat, long lon) {
        List<String> lines = new ArrayList<String>();
        String[] nearest = null;
        for (String[] place : places()) {
            if (place[0].length() == 0 && (nearest == null || distance(lat, lon, place) < distance(lat, lon, nearest))) {
                nearest = place;
            }
        }
        if (nearest != null) {
            lines.add("|" + nearest[1] + "|" + nearest[2] + "|" + nearest[3] + "|" + nearest[4] + "|" + lat + "|" + lon);
        }
        return lines;
    }

    /** Businesses whose name or category holds the text, nearest first, with their distance. */
    private List<String> search(String text, long lat, long lon) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] place : places()) {
            if (place[0].length() > 0 && (place[0].toUpperCase().contains(upper(text)) || place[8].toUpperCase().contains(upper(text)))) {
                int i = 0;
                while (i < found.size() && distance(lat, lon, found.get(i)) <= distance(lat, lon, place)) {
                    i++;
                }
                found.add(i, place);
            }
        }
        List<String> lines = new ArrayList<String>();
        for (String[] place : found) {
            lines.add(place[0] + "|" + place[1] + "|" + place[2] + "|" + place[3] + "|" + place[4] + "|" + place[5] + "|" + place[6]
                    + "|" + place[7] + "|" + (place[9].length() > 0 ? 1 : 0) + "|" + distance(lat, lon, place));
        }
        return lines;
    }

    private List<String> reviews(String name) {
        List<String> lines = new ArrayList<String>();
        for (String[] place : places()) {
            if (place[0].equalsIgnoreCase(name) && place[9].length() > 0) {
                lines.add(place[9]);
            }
        }
        return lines;
    }

    /** Road distance (1.25 times the straight line) and time at the style's speed. */
    private List<String> route(Map<String, String> query) {
        long fromLat = number(query.get("fromLat"));
        long fromLon = number(query.get("fromLon"));
        String[] to = {"", "", "", "", "", query.get("toLat"), query.get("toLon")};
        long length = distance(fromLat, fromLon, to) * 5 / 4;
        int style = (int) number(query.get("style"));
        long speed = style == 4 ? 1 : style == 2 ? 13 : style == 3 ? 17 : 22;
        List<String> lines = new ArrayList<String>();
        lines.add(length + "|" + Math.round(length * 1.11195 / speed));
        return lines;
    }

    /** Merges the device's favorites (a line each, keyed by label) and answers all it holds. */
    private synchronized List<String> sync(String device, String body) {
        Map<String, String> stored = favorites.get(device);
        if (stored == null) {
            stored = new LinkedHashMap<String, String>();
            favorites.put(device, stored);
        }
        for (String line : body.split("\n")) {
            if (line.indexOf('|') > 0) {
                stored.put(line.substring(0, line.indexOf('|')).toUpperCase(), line);
            }
        }
        return new ArrayList<String>(stored.values());
    }

    private static List<String[]> places() {
        List<String[]> places = new ArrayList<String[]>();
        for (String line : PLACES) {
            places.add(line.split("\\|", -1));
        }
        return places;
    }

    /** The great-circle distance between a position and a place (haversine), in 1/100000 degree. */
    private static long distance(long lat, long lon, String[] place) {
        double lat1 = Math.toRadians(lat / 100000.0);
        double lat2 = Math.toRadians(Long.parseLong(place[5]) / 100000.0);
        double dLon = Math.toRadians((Long.parseLong(place[6]) - lon) / 100000.0);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(Math.toDegrees(2 * Math.asin(Math.sqrt(h))) * 100000);
    }

    private static String upper(String text) {
        return text == null ? "" : text.trim().toUpperCase();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
