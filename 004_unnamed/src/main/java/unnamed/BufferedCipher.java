/*
 * Feeds input of any length through a block cipher one block at a time, keeping a block-sized
 * buffer of bytes not yet processed. Callers init with a direction, call processBytes any number
 * of times, then call doFinal, which adds or strips padding through the padding object and resets
 * the state. processBytes always holds back the last full block, so doFinal has a block to unpad
 * when decrypting. reset clears the buffer and the cipher, and both init and doFinal call it.
 */
package unnamed;

public final class BufferedCipher
{
    public byte[] buf;
    public int bufOff;
    public boolean encrypting;
    public BlockCipher cipher;
    public PkcsPadding padding;
    
    public BufferedCipher() {
    }
    
    public final int getBlockSize() {
        return this.cipher.getBlockSize();
    }
    
    /**
     * Gives the worst-case output after length more bytes join the buffered ones. With an 8-byte
     * block, bufOff 3 and length 13, the total of 16 gives 24 when encrypting (room for a pad
     * block) and 16 when decrypting. A total of 20 gives 20 - 4 + 8 = 24.
     */
    public final int getUpdateOutputSize(final int length) {
        final int total = length + this.bufOff;
        final int leftOver = total % this.buf.length;
        if (leftOver == 0) {
            if (this.encrypting) {
                return total + this.buf.length;
            }
            return total;
        }
        else {
            return total - leftOver + this.buf.length;
        }
    }
    
    public final void init(final boolean encrypting, final CipherParameters cipherParameters) {
        this.encrypting = encrypting;
        this.reset();
        // A PkcsPadding passed as parameters makes the cipher initialise with null, and the
        // padding field keeps the object set at construction.
        if (cipherParameters instanceof PkcsPadding) {
            ((PkcsPadding)cipherParameters).getParameterSpec();
            this.cipher.init(encrypting, null);
            return;
        }
        this.cipher.init(encrypting, cipherParameters);
    }
    
    public final int processBytes(final byte[] in, int inOff, int length, final byte[] out, int outOff) {
        if (length < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        final int blockSize = this.getBlockSize();
        final int total = length + this.bufOff;
        final int leftOver = total % this.buf.length;
        int outputLength;
        // A total that is a whole number of blocks leaves its last block in the buffer, so one
        // block less is written now.
        if (leftOver == 0) {
            outputLength = total - this.buf.length;
        }
        else {
            outputLength = total - leftOver;
        }
        if (outputLength > 0 && outOff + outputLength > out.length) {
            throw new MessageException("output buffer too short");
        }
        int resultLength = 0;
        final int gapLength = this.buf.length - this.bufOff;
        // This branch runs only when the input overfills the buffer: the buffer is topped up and
        // processed, then whole blocks run straight from the input. The strict > leaves between
        // one byte and a full block for the buffer. For example, with block 8, bufOff 3 and length
        // 20, 5 bytes fill the buffer, two blocks (16 bytes) go out and 7 bytes stay buffered.
        if (length > gapLength) {
            System.arraycopy(in, inOff, this.buf, this.bufOff, gapLength);
            resultLength = 0 + this.cipher.processBlock(this.buf, 0, out, outOff);
            this.bufOff = 0;
            length = length - gapLength;
            for (inOff += gapLength; length > this.buf.length; length -= blockSize, inOff += blockSize) {
                resultLength += this.cipher.processBlock(in, inOff, out, outOff + resultLength);
            }
        }
        System.arraycopy(in, inOff, this.buf, this.bufOff, length);
        this.bufOff = this.bufOff + length;
        return resultLength;
    }
    
    public final int doFinal(final byte[] out, int outOff) throws InvalidCipherException {
        int resultLength = 0;
        final int blockSize = this.cipher.getBlockSize();
        if (this.encrypting) {
            // A full buffer is a complete data block, so it is encrypted first and the padding
            // then fills a fresh block, giving two blocks of output.
            if (this.bufOff == blockSize) {
                if (outOff + 2 * blockSize > out.length) {
                    this.reset();
                    throw new MessageException("output buffer too short");
                }
                resultLength = this.cipher.processBlock(this.buf, 0, out, outOff);
                this.bufOff = 0;
            }
            this.padding.pad(this.buf, this.bufOff);
            resultLength += this.cipher.processBlock(this.buf, 0, out, outOff + resultLength);
            this.reset();
            return resultLength;
        }
        // Decryption needs exactly one whole buffered block. That block is decrypted in place, and
        // the count unpad returns is subtracted from the bytes processed to give the length copied
        // out.
        if (this.bufOff == blockSize) {
            final int processed = this.cipher.processBlock(this.buf, 0, this.buf, 0);
            this.bufOff = 0;
            int outputLength;
            try {
                outputLength = processed - this.padding.unpad(this.buf);
                System.arraycopy(this.buf, 0, out, outOff, outputLength);
            }
            finally {
                this.reset();
            }
            return outputLength;
        }
        this.reset();
        throw new MessageException("last block incomplete in decryption");
    }
    
    /**
     * init and every exit of doFinal call this, so each new message starts with an empty buffer.
     */
    public final void reset() {
        for (int i = 0; i < this.buf.length; ++i) {
            this.buf[i] = 0;
        }
        this.bufOff = 0;
        this.cipher.reset();
    }
    
    public BufferedCipher(final BlockCipher blockCipher) {
        this(blockCipher, new PkcsPadding());
    }
    
    private BufferedCipher(final BlockCipher cipher, final PkcsPadding padding) {
        this();
        this.cipher = cipher;
        this.padding = padding;
        // The buffer is sized once to the cipher's block size, and getUpdateOutputSize and
        // processBytes use its length as the block size.
        this.buf = new byte[cipher.getBlockSize()];
        this.bufOff = 0;
    }
}
