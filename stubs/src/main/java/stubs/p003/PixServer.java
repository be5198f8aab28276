package stubs.p003;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the photo community server of part 003: answers GET /?requestid=N&... on loopback
 * with '|'-separated fields, first the code (0 ok, other codes carry an error text). Members,
 * pictures, ratings, comments and messages live in memory and change with the requests; a
 * subscriberid is logged in by request 53 and out by 54. Pictures have no image: length 0 and an
 * empty placeholder field ("0||" when more fields follow).
 * Usage: stubs.p003.PixServer [port] (default 8003).
 */
public final class PixServer implements HttpHandler {

    static final class Member {
        int id;
        String name, password, about, interests;
        boolean hidden;
    }

    static final class Picture {
        int id, owner, category;
        String title, description;
        boolean commentsClosed;
        int mode = 4;
        Map<Integer, Integer> ratings = new HashMap<Integer, Integer>();
        List<String[]> comments = new ArrayList<String[]>();
    }

    static final class Message {
        int id, from, to;
        String text;
        boolean read, isPrivate = true;
    }

    private static final String[] CATEGORIES = {"Animals", "Cities", "Nature"};
    private static final int PAGE = 5;

    private final HttpServer server;
    private final List<Member> members = new ArrayList<Member>();
    private final List<Picture> pictures = new ArrayList<Picture>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, Member> sessions = new HashMap<String, Member>();
    private int nextId = 100;

    public PixServer(int port) throws Exception {
        member("alice", "secret1", "Takes pictures of cats", "Cats and cities");
        member("bob", "secret2", "Walks a lot", "Mountains");
        member("carol", "secret3", "New here", "Birds");
        picture(1, 0, "Sleeping cat", "On the sofa");
        picture(1, 1, "Night bridge", "Lights on the river");
        picture(2, 2, "Snowy peak", "Early morning");
        picture(2, 0, "Dog in the park", "Running");
        picture(3, 2, "Robin", "In the garden");
        picture(3, 1, "Old town", "Narrow streets");
        picture(3, 1, "Harbour", "Boats at dusk");
        Message hello = new Message();
        hello.id = nextId++;
        hello.from = 2;
        hello.to = 1;
        hello.text = "Hello alice, nice cat";
        messages.add(hello);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void member(String name, String password, String about, String interests) {
        Member m = new Member();
        m.id = members.size() + 1;
        m.name = name;
        m.password = password;
        m.about = about;
        m.interests = interests;
        members.add(m);
    }

    private void picture(int owner, int category, String title, String description) {
        Picture p = new Picture();
        p.id = nextId++;
        p.owner = owner;
        p.category = category;
        p.title = title;
        p.description = description;
        pictures.add(p);
    }

    public void handle(HttpExchange exchange) {
        try {
            Map<String, String> q = new HashMap<String, String>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String field : (query == null ? "" : query).split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    q.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "ISO-8859-1"));
                }
            }
            String reply;
            synchronized (this) {
                reply = answer(q);
            }
            byte[] body = reply.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static int num(Map<String, String> q, String key) {
        String value = q.get(key);
        return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    /** Text as the client shows it: printable ASCII without the field separator. */
    private static String clean(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            out.append(c >= 32 && c < 127 && c != '|' ? c : ' ');
        }
        return out.toString();
    }

    private static String error(String text) {
        return "1|" + text;
    }

    String answer(Map<String, String> q) {
        int request = num(q, "requestid");
        String subscriber = q.get("subscriberid");
        Member me = subscriber == null ? null : sessions.get(subscriber);
        switch (request) {
            case 56: {
                StringBuilder out = new StringBuilder("0|Categories|" + CATEGORIES.length);
                for (int i = 0; i < CATEGORIES.length; i++) {
                    out.append('|').append(i).append('|').append(CATEGORIES[i]);
                }
                return out.toString();
            }
            case 53: {
                Member m = byName(q.get("name"));
                if (m == null || !m.password.equals(q.get("pswd"))) {
                    return error("Wrong name or password");
                }
                sessions.put(subscriber, m);
                return "0|Welcome " + m.name;
            }
            case 54:
                if (me == null) {
                    return error("You are not logged in");
                }
                sessions.remove(subscriber);
                return "0|Goodbye " + me.name;
            case 55:
                return "0|" + question(num(q, "id"), me);
            case 45: {
                Member m = byName(q.get("name"));
                return m == null ? error("No member named " + clean(q.get("name"))) : "0|" + profile(m, me);
            }
            case 44:
            case 48: {
                Member m = byId(num(q, "id"));
                if (m == null) {
                    return error("No such member");
                }
                if (request == 44) {
                    return "0|" + profile(m, me);
                }
                m.hidden = !m.hidden;
                return "0|" + m.name + (m.hidden ? " is hidden now" : " is shown now");
            }
            case 13:
                return "0|" + section(num(q, "id"), num(q, "start"), me);
            case 2:
                return browse(num(q, "pixid"), num(q, "categoryid"), q.get("isbrowsing").equals("1"), me);
            case 12: {
                if (me == null) {
                    return error("Log in to rate");
                }
                Picture p = byPicture(num(q, "pixid"));
                int rating = Math.max(1, Math.min(5, num(q, "rating")));
                p.ratings.put(me.id, rating);
                return "0|" + rating + "|" + average(p) + "|" + p.ratings.size() + "|" + entry(next(p, 1), me);
            }
            case 14: {
                Picture p = byPicture(num(q, "pixid"));
                if (me == null || p == null || p.owner != me.id) {
                    return error("Not your picture");
                }
                p.category = num(q, "categoryid");
                p.title = clean(q.get("name"));
                p.description = clean(q.get("description"));
                p.commentsClosed = !q.get("comments").equals("1");
                p.mode = 1;
                return "0|Saved " + p.title;
            }
            case 49:
            case 52:
                if (me == null && num(q, "id") == 0) {
                    return error("Log in to read your messages");
                }
                if (request == 52) {
                    Message gone = byMessage(num(q, "id"));
                    messages.remove(gone);
                    return "0|" + list(0, num(q, "start"), me);
                }
                return "0|" + list(num(q, "id"), num(q, "start"), me);
            case 50: {
                Message m = byMessage(num(q, "id"));
                if (m == null || me == null || m.to != me.id) {
                    return error("No such message");
                }
                m.read = true;
                return "0|" + m.text;
            }
            case 51:
                return send(num(q, "id"), q.get("private").equals("1"), q.get("list").equals("1"), clean(q.get("msg")), me);
            default:
                return error("Unknown request " + request);
        }
    }

    private String question(int id, Member me) {
        switch (id) {
            case 0:
                return me == null ? "Log in first" : "Log out " + me.name + "?";
            case 1: {
                StringBuilder names = new StringBuilder("Members:");
                for (Member m : members) {
                    names.append(' ').append(m.name);
                }
                return names.toString();
            }
            case 3:
                return pictures.size() + " pictures in " + CATEGORIES.length + " categories";
            default:
                return id == 4 ? "Hide this profile?" : "Show this profile?";
        }
    }

    private String send(int id, boolean isPrivate, boolean list, String text, Member me) {
        if (me == null) {
            return error("Log in to send messages");
        }
        if (isPrivate) {
            Member to = byId(id);
            if (to == null) {
                return error("No such member");
            }
            Message m = new Message();
            m.id = nextId++;
            m.from = me.id;
            m.to = to.id;
            m.text = text;
            messages.add(m);
            return "0|Message sent to " + to.name;
        }
        Picture p = byPicture(id);
        if (p == null || p.commentsClosed) {
            return error("Comments are closed");
        }
        p.comments.add(new String[] {Integer.toString(nextId++), Integer.toString(me.id), text});
        return list ? "0|" + list(id, 0, me) : "0|Comment added to " + p.title;
    }

    /** MenuEntry: id, name, about, interests, pictures, enabled, visible, selectable, checked, image. */
    private String profile(Member m, Member me) {
        int count = 0;
        for (Picture p : pictures) {
            count += p.owner == m.id ? 1 : 0;
        }
        return m.id + "|" + m.name + "|" + m.about + "|" + m.interests + "|" + count + "|1|" + (m.hidden ? 0 : 1)
                + "|" + (m.hidden ? 1 : 0) + "|0|0|";
    }

    /** Entry: owner, owner name, id, category, title, text, mode, my rating, average, votes, category name, rank, closed, hidden, image. */
    private String entry(Picture p, Member me) {
        Integer mine = me == null ? null : p.ratings.get(me.id);
        return p.owner + "|" + byId(p.owner).name + "|" + p.id + "|" + p.category + "|" + p.title + "|" + p.description
                + "|" + p.mode + "|" + (mine == null ? 0 : mine << 8) + "|" + average(p) + "|" + p.ratings.size() + "|"
                + CATEGORIES[p.category] + "|" + rank(p) + "|" + (p.commentsClosed ? 1 : 0) + "|0|0|";
    }

    private static int average(Picture p) {
        int sum = 0;
        for (int r : p.ratings.values()) {
            sum += r;
        }
        return p.ratings.isEmpty() ? 0 : (sum << 8) / p.ratings.size();
    }

    private int rank(Picture p) {
        int rank = 1;
        for (Picture other : pictures) {
            rank += average(other) > average(p) ? 1 : 0;
        }
        return rank;
    }

    /** Frame: previous id (width), next id (height), the picture (the first of the category for -1). */
    private String browse(int id, int category, boolean browsing, Member me) {
        Picture p = byPicture(id);
        if (p == null) {
            for (Picture candidate : pictures) {
                if (candidate.category == category) {
                    p = candidate;
                    break;
                }
            }
        }
        if (p == null) {
            return error("No pictures here yet");
        }
        return "0|" + next(p, -1).id + "|" + next(p, 1).id + "|" + entry(p, me);
    }

    /** The picture step places on from p in its category, round. */
    private Picture next(Picture p, int step) {
        List<Picture> same = new ArrayList<Picture>();
        for (Picture candidate : pictures) {
            if (candidate.category == p.category) {
                same.add(candidate);
            }
        }
        return same.get((same.indexOf(p) + step + same.size()) % same.size());
    }

    /** Section: style, start, total, page size, count, entries; id -1 is the own pictures with their stats. */
    private String section(int id, int start, Member me) {
        List<Picture> chosen = new ArrayList<Picture>();
        for (Picture p : pictures) {
            if (p.owner == (id == -1 ? (me == null ? -2 : me.id) : id)) {
                chosen.add(p);
            }
        }
        StringBuilder out = new StringBuilder("0|" + start + "|" + chosen.size() + "|" + PAGE);
        List<Picture> page = chosen.subList(Math.min(start, chosen.size()), Math.min(start + PAGE, chosen.size()));
        out.append('|').append(page.size());
        for (Picture p : page) {
            out.append('|').append(entry(p, me));
            if (id == -1) {
                int[] votes = new int[5];
                for (int r : p.ratings.values()) {
                    votes[r - 1]++;
                }
                out.append('|').append(p.mode == 1 ? "Waiting for review" : "Open for rating").append("|10|5");
                for (int v : votes) {
                    out.append('|').append(v);
                }
            }
        }
        return out.toString();
    }

    /** RemoteList: version (0 inbox, else picture), start, total, page size, count, items. */
    private String list(int id, int start, Member me) {
        List<String> items = new ArrayList<String>();
        if (id == 0) {
            for (Message m : messages) {
                if (m.to == me.id) {
                    String preview = m.text.length() > 12 ? m.text.substring(0, 12) : m.text;
                    items.add(m.id + "|" + m.from + "|" + byId(m.from).name + "|" + preview + "|" + m.text + "|"
                            + (m.isPrivate ? 1 : 0) + "|" + (m.read ? 1 : 0) + "|0|0|1");
                }
            }
        } else {
            Picture p = byPicture(id);
            for (String[] c : p == null ? new ArrayList<String[]>() : p.comments) {
                items.add(c[0] + "|" + c[1] + "|" + byId(Integer.parseInt(c[1])).name + "|" + c[2] + "|" + c[2] + "|0|1|0|0|1");
            }
        }
        List<String> page = items.subList(Math.min(start, items.size()), Math.min(start + PAGE, items.size()));
        StringBuilder out = new StringBuilder(id + "|" + start + "|" + items.size() + "|" + PAGE + "|" + page.size());
        for (String item : page) {
            out.append('|').append(item);
        }
        return out.toString();
    }

    private Member byName(String name) {
        for (Member m : members) {
            if (m.name.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return m;
            }
        }
        return null;
    }

    private Member byId(int id) {
        for (Member m : members) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    private Picture byPicture(int id) {
        for (Picture p : pictures) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private Message byMessage(int id) {
        for (Message m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        new PixServer(args.length > 0 ? Integer.parseInt(args[0]) : 8003);
    }
}
