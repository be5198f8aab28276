/*
 * Reads width, height, then an image Entry from a TokenReader, in that order.
 */
package unnamed;

public final class Frame {
    public Entry image;
    public int width;
    public int height;

    public Frame(final TokenReader tokenReader) {
        this.width = tokenReader.readInt();
        this.height = tokenReader.readInt();
        this.image = new Entry(tokenReader);
    }
}
