/*
 * Computes SHA-1 incrementally. Bytes collect in a 4-byte buffer, each full buffer becomes one
 * big-endian word in schedule, and every 16 words trigger transform, which expands them to 80 and
 * folds the round results into h0..h4. doFinal pads the message, appends its bit length, writes
 * the 20-byte digest and calls reset, so one object can hash several messages in turn.
 */
package unnamed;

public final class Sha1Digest {
	private static final int DIGEST_LENGTH = 20;

	private int h0, h1, h2, h3, h4; // a 160 bit state.

	private byte[] buffer = new byte[4];
	private int bufferLength = 0;
	private int wordIndex = 0;
	private long byteCount = 0L;
	private int[] schedule;

	public Sha1Digest() {
		this(false);
		// this(false) leaves schedule null, so it must be allocated here before reset clears it.
		schedule = new int[80];
		reset();
	}

	// Leaves the schedule unallocated and the state unset.
	public Sha1Digest(boolean uninitialized) {
	}

	public final String getAlgorithm() {
		return "SHA-1";
	}

	public final int getDigestLength() {
		return DIGEST_LENGTH;
	}

	private static int rotateLeft(int x, int n) {
		return (x << n) | (x >>> (32 - n));
	}

	private static void putIntBigEndian( int w, byte[] array, int offset ) {
		array[offset] = (byte) (w >>> 24);
		array[offset + 1] = (byte) (w >>> 16);
		array[offset + 2] = (byte) (w >>> 8);
		array[offset + 3] = (byte) w;
	}

	public final void appendWord( byte[] array, int offset ) {
		int value = (array[offset]&0xff)<<24 | (array[offset+1]&0xff)<<16 | (array[offset+2]&0xff)<<8 | (array[offset+3]&0xff);

		schedule[wordIndex++] = value;

		if (wordIndex == 16) {
			// reset the wordIndex back to the start
			transform();
		}
	}

	public final void update (byte input) {
		buffer[bufferLength++] = input;
		if (bufferLength == buffer.length) {
			// process word
			appendWord(buffer, 0); // update transform
			bufferLength = 0;
		}
		byteCount++;
	}

	public final void update (byte[] input, int offset, int length) {
		// Bytes that complete a partial word go through the single-byte path first, so whole words
		// are read only at a word boundary; after that, whole words skip the buffer.
		while ((bufferLength != 0) && (length > 0)) {
			update(input[offset]);
			offset += 1;
			length -= 1;
		}
		
		while (length > buffer.length) {
			appendWord(input, offset);
			offset += buffer.length;
			length -= buffer.length;
			byteCount += buffer.length;
		}
		
		// load in the remainder.
		while (length > 0) {
			update(input[offset]);
			offset += 1;
			length -= 1;
		}
	}

	public final int doFinal(byte[] output, int outOff) {
		// Taken before padding because the pad bytes also go through update and raise byteCount.
		// For "abc" this is 24: the pad makes the word 0x61626380, and words 14 and 15 become 0
		// and 24.
		long bitLength = (byteCount << 3);
		
		// Add the pad bytes.
		update( (byte) 128);
		
		while (bufferLength != 0) {
			update( (byte) 0);
		}
		
		// Words 14 and 15 are reserved for the length. If the padding already used word 14, that
		// block is hashed first and the length goes into a fresh, zeroed block.
		if (wordIndex > 14) {
			transform();
		}		

		schedule[14] = (int) (bitLength >>> 32);
		schedule[15] = (int) (bitLength) & 0xffffffff;
		transform();

		putIntBigEndian(h0, output, outOff);
		putIntBigEndian(h1, output, outOff + 4);
		putIntBigEndian(h2, output, outOff + 8);
		putIntBigEndian(h3, output, outOff + 12);
		putIntBigEndian(h4, output, outOff + 16);

		reset();
		
		return DIGEST_LENGTH;
	}

	public final void transform() {
		int t;
		int tmp;

		for (t = 16; t <= 79; t++) {
			schedule[t] = rotateLeft(schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16], 1);
		}

		int A = h0, B = h1, C = h2, D = h3, E = h4;

		for (t = 0; t <= 19; t++) {
			tmp = rotateLeft(A, 5) + ((B & C) | ((~B) & D)) + E + schedule[t] + 0x5a827999;
			E = D;
			D = C;
			C = rotateLeft(B, 30);
			B = A;
			A = tmp;
		}

		for (t = 20; t <= 39; t++) {
			tmp = rotateLeft(A, 5) + (B ^ C ^ D) + E + schedule[t] + 0x6ed9eba1;
			E = D;
			D = C;
			C = rotateLeft(B, 30);
			B = A;
			A = tmp;
		}

		for (t = 40; t <= 59; t++) {
			tmp = rotateLeft(A, 5) + ((B & C) | (B & D) | (C & D)) + E + schedule[t] + 0x8f1bbcdc;
			E = D;
			D = C;
			C = rotateLeft(B, 30);
			B = A;
			A = tmp;
		}

		for (t = 60; t <= 79; t++) {
			tmp = rotateLeft(A, 5) + (B ^ C ^ D) + E + schedule[t] + 0xca62c1d6;
			E = D;
			D = C;
			C = rotateLeft(B, 30);
			B = A;
			A = tmp;
		}

		h0 += A;
		h1 += B;
		h2 += C;
		h3 += D;
		h4 += E;

		// reset the array
		wordIndex = 0;
		for (int i = 0; i != schedule.length; i++) {
			schedule[i] = 0;
		}
	}

	public final void reset() {
		byteCount = 0;
		bufferLength = 0;
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}

		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0xc3d2e1f0;

		wordIndex = 0;
		
		for (int i = 0; i != schedule.length; i++) {
			schedule[i] = 0;
		}
	}
}
