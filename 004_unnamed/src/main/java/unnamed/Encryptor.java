/*
 * Wraps SHA-1 hashing, HMAC-SHA1 and XTEA encryption behind byte-array methods. encrypt and
 * decrypt both go through run, which hashes whatever key it is given and uses part of that digest
 * as the cipher key inside a padded BufferedCipher. The password variants first build that key
 * from the password characters and the salt. Each call builds a fresh digest and cipher, so the
 * only state kept between calls is the Random behind randomHexToken.
 */
package unnamed;

import java.util.Random;

/**
 * The client's cryptography: SHA-1 digests, HMAC-SHA1 over Sha1Digest, and a block cipher (XTEA,
 * 64-bit blocks, 128-bit keys) run through BufferedCipher with PKCS padding. Keys of any length
 * are reduced to 16 bytes with SHA-1; PIN keys are derived from the PIN and the salt.
 */
public final class Encryptor {
    /**
     * Block size of SHA-1 in bytes; HMAC keys are padded or hashed to exactly this length.
     */
    private static final int HMAC_BLOCK = 64;
    private Random random = new Random();

    public final byte[] digest(byte[] data) {
        Sha1Digest sha = new Sha1Digest();
        sha.update(data, 0, data.length);
        byte[] out = new byte[sha.getDigestLength()];
        sha.doFinal(out, 0);
        return out;
    }

    /**
     * The key is XORed with 0x36 for the inner pad and 0x5c for the outer one; the inner hash
     * covers that pad plus the data, and the result is the hash of the outer pad plus the 20-byte
     * inner hash.
     */
    public final byte[] hmac(byte[] key, byte[] data) {
        // Keys longer than a block become their 20-byte digest; shorter ones are zero-filled by
        // the loop below, so a 10-byte key leaves positions 10 to 63 as the bare pad bytes.
        if (key.length > HMAC_BLOCK) {
            key = digest(key);
        }
        byte[] inner = new byte[HMAC_BLOCK + data.length];
        // 20 is the SHA-1 digest length, the room the inner hash needs after the pad.
        byte[] outer = new byte[HMAC_BLOCK + 20];
        for (int i = 0; i < HMAC_BLOCK; i++) {
            byte k = i < key.length ? key[i] : 0;
            inner[i] = (byte) (k ^ 0x36);
            outer[i] = (byte) (k ^ 0x5c);
        }
        System.arraycopy(data, 0, inner, HMAC_BLOCK, data.length);
        System.arraycopy(digest(inner), 0, outer, HMAC_BLOCK, 20);
        return digest(outer);
    }

    /** A random 16-digit hex token, used as the session id. */
    public final String randomHexToken() {
        byte[] bytes = new byte[8];
        for (int i = 0; i < bytes.length; i++) {
            // nextInt(256) yields 0 to 255, and the cast keeps all eight bits, so each byte
            // becomes two hex digits.
            bytes[i] = (byte) random.nextInt(256);
        }
        return P2pPaymentCredit.toHex(bytes);
    }

    /** Key material derived from the salt alone, for data the client keeps before any PIN. */
    public final byte[] seededBytes(byte[] salt) {
        return digest(salt);
    }

    public final byte[] encrypt(byte[] key, byte[] data) {
        return run(true, key, data);
    }

    /**
     * Throws NestedException when the key is missing or wrong, which shows as corrupt padding.
     */
    public final byte[] decrypt(byte[] key, byte[] data) {
        return run(false, key, data);
    }

    public final byte[] encryptWithPassword(char[] password, byte[] salt, byte[] data) {
        return encrypt(passwordKey(password, salt), data);
    }

    /**
     * Returns null when the password does not open the data.
     */
    public final byte[] decryptWithPassword(char[] password, byte[] salt, byte[] data) {
        try {
            return decrypt(passwordKey(password, salt), data);
        } catch (NestedException e) {
            return null;
        }
    }

    /**
     * Each char is narrowed to its low 8 bits, so 'A' gives 0x41 and U+20AC gives 0xAC. The salt
     * follows the password bytes, and the SHA-1 of the whole is the key that run then hashes
     * again.
     */
    private byte[] passwordKey(char[] password, byte[] salt) {
        byte[] material = new byte[password.length + salt.length];
        for (int i = 0; i < password.length; i++) {
            material[i] = (byte) password[i];
        }
        System.arraycopy(salt, 0, material, password.length, salt.length);
        return digest(material);
    }

    private byte[] run(boolean encrypting, byte[] key, byte[] data) {
        try {
            BufferedCipher cipher = new BufferedCipher(new Xtea());
            // The key is hashed so any length works; only the first 16 of the 20 digest bytes form
            // the 128-bit XTEA key.
            cipher.init(encrypting, new ByteBlob(digest(key), 0, 16));
            // The extra 8 bytes leave room for the padding block that doFinal writes when
            // encrypting.
            byte[] out = new byte[cipher.getUpdateOutputSize(data.length) + 8];
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            // doFinal adds the padded last block or, when decrypting, checks and strips the
            // padding; a wrong key usually fails here and comes out as NestedException.
            length += cipher.doFinal(out, length);
            // Trims the buffer, since the reserved space is larger than the output, above all
            // after decryption.
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return result;
        } catch (Exception e) {
            throw new NestedException(e);
        }
    }

    /**
     * XTEA block cipher: 64-bit blocks, a 128-bit key, 32 rounds.
     */
    private static final class Xtea implements BlockCipher {
        private static final int DELTA = 0x9E3779B9;
        private int[] key = new int[4];
        private boolean encrypting;

        public int getBlockSize() {
            return 8;
        }

        public void init(boolean forEncryption, CipherParameters params) {
            // Only the first 16 bytes are read, as four big-endian ints.
            byte[] k = ((ByteBlob) params).data;
            for (int i = 0; i < 4; i++) {
                key[i] = readInt(k, i * 4);
            }
            encrypting = forEncryption;
        }

        public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
            int v0 = readInt(in, inOff);
            int v1 = readInt(in, inOff + 4);
            if (encrypting) {
                int sum = 0;
                // Each round mixes one half with shifted copies of the other plus a key word
                // picked by the low bits of sum, then by bits 11 and 12 after sum advances.
                for (int i = 0; i < 32; i++) {
                    v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
                    sum += DELTA;
                    v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
                }
            } else {
                // Starts sum where the 32 encryption rounds leave it, with int wrap-around, and
                // undoes the rounds in reverse order.
                int sum = DELTA * 32;
                for (int i = 0; i < 32; i++) {
                    v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
                    sum -= DELTA;
                    v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
                }
            }
            writeInt(v0, out, outOff);
            writeInt(v1, out, outOff + 4);
            return 8;
        }

        /**
         * Nothing to reset: no state is carried between blocks beyond the key and the direction.
         */
        public void reset() {
        }

        private static int readInt(byte[] b, int off) {
            // The first byte needs no mask because its sign bits are shifted out; bytes 80 00 00
            // 01 give 0x80000001.
            return (b[off] << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
        }

        private static void writeInt(int v, byte[] b, int off) {
            b[off] = (byte) (v >>> 24);
            b[off + 1] = (byte) (v >>> 16);
            b[off + 2] = (byte) (v >>> 8);
            b[off + 3] = (byte) v;
        }
    }
}
