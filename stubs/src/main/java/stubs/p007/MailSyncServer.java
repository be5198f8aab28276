/*
 * Runs an HTTP handler on the loopback address that turns each posted XML request into an XML
 * reply, keeping users, their mailboxes, sessions and pending alerts in maps. handle reads the
 * whole body and calls answer while holding this object's monitor, the same lock the public set-up
 * and query methods take, so test code and requests see one state. answer parses the document and
 * settles the sign-in from the header's Cred, a command's User and Pass, or a known SessionID;
 * each request whose password matches starts a new session. Only Get elements in SyncBody are run,
 * and only when the status is 200 or 205: command appends a Status for each and a Results block
 * when it produced any. An exception while answering gives HTTP 400 with no body.
 */
package stubs.p007;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the mail sync server of part 007: takes the SyncML-style requests that the e-mail
 * client posts (application/vnd.syncml+xml) and answers each command (Get with CmdID, Cmd kind,
 * fields F, lists L, parameters P) with a Status, and with Results where the kind asks for data.
 * Users, their mailboxes and messages live in memory; sign-in, fetch, send, delete, flag and
 * draft requests change them. Kinds: 0 reply (flagged "all" in its fourth list: to the original's sender and
 * recipients but the user), 1 mailbox list, 2 page of a mailbox (the newest messages, as many as field 3 asks and at least 20,
 * oldest first), 3 message
 * content (1024 bytes from the offset in P109), 4 forward, 5 new message, 6 delete, 7 option,
 * 11 flag, 12 draft, 14 profile (P300: 0 version, 1 status, 3 profile), 15 notification mode,
 * 16 upgrade offer (Status 205 when the client's x-rel header is not the latest version). A request signs in
 * with Cred (Base64 of "user:password", or User and Pass in a command's Cred, as a request resent
 * after a 407 has them) or carries the SessionID that a sign-in gave; without either the answer is 407, with a wrong password 401.
 * A version check (kind 14, P300 0) from a client whose x-rel header is not the server's latest
 * version is answered 205; neither it nor an upgrade request needs a sign-in.
 * Usage: stubs.p007.MailSyncServer [port] [latest version] (default 8007, 2.1).
 */
public final class MailSyncServer implements HttpHandler {

    static final class Message {
        String id, from, fromName, subject, body, date;
        List<String> to = new ArrayList<String>();
        List<String> cc = new ArrayList<String>();
        boolean seen, flagged, answered;
    }

    static final class User {
        String address, password, name, notification = "off", terms;
        Map<String, List<Message>> boxes = new LinkedHashMap<String, List<Message>>();

        User(String address, String password, String name) {
            this.address = address;
            this.password = password;
            this.name = name;
            for (String box : new String[]{"Inbox", "Drafts", "Sent", "Trash"}) {
                boxes.put(box, new ArrayList<Message>());
            }
        }
    }

    private static final String[] FUNCTIONS = {"inbox", "drafts", "sent", "trash"};
    static final int PAGE = 20;
    static final int CHUNK = 1024;

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, String> alerts = new HashMap<String, String>();
    private final String latest;
    private int nextId = 1;

    public MailSyncServer(int port, String latest) throws Exception {
        this.latest = latest;
        User alice = user("alice@mail.example", "secret", "Alice");
        user("bob@mail.example", "secret2", "Bob");
        StringBuilder longBody = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            longBody.append("Line ").append(i).append(" of the quarterly report, with figures and notes.\n");
        }
        Message lunch = message("bob@mail.example", "Bob", "Lunch on Friday?", "Shall we meet at noon?\nMenu: www.lunch.example\nBook on +1 (555) 123-4567\nBob",
                "alice@mail.example");
        lunch.to.add("carol@post.example");
        deliver(lunch, alice, "Inbox");
        deliver(message("carol@post.example", "Carol", "Quarterly report", longBody.toString(),
                "alice@mail.example"), alice, "Inbox");
        Message read = message("news@mail.example", "Mail News", "Welcome", "Welcome to your mailbox.",
                "alice@mail.example");
        read.seen = true;
        deliver(read, alice, "Inbox");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8007;
        new MailSyncServer(port, args.length > 1 ? args[1] : "2.1").start();
        System.out.println("mail sync server on http://127.0.0.1:" + port + "/sync");
    }

    /** Adds a user with an empty set of mailboxes. */
    public synchronized User user(String address, String password, String name) {
        User u = new User(address, password, name);
        users.put(address, u);
        return u;
    }

    /** A message of the given mailbox of a user, newest first; null when there is none. */
    public synchronized Message find(String address, String box, String subject) {
        for (Message m : users.get(address).boxes.get(box)) {
            if (m.subject.equals(subject)) {
                return m;
            }
        }
        return null;
    }

    /** Mail from outside the server arrives in the user's inbox. */
    public synchronized void receive(String to, String from, String subject, String body) {
        deliver(message(from, from, subject, body, to), users.get(to), "Inbox");
    }

    /** Whether the user's message of that subject is marked seen. */
    public synchronized boolean seen(String address, String box, String subject) {
        return find(address, box, subject).seen;
    }

    /** Ends every session, as a server restart does; the next request without Cred gets 407. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    /** Terms the user is shown at the next account set-up; showing them once counts as accepted. */
    public synchronized void terms(String address, String text) {
        users.get(address).terms = text;
    }

    /** A notice the user sees with the next reply (an Alert in its header). */
    public synchronized void alert(String address, String text) {
        alerts.put(address, text);
    }

    public synchronized int count(String address, String box) {
        return users.get(address).boxes.get(box).size();
    }

    public synchronized String notification(String address) {
        return users.get(address).notification;
    }

    private Message message(String from, String fromName, String subject, String body, String to) {
        Message m = new Message();
        m.id = "m" + nextId++;
        m.from = from;
        m.fromName = fromName;
        m.subject = subject;
        m.body = body;
        m.date = "2026-12-" + (10 + nextId % 10) + " 09:" + (10 + nextId % 50);
        if (to != null && to.length() > 0) {
            m.to.add(to);
        }
        return m;
    }

    private static void deliver(Message m, User u, String box) {
        u.boxes.get(box).add(0, m);
    }

    public void handle(HttpExchange ex) {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
            String release = ex.getRequestHeaders().getFirst("x-rel");
            String reply;
            synchronized (this) {
                reply = answer(new String(bytes.toByteArray(), "UTF-8"), release);
            }
            byte[] out = reply.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/vnd.syncml+xml");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** The reply to one request. */
    String answer(String request, String release) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(request.getBytes("UTF-8")));
        Element hdr = child(doc.getDocumentElement(), "SyncHdr");
        String account = text(child(child(hdr, "Source"), "LocURI"));
        String store = text(child(child(hdr, "Target"), "LocURI"));
        String cred = text(child(hdr, "Cred"));
        String sid = text(child(hdr, "SessionID"));
        List<Element> cmds = children(child(doc.getDocumentElement(), "SyncBody"), "Get");

        for (Element c : cmds) {
            Element item = child(c, "Cred");
            if (cred.length() == 0 && item != null) {
                cred = Base64.getEncoder().encodeToString(
                        (text(child(item, "User")) + ":" + text(child(item, "Pass"))).getBytes("UTF-8"));
            }
        }
        User u = null;
        int status = 200;
        if (cred.length() > 0) {
            String[] pair = new String(Base64.getDecoder().decode(cred), "UTF-8").split(":", 2);
            User found = users.get(pair[0]);
            String pass = pair.length > 1 ? pair[1] : "";
            int slash = pass.indexOf('/');
            if (slash >= 0) {
                pass = pass.substring(0, slash);
            }
            if (found != null && found.password.equals(pass)) {
                u = found;
                sid = "s" + Long.toHexString(System.nanoTime());
                sessions.put(sid, u);
            } else {
                status = 401;
            }
        } else if (sessions.containsKey(sid)) {
            u = sessions.get(sid);
        } else if (!isVersionCheck(cmds)) {
            status = 407;
        }
        if (status == 200 && isVersionCheck(cmds) && !"16".equals(text(child(cmds.get(0), "Cmd")))
                && release != null && !release.equals(latest)) {
            status = 205;
        }

        StringBuilder body = new StringBuilder();
        if (status == 200 || status == 205) {
            for (Element cmd : cmds) {
                command(cmd, u, release, body);
            }
            if (status == 205) {
                body.append("<DevInf><SwV>").append(latest).append("</SwV></DevInf>");
            }
        }
        StringBuilder sb = new StringBuilder("<SyncML><SyncHdr><Source><LocURI>").append(esc(account))
                .append("</LocURI></Source><Target><LocURI>").append(esc(store));
        if (u != null) {
            sb.append('/').append(esc(sid));
        }
        sb.append("</LocURI></Target><Status>").append(status).append("</Status><Result>")
                .append(status == 200 ? 212 : status).append("</Result><MaxAge>1800</MaxAge>")
                .append(u != null && !"off".equals(u.notification) ? "<Features>notify</Features>" : "")
                .append(u != null && alerts.containsKey(u.address)
                        ? "<Alert><Item><Data>" + esc(alerts.remove(u.address)) + "</Data></Item></Alert>" : "")
                .append("</SyncHdr><SyncBody>").append(body).append("</SyncBody></SyncML>");
        return sb.toString();
    }

    /** A version check or an upgrade request, which a device makes without signing in. */
    private static boolean isVersionCheck(List<Element> cmds) {
        for (Element c : cmds) {
            String kind = text(child(c, "Cmd"));
            if ("14".equals(kind) && "0".equals(param(c, "300")) || "16".equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private void command(Element cmd, User u, String release, StringBuilder out) {
        String id = text(child(cmd, "CmdID"));
        int kind = Integer.parseInt(text(child(cmd, "Cmd")));
        List<String> f = fields(cmd);
        int code = 200;
        StringBuilder results = new StringBuilder();
        switch (kind) {
            case 1:
                results.append("<TargetRef>./MailboxView/</TargetRef>");
                int i = 0;
                for (Map.Entry<String, List<Message>> e : u.boxes.entrySet()) {
                    int unseen = 0;
                    for (Message m : e.getValue()) {
                        unseen += m.seen ? 0 : 1;
                    }
                    results.append("<Item><Source><LocURI>./MailboxView/").append(e.getKey()).append('/')
                            .append(e.getKey().toLowerCase()).append("</LocURI></Source><Data><OzMail><Mailbox>")
                            .append("<MailboxName Type=\"").append(e.getKey().toLowerCase()).append("\">").append(e.getKey())
                            .append("</MailboxName>")
                            .append("<Properties function=\"").append(FUNCTIONS[i++])
                            .append("\" readonly=\"false\" noreply=\"false\" noclear=\"false\" remote=\"true\"/>")
                            .append("<Unseen>").append(unseen).append("</Unseen><Total>").append(e.getValue().size())
                            .append("</Total></Mailbox></OzMail></Data></Item>");
                }
                break;
            case 2: {
                String box = box(u, f.get(1));
                List<Message> list = u.boxes.get(box);
                if (list == null) {
                    code = 404;
                    break;
                }
                int shown = Math.min(list.size(), Math.max(PAGE, parse(f.get(3), 0)));
                results.append("<TargetRef>./MailboxView/").append(box).append('/').append(box.toLowerCase())
                        .append("</TargetRef>");
                for (int at = shown - 1; at >= 0; at--) {
                    Message m = list.get(at);
                    results.append("<Item><Source><LocURI>./MessageView/").append(m.id).append('/').append(m.id)
                            .append("</LocURI></Source><Data><Message attachment=\"false\" seen=\"").append(m.seen)
                            .append("\">").append(header(m)).append("</Message></Data></Item>");
                }
                results.append("<Item><Page ended=\"").append(shown == list.size()).append("\"/></Item>");
                break;
            }
            case 3: {
                String box = box(u, f.get(0));
                Message m = find(u, box, f.get(1));
                if (m == null) {
                    code = 404;
                    break;
                }
                int offset = Math.max(0, parse(param(cmd, "109"), 0));
                int size = parse(param(cmd, "110"), CHUNK);
                int end = Math.min(m.body.length(), offset + size);
                m.seen = true;
                results.append("<TargetRef>./MailboxView/").append(box).append('/').append(box.toLowerCase())
                        .append("</TargetRef><Item><Source><LocURI>./MessageView/").append(m.id).append('/')
                        .append(m.id).append("</LocURI></Source><Data><Message attachment=\"false\" seen=\"true\">")
                        .append(offset == 0 ? header(m) : "").append("<Content><ContentData totalsize=\"")
                        .append(m.body.length()).append("\" currentsize=\"").append(end - offset)
                        .append("\" converted=\"text\" ended=\"").append(end == m.body.length()).append("\" offset=\"")
                        .append(offset).append("\">").append(esc(m.body.substring(offset, end)))
                        .append("</ContentData></Content></Message></Data></Item>");
                break;
            }
            case 0:
            case 4:
            case 5:
            case 12: {
                Message m = message(u.address, u.name, f.get(4), f.get(12), null);
                m.to.addAll(list(cmd, 0));
                m.seen = true;
                Message original = kind == 0 || kind == 4 ? find(u, box(u, f.get(1)), f.get(0)) : null;
                if (original != null) {
                    original.answered |= kind == 0;
                    if (kind == 0 && list(cmd, 3).contains("all")) {
                        List<String> all = new ArrayList<String>(original.to);
                        all.add(0, original.from);
                        all.addAll(original.cc);
                        for (String to : all) {
                            if (!to.equals(u.address) && !m.to.contains(to)) {
                                m.to.add(to);
                            }
                        }
                    }
                    if (kind == 4) {
                        m.body = m.body + "\n\n---- " + original.fromName + " <" + original.from + ">\n" + original.body;
                    }
                }
                if (kind == 12) {
                    deliver(m, u, "Drafts");
                    break;
                }
                if (m.to.isEmpty()) {
                    code = 406;
                    break;
                }
                for (String to : m.to) {
                    User r = users.get(to);
                    if (r != null) {
                        Message copy = message(m.from, m.fromName, m.subject, m.body, to);
                        deliver(copy, r, "Inbox");
                    }
                }
                deliver(m, u, "Sent");
                break;
            }
            case 6: {
                String box = box(u, f.get(0));
                Message m = find(u, box, f.get(1));
                if (m == null) {
                    code = 404;
                    break;
                }
                u.boxes.get(box).remove(m);
                if (!box.equals("Trash")) {
                    deliver(m, u, "Trash");
                }
                break;
            }
            case 11: {
                Message m = find(u, box(u, f.get(0)), f.get(1));
                if (m == null) {
                    code = 404;
                    break;
                }
                for (String flag : list(cmd, 0)) {
                    if (flag.startsWith("3=")) {
                        m.seen = flag.endsWith("true");
                    }
                }
                break;
            }
            case 14:
                if ("3".equals(param(cmd, "300")) && u.terms != null) {
                    results.append("<Item><Data><OzMail><Profile category=\"term\"><ProfileEntry id=\"text\">")
                            .append(esc(u.terms)).append("</ProfileEntry></Profile></OzMail></Data></Item>");
                    u.terms = null;
                } else if ("3".equals(param(cmd, "300"))) {
                    results.append("<Item><Data><OzMail><Profile category=\"user\"><ProfileEntry id=\"email\">")
                            .append(esc(u.address)).append("</ProfileEntry><ProfileEntry id=\"name\">").append(esc(u.name))
                            .append("</ProfileEntry></Profile></OzMail></Data></Item>");
                }
                break;
            case 15:
                u.notification = "0".equals(f.get(3)) ? "all" : "off";
                break;
            case 16:
                results.append("<Upgrade><Status>").append(latest.equals(release) ? 200 : 205).append("</Status><Text>Version ").append(latest)
                        .append(" is available.</Text><Url>http://127.0.0.1/mail.jad</Url><DevInf><SwV>").append(latest)
                        .append("</SwV></DevInf></Upgrade>");
                break;
            default:
                break;
        }
        out.append("<Status><CmdRef>").append(id).append("</CmdRef><Cmd>").append(kind).append("</Cmd><Data>")
                .append(code).append("</Data></Status>");
        if (results.length() > 0) {
            out.append("<Results><CmdRef>").append(id).append("</CmdRef>").append(results).append("</Results>");
        }
    }

    private String header(Message m) {
        StringBuilder sb = new StringBuilder("<Header><Subject>").append(esc(m.subject)).append("</Subject><From address=\"")
                .append(esc(m.from)).append("\">").append(esc(m.fromName)).append("</From><To count=\"").append(m.to.size())
                .append("\">");
        for (String to : m.to) {
            sb.append("<Recipient address=\"").append(esc(to)).append("\">").append(esc(to)).append("</Recipient>");
        }
        sb.append("</To><Cc count=\"0\"></Cc><Date>").append(m.date).append("</Date><FlagSet><Flag id=\"f\">")
                .append(m.flagged ? "flagged " : "").append(m.answered ? "answered" : "").append("</Flag></FlagSet><DisplaySize>")
                .append(m.body.length()).append("</DisplaySize></Header>");
        return sb.toString();
    }

    private static String box(User u, String name) {
        for (String b : u.boxes.keySet()) {
            if (b.equalsIgnoreCase(name)) {
                return b;
            }
        }
        return "Inbox";
    }

    private static Message find(User u, String box, String id) {
        for (Message m : u.boxes.get(box)) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Element child(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static List<Element> children(Node parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Node n) {
        return n == null ? "" : n.getTextContent();
    }

    /** The F fields of a command in order; a list L counts as one field of its joined values. */
    private static List<String> fields(Element cmd) {
        List<String> f = new ArrayList<String>();
        for (Node n = cmd.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("F") || n.getNodeName().equals("L")) {
                f.add(text(n));
            }
        }
        while (f.size() < 16) {
            f.add("");
        }
        return f;
    }

    /** The values of the index-th list L of a command. */
    private static List<String> list(Element cmd, int index) {
        List<Element> lists = children(cmd, "L");
        List<String> values = new ArrayList<String>();
        if (index < lists.size()) {
            NodeList fs = lists.get(index).getElementsByTagName("F");
            for (int i = 0; i < fs.getLength(); i++) {
                if (text(fs.item(i)).trim().length() > 0) {
                    values.add(text(fs.item(i)).trim());
                }
            }
        }
        return values;
    }

    private static String param(Element cmd, String id) {
        for (Element p : children(cmd, "P")) {
            if (p.getAttribute("id").equals(id)) {
                return p.getAttribute("v");
            }
        }
        return "";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
