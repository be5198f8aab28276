package stubs.p001;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for part 001's search and directions server, on loopback: the client's framing (a
 * 4-byte length with 0x03 in the top byte, an 8-byte time, then the packet) and TxNode packets.
 * It keeps registered users in memory and answers from its own small tables: registration (1),
 * application info with the latest version (112, reply 113), address lookup and reverse lookup
 * (123), business search in pages (521), routes between two points (34) and map tiles (199,
 * plain generated images); a client whose airport table is not the current one gets it (151).
 * Usage: YpcServer [port] (default 44003); -Dypc.latest=1.0.1 makes an update available;
 * -Dypc.refuse=<text> refuses every registration (status 69) with that text.
 */
public final class YpcServer {
    /** Registered user ids, in the order they came. */
    public final Map<String, Long> users = new ConcurrentHashMap<String, Long>();
    /** The options of the last route asked: route type, then the avoid flags (left out when only highways are avoided). */
    public volatile List<String> routeOptions;
    private final ServerSocket socket;

    /** number, street, city, state, zip, latitude, longitude (1e-5 degrees). */
    static final Object[][] ADDRESSES = {
        { "100", "Main St", "Springfield", "IL", "62701", 3980100, -8965000 },
        { "250", "Oak Ave", "Springfield", "IL", "62702", 3981500, -8963000 },
        { "12", "Elm St", "Springfield", "IL", "62703", 3978200, -8967500 },
        { "400", "Lake Dr", "Shelbyville", "IL", "62565", 3940600, -8879500 },
    };
    /** name, category, phone, address row, rating (stars, 1-5). */
    static final Object[][] BUSINESSES = {
        { "Main Street Pizza", "Pizza", "2175550101", 0, 4 },
        { "Oak Pizza Kitchen", "Pizza", "2175550102", 1, 3 },
        { "Elm Coffee House", "Coffee", "2175550103", 2, 5 },
        { "Lakeside Coffee", "Coffee", "2175550104", 3, 2 },
        { "Springfield Hardware", "Hardware", "2175550105", 1, 4 },
        { "Elm Street Bank", "Bank", "2175550106", 2, 3 },
        { "Main Street Diner", "Restaurant", "2175550111", 0, 2 },
        { "Oak Avenue Grill", "Restaurant", "2175550112", 1, 5 },
        { "Elm Street Bistro", "Restaurant", "2175550113", 2, 4 },
        { "Lakeside Restaurant", "Restaurant", "2175550114", 3, 5 },
        { "Capitol Steakhouse", "Restaurant", "2175550115", 0, 3 },
        { "Prairie Noodle House", "Restaurant", "2175550116", 1, 1 },
        { "Lincoln Taco Stand", "Restaurant", "2175550117", 2, 3 },
        { "Sangamon Sushi", "Restaurant", "2175550118", 0, 4 },
        { "Route 66 Burgers", "Restaurant", "2175550119", 1, 2 },
        { "Shelbyville Fish Fry", "Restaurant", "2175550120", 3, 3 },
    };
    /** The airport table the client keeps (reply 151, key AIRPORTS_KEY): address row as above, then code and name. */
    static final Object[][] AIRPORTS = {
        { "1200", "Capital Airport Dr", "Springfield", "IL", "62707", 3984400, -8967700, "SPI Capital Airport" },
        { "3300", "Airport Rd", "Decatur", "IL", "62521", 3983500, -8886500, "DEC Decatur Airport" },
        { "3201", "Cargo Rd", "Peoria", "IL", "61607", 4066400, -8968800, "PIA Peoria Airport" },
    };
    static final String AIRPORTS_KEY = "airports-1";

    public YpcServer(int port) throws IOException {
        socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket s = socket.accept();
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        });
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        YpcServer server = new YpcServer(args.length > 0 ? Integer.parseInt(args[0]) : 44003);
        System.out.println("part 001 server on 127.0.0.1:" + server.port());
        Thread.sleep(Long.MAX_VALUE);
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[12];
                in.readFully(head);
                int len = TxNode.readInt(head, 0) & 0x00FFFFFF;
                byte[] data = new byte[len];
                in.readFully(data);
                byte[] reply = answer(TxNode.parse(data)).toBytes();
                byte[] size = { (byte) reply.length, (byte) (reply.length >> 8), (byte) (reply.length >> 16), (byte) (reply.length >> 24) };
                out.write(size);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /** One reply node per request node of the packet; the tiles asked in a 199 each come as a node of their own. */
    TxNode answer(TxNode packet) {
        TxNode reply = new TxNode();
        for (TxNode request : packet.children) {
            int type = (int) request.value(0);
            switch (type) {
            case 1:
                if (System.getProperty("ypc.refuse") != null) {
                    reply.add(status(1, 69).msg(System.getProperty("ypc.refuse")));
                    break;
                }
                users.put(request.message(0) == null ? "" : request.message(0), System.currentTimeMillis());
                reply.add(status(1, 64));
                break;
            case 112:
                reply.add(status(112, 64));
                reply.add(new TxNode(113).add(new TxNode().msg("0", "", System.getProperty("ypc.latest", "1.0.0"),
                        "http://127.0.0.1/ypc.jad")));
                break;
            case 123:
                reply.add(lookup(request));
                break;
            case 521:
                reply.add(search(request));
                break;
            case 34:
                reply.add(route(request));
                break;
            case 199:
                reply.children.addAll(tiles(request).children);
                break;
            default:
                reply.add(status(type, 69).msg("Unknown request " + type));
            }
        }
        if (!packet.children.isEmpty() && !AIRPORTS_KEY.equals(airportKey(packet.children.get(0)))) {
            TxNode list = new TxNode(151).msg(AIRPORTS_KEY);
            for (Object[] a : AIRPORTS) {
                list.msg((String) a[7]).add(address(a, (String) a[7]));
            }
            reply.add(list);
        }
        return reply;
    }

    /** The key of the airport table the client holds: message 8 of its profile record 'W'. */
    static String airportKey(TxNode request) {
        for (TxNode c : request.children) {
            if (c.value(0) == 'W') {
                return c.message(8);
            }
        }
        return null;
    }

    static TxNode status(int type, int code) {
        return new TxNode(0, type, code);
    }

    /** An address row as the client's address record (tag 28). */
    static TxNode address(Object[] a, String name) {
        return new TxNode(28, ((Integer) a[5]).longValue(), ((Integer) a[6]).longValue(), 0, 0, 0, 0, 0)
                .msg(name, a[0] + " " + a[1], (String) a[2], (String) a[3], "0", (String) a[4], "");
    }

    /** Reverse lookup from two numbers, else a lookup of the text or of the record's street (airports by code or name). */
    TxNode lookup(TxNode request) {
        List<Object[]> found = new ArrayList<Object[]>();
        String text = request.message(0);
        if (request.messages.size() == 2) {
            final int lat = Integer.parseInt(request.message(0)), lon = Integer.parseInt(request.message(1));
            Object[] best = null;
            for (Object[] a : ADDRESSES) {
                if (best == null || dist(a, lat, lon) < dist(best, lat, lon)) {
                    best = a;
                }
            }
            found.add(best);
        } else {
            if (text == null && !request.children.isEmpty()) {
                TxNode rec = request.children.get(0);
                text = rec.message(1) != null && rec.message(1).trim().length() > 0 ? rec.message(1) : rec.message(2);
            }
            String t = text == null ? "" : text.trim().toLowerCase();
            for (Object[] a : ADDRESSES) {
                String full = (a[0] + " " + a[1] + " " + a[2] + " " + a[3] + " " + a[4]).toLowerCase();
                if (t.length() > 0 && (full.contains(t) || t.contains(((String) a[1]).toLowerCase()))) {
                    found.add(a);
                }
            }
            for (Object[] a : AIRPORTS) {
                if (t.length() > 0 && ((String) a[7]).toLowerCase().contains(t)) {
                    found.add(a);
                }
            }
        }
        TxNode reply = status(123, found.isEmpty() ? 74 : found.size() == 1 ? 64 : 73);
        for (Object[] a : found) {
            reply.add(address(a, a.length > 7 ? (String) a[7] : ""));
        }
        return reply;
    }

    /** The straight-line distance in 1e-5 degrees of latitude: a degree of longitude is cos(latitude) of one. */
    static long dist(Object[] a, int lat, int lon) {
        double dy = (Integer) a[5] - lat, dx = ((Integer) a[6] - lon) * Math.cos(Math.toRadians(lat / 1e5));
        return Math.round(Math.sqrt(dx * dx + dy * dy));
    }

    /** Businesses whose name or category holds the query, nearest or best rated first, 9 a page. */
    TxNode search(TxNode request) {
        String q = request.message(0) == null ? "" : request.message(0).trim().toLowerCase();
        int page = Math.max(1, Integer.parseInt(request.message(2) == null ? "1" : request.message(2)));
        int size = Integer.parseInt(request.message(3) == null ? "9" : request.message(3));
        // message 4 is the radius, message 5 the order: 1 nearest first, 2 best rated first
        boolean byRating = "2".equals(request.message(5));
        int lat = 3980000, lon = -8965000;
        Object[] center = null;
        if (!request.children.isEmpty() && (request.children.get(0).value(1) != 0 || request.children.get(0).value(2) != 0)) {
            lat = (int) request.children.get(0).value(1);
            lon = (int) request.children.get(0).value(2);
        } else if (request.message(1) != null && request.message(1).trim().length() > 0) {
            // Only the location text came: the first address that holds it, or whose street it
            // names (the client's own "100 Main St, Springfield, IL 62701" on a repeat search), is the centre.
            String where = request.message(1).trim().toLowerCase();
            for (Object[] a : ADDRESSES) {
                if (center == null && ((a[0] + " " + a[1] + " " + a[2] + " " + a[3] + " " + a[4]).toLowerCase().contains(where)
                        || where.contains(((String) a[1]).toLowerCase()))) {
                    center = a;
                }
            }
            if (center == null) {
                return status(521, 74).msg("Location not found");
            }
            lat = (Integer) center[5];
            lon = (Integer) center[6];
        }
        final int clat = lat, clon = lon;
        final boolean rating = byRating;
        List<Object[]> hits = new ArrayList<Object[]>();
        for (Object[] b : BUSINESSES) {
            if (q.length() > 0 && (((String) b[0]).toLowerCase().contains(q) || ((String) b[1]).toLowerCase().contains(q))) {
                hits.add(b);
            }
        }
        Collections.sort(hits, new Comparator<Object[]>() {
            public int compare(Object[] x, Object[] y) {
                if (rating) {
                    return (Integer) y[4] - (Integer) x[4];
                }
                return Long.compare(dist(ADDRESSES[(Integer) x[3]], clat, clon), dist(ADDRESSES[(Integer) y[3]], clat, clon));
            }
        });
        int from = (page - 1) * size;
        // 73 would tell of a list of places to choose from; a full page tells the client to offer more
        TxNode reply = status(521, 64);
        if (center != null) {
            reply.add(address(center, ""));
        }
        for (int i = from; i < Math.min(hits.size(), from + size); i++) {
            Object[] b = hits.get(i);
            Object[] a = ADDRESSES[(Integer) b[3]];
            // the distance in miles to the nearest tenth (a unit is 1e-5 degrees, 1.1132 m), the
            // name, then the phone number that the client shows and dials; value 2 is the distance
            // that the list and the details show
            long d = dist(a, clat, clon);
            // the rating, 20 a star (LevelRenderer), in value 1 of node 196, which the list and
            // the details show, and as the favorite's (value 4 here)
            int level = (Integer) b[4] * 20;
            TxNode param = new TxNode(0, 0, d, 0, level).msg(String.valueOf(Math.round(d * 1.1132 / 160.9344) / 10.0), (String) b[0], (String) b[2], "", "", "", "");
            param.add(address(a, (String) b[0]));
            reply.add(new TxNode(196, level, 1, 1, 0, 0).add(param));
        }
        return reply;
    }

    /**
     * A straight route: one shape of one road (id 1) from the second record's point (the client
     * writes the destination first) to the first's. The shape lists its road ids; the road table
     * (node 18) holds the road's start point and the step to its end, as latitude and longitude.
     */
    TxNode route(TxNode request) {
        routeOptions = request.messages;
        System.out.println("route 34: options " + routeOptions);
        long[] pts = new long[4];
        for (int i = 0; i < 2 && i < request.children.size(); i++) {
            TxNode point = request.children.get(request.children.size() > 1 ? 1 - i : i);
            pts[2 * i] = point.value(1);
            pts[2 * i + 1] = point.value(2);
        }
        TxNode shape = new TxNode(3, 2, 1, 0, Math.min(pts[1], pts[3]), Math.min(pts[0], pts[2]), 20, 0);
        shape.binary = new byte[] { 1, 0, 0, 0 };
        ByteArrayOutputStream road = new ByteArrayOutputStream();
        // widths all one byte: id 1, length 0, md 0, two unread bytes, one step
        road.write(new byte[] { 0, 1, 0, 0, 0, 0, 1 }, 0, 7);
        for (long p : new long[] { pts[0], pts[1] }) {
            road.write((int) p);
            road.write((int) (p >> 8));
            road.write((int) (p >> 16));
            road.write((int) (p >> 24));
        }
        for (long d : new long[] { pts[2] - pts[0], pts[3] - pts[1] }) {
            // a three-byte step: low bits 11, the value above them
            long v = d << 2 | 3;
            road.write((int) v);
            road.write((int) (v >> 8));
            road.write((int) (v >> 16));
        }
        TxNode roads = new TxNode();
        roads.binary = road.toByteArray();
        TxNode layers = new TxNode(15, 10).add(new TxNode(2, 10, 0, 0, 0).add(shape));
        return status(34, 68).add(layers).add(new TxNode(18).add(roads));
    }

    /** Each asked tile range (1250, 1251: tile key, level) as a plain grey 64 x 64 PNG; they go straight into the reply. */
    TxNode tiles(TxNode request) {
        TxNode reply = new TxNode();
        for (TxNode range : request.children) {
            if (range.value(0) == 1250 || range.value(0) == 1251) {
                TxNode tile = new TxNode(range.value(0), range.value(1), range.value(2));
                tile.binary = Png.grey(64, 64);
                reply.add(tile);
            }
        }
        return reply;
    }
}
