package unnamed;

/**
 * Collects input one cipher block at a time. doFinal adds PKCS padding when encrypting and removes
 * it when decrypting. A full block stays buffered until more input arrives or doFinal runs, so
 * decryption always has a last block to unpad.
 */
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
     * Rounds buffered plus new bytes up to the block size, adding one block when already aligned
     * on encryption. With block 16, 10 buffered and 22 new, 32 becomes 48 when encrypting and
     * stays 32 when decrypting.
     */
    public final int getUpdateOutputSize(final int n) {
        final int n2 = n + this.bufOff;
        final int n3 = n2 % this.buf.length;
        if (n3 == 0) {
            if (this.encrypting) {
                return n2 + this.buf.length;
            }
            return n2;
        }
        else {
            return n2 - n3 + this.buf.length;
        }
    }
    
    public final void init(final boolean encrypting, final CipherParameters cipherParameters) {
        this.encrypting = encrypting;
        this.reset();
        // For padding parameters, the block cipher is initialised with null parameters.
        if (cipherParameters instanceof PkcsPadding) {
            ((PkcsPadding)cipherParameters).getParameterSpec();
            this.cipher.init(encrypting, null);
            return;
        }
        this.cipher.init(encrypting, cipherParameters);
    }
    
    public final int processBytes(final byte[] array, int bufOff, int n, final byte[] array2, int n2) {
        if (n < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        final int blockSize = this.getBlockSize();
        final int length = n + this.bufOff;
        // Output is the total rounded down to whole blocks, or one block less when aligned,
        // because the last full block is held back. With block 16, nothing buffered and 32 bytes
        // in, 16 are written and 16 kept.
        final int n3 = length % this.buf.length;
        int i;
        if (n3 == 0) {
            i = length - this.buf.length;
        }
        else {
            i = length - n3;
        }
        if (i > 0 && n2 + i > array2.length) {
            throw new MessageException("output buffer too short");
        }
        int n4 = 0;
        final int n5 = this.buf.length - this.bufOff;
        if (n > n5) {
            System.arraycopy(array, bufOff, this.buf, this.bufOff, n5);
            n4 = 0 + this.cipher.processBlock(this.buf, 0, array2, n2);
            this.bufOff = 0;
            n = n - n5;
            // Stops while more than one block remains, so the tail of up to a full block goes to
            // buf. It steps by blockSize, which equals buf.length from the constructor.
            for (bufOff += n5; n > this.buf.length; n -= blockSize, bufOff += blockSize) {
                n4 += this.cipher.processBlock(array, bufOff, array2, n2 + n4);
            }
        }
        System.arraycopy(array, bufOff, this.buf, this.bufOff, n);
        final int bufOff2 = this.bufOff + n;
        this.bufOff = bufOff2;
        return n4;
    }
    
    public final int doFinal(final byte[] array, int bufOff) throws InvalidCipherException {
        int n = 0;
        final int blockSize = this.cipher.getBlockSize();
        if (this.encrypting) {
            // A full buffer is emitted first, so padding always goes into a fresh partial block
            // and the output is one or two blocks.
            if (this.bufOff == blockSize) {
                if (bufOff + 2 * blockSize > array.length) {
                    this.reset();
                    throw new MessageException("output buffer too short");
                }
                n = this.cipher.processBlock(this.buf, 0, array, bufOff);
                this.bufOff = 0;
            }
            this.padding.pad(this.buf, this.bufOff);
            n += this.cipher.processBlock(this.buf, 0, array, bufOff + n);
            this.reset();
            return n;
        }
        // Decryption needs exactly one full buffered block. It is decrypted in place and its
        // padding stripped, and reset runs even when unpad throws.
        if (this.bufOff == blockSize) {
            final int processed = this.cipher.processBlock(this.buf, 0, this.buf, 0);
            this.bufOff = 0;
            int n2;
            try {
                n2 = processed - this.padding.unpad(this.buf);
                System.arraycopy(this.buf, 0, array, bufOff, n2);
            }
            finally {
                this.reset();
            }
            return n2;
        }
        this.reset();
        throw new MessageException("last block incomplete in decryption");
    }
    
    /**
     * Clears the buffered bytes as well as the offset.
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
        this.buf = new byte[cipher.getBlockSize()];
        this.bufOff = 0;
    }
}
