package unnamed;

// Reads delimiter-separated tokens from a byte buffer.
public final class TokenReader {
    private String delimiters;
    private byte[] data;
    private int length;
    private int position;

    /**
     * Any char in delimiters ends a token. position is a byte index into data.
     */
    public TokenReader(final byte[] data, final String delimiters) {
        this.delimiters = delimiters;
        this.data = data;
        this.length = this.data.length;
        this.position = 0;
    }

    public TokenReader(final String s, final String s2) {
        // Uses the platform default encoding.
        this(s.getBytes(), s2);
    }

    public final boolean hasMore() {
        if (this.position < this.length) {
            return true;
        }
        return false;
    }

    public final String readString() {
        // data becomes null once the end is reached, so later reads return null. readInt then
        // returns 0.
        if (this.data == null) {
            return null;
        }
        final int n;
        // A token runs to the nearest delimiter or to the end. Advancing by n + 1 also skips the
        // delimiter. Adjacent delimiters give "".
        final String s = new String(this.data, this.position, n = this.findNextDelimiter() - this.position);
        this.advance(n + 1);
        return s;
    }

    public final int readInt() {
        final String string = this.readString();
        int int1 = 0;
        try {
            int1 = Integer.parseInt(string);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return int1;
    }

    public final boolean readBoolean() {
        // Only the first char is checked, so "0" is false and "1" or "yes" are true.
        if (this.readString().charAt(0) != '0') {
            return true;
        }
        return false;
    }

    // A length token followed by that many raw image bytes; a length of zero means no image.
    public final GlyphSheet readImage() {
        final int int1;
        GlyphSheet sheet = null;
        if ((int1 = this.readInt()) > 0) {
            // The image bytes start right after the length token's delimiter. The image and one
            // trailing delimiter byte are then skipped.
            sheet = GlyphSheet.load(this.data, this.position, int1);
            this.advance(int1 + 1);
        } else {
            // With zero or a negative length, the next token is skipped as a placeholder.
            this.skipToken();
        }
        return sheet;
    }

    private void skipToken() {
        this.advance(this.findNextDelimiter() + 1 - this.position);
    }

    private void advance(final int n) {
        this.position += n;
        // Reaching or passing the end drops the buffer.
        if (this.position >= this.length) {
            this.data = null;
        }
    }

    /**
     * Returns length when no delimiter remains, so the last token runs to the end.
     */
    private int findNextDelimiter() {
        final int position = this.position;
        int n = this.length;
        for (int i = 0; i < this.delimiters.length(); ++i) {
            final int charInternal;
            if ((charInternal = this.indexOfChar(this.delimiters.charAt(i), position)) != -1 && charInternal < n) {
                n = charInternal;
            }
        }
        return n;
    }

    private int indexOfChar(final char c, final int n) {
        int n2 = n;
        for (int i = n; i < this.length; ++i) {
            if (n2 < this.length && this.data[n2++] == c) {
                return i;
            }
        }
        return -1;
    }
}
