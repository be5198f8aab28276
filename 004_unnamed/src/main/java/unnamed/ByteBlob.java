package unnamed;

public final class ByteBlob implements CipherParameters {
    /** The wrapped array */
    public byte[] data;

    /**
     * Wraps a copy of a range of bytes. A new array is allocated.
     *
     * @param input the array to copy from
     * @param inOff the starting offset of the data in the array
     * @param length the number of bytes to copy
     */
    public ByteBlob(byte[] input, int inOff, int length) {
        // Copies, so later writes to input don't reach data. Throws if the range runs past the end
        // of input.
        this.data = new byte[length];
        System.arraycopy(input, inOff, data, 0, length);
    }

    /**
     * Wraps a copy of the whole array. A new array is allocated.
     *
     * @param input the array to copy
     */
    public ByteBlob(byte[] input) {
        this(input, 0, input.length);
    }
}
