/*
 * A single shared object stands behind every service alias. Pages reach the navigation server
 * through fetch, split each answer line with fields, turn it into a PlaceRecord with place, and
 * encode query values with encode. The static midlet must be set first: without it fetch returns
 * null and dial does nothing. The route methods build one packet per request and return empty
 * plans.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * The program's context, set up by the start MIDlet: its display metrics, fonts, images, location
 * tracker and the services the pages reach through it (route cache, network, audio).
 */
public class AppContext {
    private static AppContext context = new AppContext();
    public static MIDlet midlet;
    public static Object cache;
    public static AppConfig config = AppConfig.display;
    public static AppConfig display = AppConfig.display;
    public static Resources images = Resources.images;
    public static Resources icons = Resources.images;
    public static TrackerBase gps;
    /**
     * Every service alias points to the same instance, so its state, such as lastRoute, is shared
     * by all of them.
     */
    public static AppContext audio = context;
    public static AppContext network = context;
    public static AppContext protocol = context;
    public static AppContext dataStore = context;
    public static AppContext routes = context;
    /**
     * There are sixteen lazily filled slots, so ids must be 0–15. Every id gets the default font.
     */
    private static TextRenderer[] fonts = new TextRenderer[16];
    private DataBuffer lastRoute;

    public static AppContext instance() {
        return context;
    }

    public static TextRenderer getFont(int id) {
        if (fonts[id] == null) {
            fonts[id] = new TextRenderer(javax.microedition.lcdui.Font.getDefaultFont());
        }
        return fonts[id];
    }

    public static boolean featureEnabled(int feature) {
        return true;
    }

    public void dial(String number) {
        try {
            // Any failure, including a null midlet, is swallowed, so the call just does nothing.
            midlet.platformRequest("tel:" + number);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the navigation server (JAD Server-URL) for path, posting body when given; returns the
     * answer's lines, or null when the server can't be reached.
     */
    public static Vector fetch(String path, String body) {
        String server = midlet == null ? null : midlet.getAppProperty("Server-URL");
        // A missing Server-URL gives the same null as an unreachable server, so callers cannot
        // tell them apart.
        if (server == null) {
            return null;
        }
        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(server + path);
            // With a body the request is a POST carrying the UTF-8 byte length. Without one it
            // keeps HttpConnection's default GET.
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                byte[] data = body.getBytes("UTF-8");
                connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                out = connection.openOutputStream();
                out.write(data);
                out.close();
            }
            // Any status other than 200 counts as unreachable and returns null.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = connection.openInputStream();
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            // The whole answer is buffered as bytes before decoding, so multi-byte UTF-8
            // characters are never split.
            for (int c; (c = in.read()) != -1;) {
                bytes.write(c);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            // "a\n\nb" gives "a", "", "b". Empty lines are kept, a final unterminated line is
            // added after the loop, and '\r' is not removed.
            for (int end; (end = text.indexOf('\n')) >= 0; text = text.substring(end + 1)) {
                lines.addElement(text.substring(0, end));
            }
            if (text.length() > 0) {
                lines.addElement(text);
            }
            return lines;
        } catch (Exception e) {
            return null;
        } finally {
            // Each close has its own try, so one failing close does not skip the others. Streams
            // already closed above are closed again harmlessly.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /** Splits a server line on '|'. */
    public static String[] fields(String line) {
        // "a||b" gives "a", "", "b". A line without '|' gives one field, and a trailing '|' adds
        // an empty last field.
        Vector parts = new Vector();
        for (int end; (end = line.indexOf('|')) >= 0; line = line.substring(end + 1)) {
            parts.addElement(line.substring(0, end));
        }
        parts.addElement(line);
        String[] fields = new String[parts.size()];
        parts.copyInto(fields);
        return fields;
    }

    /** A place from a server line: name|address|city|state|zip|latitude|longitude. */
    public static PlaceRecord place(String[] fields) {
        // Needs at least seven fields, with 5 and 6 parsing as integers, or it throws.
        PlaceRecord place = new PlaceRecord();
        place.title = fields[0];
        place.subtitle = fields[1];
        place.city = fields[2];
        place.region = fields[3];
        place.postcode = fields[4];
        place.latitude = Integer.parseInt(fields[5]);
        place.longitude = Integer.parseInt(fields[6]);
        return place;
    }

    /** Encodes a query value. */
    public static String encode(String value) {
        StringBuffer text = new StringBuffer();
        // Letters, digits and "-_." pass through, a space becomes '+', and every other UTF-8 byte
        // becomes %XX. For example "café" gives "caf%C3%A9".
        String safe = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.";
        byte[] bytes = new byte[0];
        try {
            // A null value encodes as an empty string.
            bytes = value == null ? bytes : value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xFF);
            if (safe.indexOf(c) >= 0) {
                text.append(c);
            } else if (c == ' ') {
                text.append('+');
            } else {
                // OR-ing with 0x100 forces three hex digits, and dropping the first leaves two:
                // byte 0x07 gives "107", so "%07".
                text.append('%').append(Integer.toHexString(0x100 | (c & 0xFF)).substring(1).toUpperCase());
            }
        }
        return text.toString();
    }

    public void stop() {
    }

    public void release() {
    }

    public boolean isBusy() {
        return false;
    }

    public DataBuffer bufferFor(String id) {
        return new DataBuffer();
    }

    public DataBuffer load(String id) {
        return lastRoute;
    }

    public Packet[] build(DataBuffer request, DataBuffer location) {
        return new Packet[] {new Packet(request, location)};
    }

    public Packet[] buildForPlace(DataBuffer request, DataBuffer location, PlaceRecord place) {
        return build(request, location);
    }

    public void send(Packet[] packets, String url) {
    }

    public void clearCache() {
        lastRoute = null;
    }

    public RoutePoint[] plan(DataBuffer route, int style) {
        return new RoutePoint[0];
    }

    public void send(RoutePoint[] points, String url) {
    }
}
