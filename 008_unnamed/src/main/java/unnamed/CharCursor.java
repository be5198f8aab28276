package unnamed;

/**
 * Character reader over the bytes of a document: read(position) decodes the code point there
 * into codePoint and the position after it into next, and is false when none can be read.
 * offset counts the byte order mark that a read at position 0 skips.
 */
public abstract class CharCursor {
    public final byte[] data;
    public final int offset;
    public int codePoint = -1;
    public int next;

    /** A reader over data for the loader that parses it. */
    public CharCursor(XmlLoader loader, byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    public abstract boolean read(int position);

    public final boolean atEnd(int position) {
        return position >= data.length;
    }
}
