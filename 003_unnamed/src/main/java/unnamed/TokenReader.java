/*
 * Tokens are read in sequence from the current position; each read consumes the token and one
 * delimiter byte, and once the position reaches the end the buffer is set to null, after which
 * readString returns null. readInt, readBoolean and readImage build on readString, and readImage
 * also takes raw bytes straight from the buffer, so the caller's read order must match the data's
 * layout.
 */
package unnamed;

// Reads delimiter-separated tokens from a byte buffer.
public final class TokenReader {
    private String delimiters;
    private byte[] data;
    private int length;
    private int position;

    public TokenReader(final byte[] data, final String delimiters) {
        this.delimiters = delimiters;
        this.data = data;
        // Delimiters are compared with signed bytes, so only delimiter characters in the range
        // 0..127 can ever match.
        this.length = this.data.length;
        this.position = 0;
    }

    public TokenReader(final String text, final String delimiters) {
        // Uses the platform's default encoding to turn the text into bytes.
        this(text.getBytes(), delimiters);
    }

    public final boolean hasMore() {
        if (this.position < this.length) {
            return true;
        }
        return false;
    }

    public final String readString() {
        if (this.data == null) {
            return null;
        }
        final int tokenLength;
        // A token runs to the nearest delimiter or to the end. Advancing by tokenLength + 1 also
        // skips the delimiter. Adjacent delimiters give "".
        final String token = new String(this.data, this.position, tokenLength = this.findNextDelimiter() - this.position);
        this.advance(tokenLength + 1);
        return token;
    }

    public final int readInt() {
        final String token = this.readString();
        int value = 0;
        try {
            // A null or non-numeric token yields 0 with the exception only printed, so readInt
            // past the end returns 0.
            value = Integer.parseInt(token);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public final boolean readBoolean() {
        // Any token not starting with '0' is true, so "1" and "yes" are true; an empty token or a
        // read past the end throws.
        if (this.readString().charAt(0) != '0') {
            return true;
        }
        return false;
    }

    // A length token followed by that many raw image bytes; a length of zero means no image.
    public final GlyphSheet readImage() {
        final int imageLength;
        GlyphSheet sheet = null;
        if ((imageLength = this.readInt()) > 0) {
            // The image bytes start right after the length token's delimiter and are followed by
            // one more delimiter byte, which this advance also skips. For example, "3;abc;" reads
            // length 3, builds the sheet from "abc", and leaves the position after the last ';'.
            sheet = GlyphSheet.load(this.data, this.position, imageLength);
            this.advance(imageLength + 1);
        } else {
            // A length of zero or less is followed by a placeholder token, which is skipped
            // without being read.
            this.skipToken();
        }
        return sheet;
    }

    private void skipToken() {
        this.advance(this.findNextDelimiter() + 1 - this.position);
    }

    private void advance(final int count) {
        this.position += count;
        // Reaching the end nulls the buffer, so readString returns null and hasMore is false from
        // then on.
        if (this.position >= this.length) {
            this.data = null;
        }
    }

    private int findNextDelimiter() {
        final int position = this.position;
        // Defaults to the buffer length, so a last token with no trailing delimiter runs to the
        // end.
        int nearest = this.length;
        for (int i = 0; i < this.delimiters.length(); ++i) {
            final int index;
            // Each delimiter is searched from the current position and the smallest index wins.
            if ((index = this.indexOfChar(this.delimiters.charAt(i), position)) != -1 && index < nearest) {
                nearest = index;
            }
        }
        return nearest;
    }

    private int indexOfChar(final char c, final int from) {
        int pos = from;
        for (int i = from; i < this.length; ++i) {
            if (pos < this.length && this.data[pos++] == c) {
                return i;
            }
        }
        return -1;
    }
}
