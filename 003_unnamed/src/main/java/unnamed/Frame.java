package unnamed;

/**
 * A browse reply: the two ratings the next browse step sends, then the entry to show.
 */
public final class Frame {
    public int height;
    public int width;
    public Entry image;

    /** Reads height, width, then the entry. */
    public Frame(TokenReader reader) {
        height = reader.readInt();
        width = reader.readInt();
        image = new Entry(reader);
    }
}
