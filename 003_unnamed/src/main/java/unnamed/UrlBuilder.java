/*
 * Builds a URL from a base address and a query of name=value pairs joined by '&'. String values go
 * through encode, which keeps letters, digits and -_.* as they are, turns spaces into '+' and
 * percent-encodes everything else; int and boolean values are appended unencoded. toString joins
 * base and query with "/?" only when at least one parameter was added.
 */
package unnamed;

public final class UrlBuilder {
    /**
     * Filled on first use by getSafeChars with 67 characters and reused after that.
     */
    private static char[] safeChars;
    private String baseUrl;
    private StringBuffer query;

    public UrlBuilder(final String baseUrl) {
        this.baseUrl = baseUrl;
        this.query = new StringBuffer();
    }
    
    // Percent-encodes characters outside the safe set; spaces become '+'.
    private static String encode(final String text) {
        final char[] safeChars = getSafeChars();
        final StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            boolean safe = false;
            // Linear scan of the safe set that stops after the first match because safe becomes
            // true.
            for (int n = 0; n < safeChars.length && !safe; safe = (c == safeChars[n]), ++n) {}
            if (safe) {
                if (c == ' ') {
                    c = '+';
                }
                sb.append(c);
            } else {
                // Only the low 8 bits of the char are passed to HexUtil, so each unsafe char
                // becomes one '%' group.
                final String hex = HexUtil.toHex((byte) c);
                sb.append('%');
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    public final void addParam(final String name, final String value) {
        this.appendParam(name, value, true);
    }

    public final void addIntParam(final String name, final int value) {
        // Numbers and booleans are never encoded; a boolean is sent as 1 or 0.
        this.appendParam(name, Integer.toString(value), false);
    }

    public final void addBoolParam(final String name, final boolean value) {
        this.appendParam(name, value ? "1" : "0", false);
    }

    private void appendParam(final String name, String value, final boolean encoded) {
        // A null value is sent as an empty value, giving "name=", and a message goes to standard
        // error.
        if (value == null) {
            value = "";
            System.err.println("URL:inName: is null..replaced with \"\"");
        }
        if (encoded) {
            value = encode(value);
        }
        if (this.query.length() > 0) {
            this.query.append('&');
        }
        this.query.append(name).append('=').append(value);
    }

    public final String toString() {
        // Capacity covers the base, the query and the two characters of "/?".
        final int n = this.baseUrl.length() + this.query.length() + 2;
        final StringBuffer sb;
        (sb = new StringBuffer(n)).append(this.baseUrl);
        if (this.query.length() > 0) {
            // Base "svc" with a=1 and b="x y" gives "svc/?a=1&b=x+y".
            sb.append("/?").append(this.query);
        }
        return sb.toString();
    }
    
    private static char[] getSafeChars() {
        if (UrlBuilder.safeChars == null) {
            UrlBuilder.safeChars = new char[256];
            int n = 0;
            for (int i = 97; i <= 122; ++i) {
                UrlBuilder.safeChars[n++] = (char) i;
            }
            for (int j = 65; j <= 90; ++j) {
                UrlBuilder.safeChars[n++] = (char) j;
            }
            for (int k = 48; k <= 57; ++k) {
                UrlBuilder.safeChars[n++] = (char) k;
            }
            UrlBuilder.safeChars[n++] = ' ';
            UrlBuilder.safeChars[n++] = '-';
            UrlBuilder.safeChars[n++] = '_';
            UrlBuilder.safeChars[n++] = '.';
            UrlBuilder.safeChars[n] = '*';
        }
        return UrlBuilder.safeChars;
    }
}
