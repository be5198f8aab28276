/*
 * Keeps a primary and a backup server host and path as public static fields, and provides encode,
 * which percent-escapes a fixed set of punctuation and whitespace characters in a string, one
 * character at a time. Letters, digits, '.', '_', '+' and any non-ASCII character pass through
 * unchanged.
 */
package unnamed;

/**
 * Holds the server location and encodes URL components.
 */
public final class ServerUrls {
    // TODO do we need both?
    public static String host = "server.example";
    /**
     * These fields are public and non-final, so any code can reassign them at run time.
     */
    public static String path = "/app/web";
    public static String backupHost = "server.example";
    public static String backupPath = "/app/web";

    static {
        new StringBuffer().append("http://").append(host).append(path).toString();
        new StringBuffer().append("http://").append(backupHost).append(backupPath).toString();
    }

    /**
     * Returns null for null input, so an optional value can be passed straight through. Each
     * character named in the switch becomes '%' plus its two uppercase hex digits; for example, "a
     * b/c" yields "a%20b%2Fc".
     */
    public static String encode(String url) {
        if (url == null) {
            return null;
        }

        // The starting capacity is only the unescaped length; the buffer grows as each escaped
        // character adds two more.
        StringBuffer ret = new StringBuffer(url.length());
        char ch;

        for (int i = 0; i < url.length(); ++i) {
            switch (ch = url.charAt(i)) {
                case '#':
                    ret.append("%23"); // # &#35;
                    break;
                case '$':
                    ret.append("%24"); // $ &#36;
                    break;
                // Because '%' itself is escaped, encoding is not idempotent: encoding "%20" again
                // gives "%2520", so apply it once to each raw component.
                case '%':
                    ret.append("%25"); // % &#37;
                    break;
                case '&':
                    ret.append("%26"); // & &amp;
                    break;
                case '\'':
                    ret.append("%27"); // '
                    break;
                // Dash and tilde are escaped here too, while '.', '_' and '+' fall through to the
                // default branch unchanged.
                case '-':
                    ret.append("%2D"); // - - Dash
                    break;
                case '/':
                    ret.append("%2F"); // / /
                    break;
                case ':':
                    ret.append("%3A"); // : :
                    break;
                case ';':
                    ret.append("%3B"); // ; ;
                    break;
                case '<':
                    ret.append("%3C"); // < &lt;
                    break;
                case '=':
                    ret.append("%3D"); // =
                    break;
                case '>':
                    ret.append("%3E"); // > &gt;
                    break;
                case '?':
                    ret.append("%3F"); // ?
                    break;
                case '@':
                    ret.append("%40"); // @ &#64;
                    break;
                case '[':
                    ret.append("%5B"); // [
                    break;
                case ']':
                    ret.append("%5D"); // ]
                    break;
                case '^':
                    ret.append("%5E"); // ^
                    break;
                case '`':
                    ret.append("%60"); // `
                    break;
                case '{':
                    ret.append("%7B"); // {
                    break;
                case '|':
                    ret.append("%7C"); // |
                    break;
                case '}':
                    ret.append("%7D"); // }
                    break;
                case '~':
                    ret.append("%7E"); // ~
                    break;
                case ' ':
                    ret.append("%20"); // space
                    break;
                case '\t':
                    ret.append("%09"); // Tab character
                    break;
                case '\n':
                    ret.append("%0A"); // LF
                    break;
                case '\r':
                    ret.append("%0D"); // CR
                    break;
                // The character is copied as is, so a non-ASCII character is not turned into
                // escaped UTF-8 bytes.
                default:
                    ret.append(ch);
                    break;
            }
        }

        return ret.toString();
    }
}
