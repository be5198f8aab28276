/*
 * Pairs a byte array with an offset; both fields are public and mutable.
 */
package unnamed;

public final class ByteBlock {
    public byte[] data;
    public int offset;

    public ByteBlock(int offset, byte[] data) {
        this.offset = offset;
        this.data = data;
    }
}
