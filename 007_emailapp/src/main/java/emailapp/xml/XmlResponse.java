package emailapp.xml;

import emailapp.protocol.Response;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A SyncML reply and the XML helpers that read it. The reply is
 * SyncML(SyncHdr(Source/LocURI account id, Target/LocURI "/email/store/session", Status,
 * Result, MaxAge, Features), SyncBody(Status(CmdRef, Cmd, Data)*, Results(CmdRef, TargetRef,
 * Item*)*)). A command's slot is the kind of request item it answers (ListItem.kind); the server
 * echoes it in each Status as Cmd.
 */
public final class XmlResponse extends Response {

    public String maxAge;
    public boolean featureFlag;
    public boolean success;
    private final String xml;
    private final Hashtable statuses = new Hashtable();

    public XmlResponse(String xml) {
        this.xml = xml == null ? "" : xml;
        this.body = this.xml;
        String header = getHeader();
        String age = getValue(header, "MaxAge");
        maxAge = age.length() == 0 ? null : age;
        featureFlag = getValue(header, "Features").indexOf("notify") > -1;
        success = getResultCode() == 200 || getResultCode() == 212;
    }

    public String getXml() {
        return xml;
    }

    public String getHeader() {
        return getValue(xml, "SyncHdr");
    }

    public String getBody() {
        return getValue(xml, "SyncBody");
    }

    public String getAccountId() {
        return getValue(getValue(getHeader(), "Source"), "LocURI");
    }

    public short getStatusCode() {
        return (short) parse(getValue(getHeader(), "Status"), 500);
    }

    public int getResultCode() {
        return parse(getValue(getHeader(), "Result"), 500);
    }

    public void setCommandStatus(String cmdRef, short code) {
        if (cmdRef != null) {
            statuses.put(cmdRef, new Short(code));
        }
    }

    /** The CmdRef of the command of the given kind, or "" when the reply has none. */
    public String getStringField(short kind) {
        XmlCursor pos = new XmlCursor();
        String body = getBody();
        while (findNode(body, pos.offset, "Status", pos)) {
            if (String.valueOf(kind).equals(getValue(pos.text, "Cmd"))) {
                return getValue(pos.text, "CmdRef");
            }
        }
        return "";
    }

    /**
     * The status of the command of the given kind; 404 when the reply has none. A reply handed on
     * before its statuses were read (the 205 that a version check keeps) reads it from its body.
     */
    public short getCode(short kind) {
        Short code = (Short) statuses.get(getStringField(kind));
        XmlCursor pos = new XmlCursor();
        while (code == null && findNode(getBody(), pos.offset, "Status", pos)) {
            if (String.valueOf(kind).equals(getValue(pos.text, "Cmd"))) {
                code = new Short((short) parse(getValue(pos.text, "Data"), -1));
            }
        }
        return code == null ? 404 : code.shortValue();
    }

    /** Statuses of 400 and above, and unparsable ones, are errors. */
    public boolean isError(short code) {
        return code < 0 || code >= 400;
    }

    public static String statusText(short status) {
        switch (status) {
            case 401:
                return "Not authorized";
            case 407:
                return "Sign in required";
            case 205:
                return "New version";
            case 405:
                return "Version not supported";
            default:
                return "Error " + status;
        }
    }

    // ---- XML helpers

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Finds the next element named tag at or after from: its content goes to cursor.text and the
     * offset after it to cursor.offset, its attributes named in names to values ("" when absent).
     * Returns the content, or "" when there is none; with emptyOnly the attributes of an element
     * are read even when it has no content.
     */
    public static String findElement(String xml, String tag, String[] names, String[] values, XmlCursor cursor,
            int from, boolean emptyOnly) {
        if (xml == null) {
            return "";
        }
        int start = Math.max(0, from);
        while (true) {
            int open = xml.indexOf("<" + tag, start);
            if (open < 0) {
                if (cursor != null) {
                    cursor.text = "";
                    cursor.offset = xml.length();
                }
                return "";
            }
            int nameEnd = open + tag.length() + 1;
            if (nameEnd >= xml.length()) {
                return "";
            }
            char c = xml.charAt(nameEnd);
            if (c != '>' && c != ' ' && c != '/') {
                start = nameEnd;
                continue;
            }
            int close = xml.indexOf('>', nameEnd);
            if (close < 0) {
                if (cursor != null) {
                    cursor.text = "";
                    cursor.offset = xml.length();
                }
                return "";
            }
            String attrs = xml.substring(nameEnd, close);
            for (int i = 0; names != null && i < names.length; i++) {
                values[i] = attribute(attrs, names[i]);
            }
            String content;
            int end;
            if (attrs.endsWith("/")) {
                content = "";
                end = close + 1;
            } else {
                int depth = 1;
                int at = close + 1;
                int contentEnd = xml.length();
                end = xml.length();
                while (depth > 0) {
                    int nextOpen = xml.indexOf("<" + tag, at);
                    int nextClose = xml.indexOf("</" + tag + ">", at);
                    if (nextClose < 0) {
                        break;
                    }
                    if (nextOpen >= 0 && nextOpen < nextClose && isTag(xml, nextOpen, tag)) {
                        depth++;
                        at = nextOpen + tag.length() + 1;
                    } else {
                        depth--;
                        at = nextClose + tag.length() + 3;
                        if (depth == 0) {
                            contentEnd = nextClose;
                            end = at;
                        }
                    }
                }
                content = xml.substring(close + 1, Math.min(contentEnd, xml.length()));
            }
            if (cursor != null) {
                cursor.text = content;
                cursor.offset = end;
            }
            return unescape(content);
        }
    }

    private static boolean isTag(String xml, int open, String tag) {
        int after = open + tag.length() + 1;
        if (after >= xml.length()) {
            return false;
        }
        char c = xml.charAt(after);
        return c == '>' || c == ' ' || c == '/';
    }

    private static String attribute(String attrs, String name) {
        int at = attrs.indexOf(" " + name + "=\"");
        if (at < 0) {
            return "";
        }
        int start = at + name.length() + 3;
        int end = attrs.indexOf('"', start);
        return end < 0 ? "" : unescape(attrs.substring(start, end));
    }

    /** Element content keeps nested markup; only a leaf's entities are turned back to text. */
    private static String unescape(String s) {
        if (s.indexOf('<') >= 0 || s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                int semi = s.indexOf(';', i);
                String ent = semi < 0 ? "" : s.substring(i + 1, semi);
                if (ent.equals("lt")) {
                    c = '<';
                } else if (ent.equals("gt")) {
                    c = '>';
                } else if (ent.equals("amp")) {
                    c = '&';
                } else if (ent.equals("quot")) {
                    c = '"';
                } else if (ent.equals("apos")) {
                    c = '\'';
                } else {
                    semi = i;
                }
                i = semi;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** The text for use in XML content or attributes. */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Content of the first element named tag, or "". */
    public static String getValue(String xml, String tag) {
        return findElement(xml, tag, null, null, null, 0, false);
    }

    /** Content of the first element named tag, with the named attributes. */
    public static String findText(String xml, String tag, String[] names, String[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = "";
        }
        return findElement(xml, tag, names, values, null, 0, false);
    }

    /** Finds the next element named tag at or after from; false when there is none. */
    public static boolean findNode(String xml, int from, String tag, XmlCursor cursor) {
        if (xml == null || from >= xml.length()) {
            return false;
        }
        int start = Math.max(0, from);
        int open = xml.indexOf("<" + tag, start);
        while (open >= 0 && !isTag(xml, open, tag)) {
            open = xml.indexOf("<" + tag, open + 1);
        }
        if (open < 0) {
            return false;
        }
        findElement(xml, tag, null, null, cursor, open, false);
        return true;
    }

    /** "./MailboxView/Inbox/p1" split at prefix "./MailboxView/" gives {"Inbox", "p1"}. */
    public static String[] splitPath(String prefix, String uri) {
        if (uri == null || !uri.startsWith(prefix)) {
            return new String[]{"", ""};
        }
        String rest = uri.substring(prefix.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? new String[]{rest, ""} : new String[]{rest.substring(0, slash), rest.substring(slash + 1)};
    }

    /** The Target LocURI of the header below prefix: {prefix, session id}. */
    public static String[] findTarget(String prefix, String header) {
        String uri = getValue(getValue(header, "Target"), "LocURI");
        if (!uri.startsWith(prefix)) {
            return new String[]{prefix, ""};
        }
        String rest = uri.substring(prefix.length());
        return new String[]{prefix, rest.startsWith("/") ? rest.substring(1) : rest};
    }

    /** Every element named tag: its content to names, its attribute to addresses. */
    public static void collectRecipients(XmlCursor cursor, String xml, Vector names, Vector addresses, String tag,
            String attr) {
        String[] value = new String[1];
        int at = 0;
        while (xml != null) {
            int open = xml.indexOf("<" + tag, at);
            while (open >= 0 && !isTag(xml, open, tag)) {
                open = xml.indexOf("<" + tag, open + 1);
            }
            if (open < 0) {
                return;
            }
            names.addElement(findElement(xml, tag, new String[]{attr}, value, cursor, open, false));
            addresses.addElement(value[0]);
            at = cursor.offset;
        }
    }
}
