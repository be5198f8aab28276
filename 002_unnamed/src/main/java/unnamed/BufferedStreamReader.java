/*
 * Reads bytes and fixed-length ISO-8859-1 strings from an InputStream through a byte array
 * supplied by the caller, and keeps in position the stream offset of the next byte it returns.
 * init must run before seek, readByte or readString, which otherwise throw IllegalStateException;
 * init also empties the buffered window. readByte and readString call ensureBuffered to pull
 * enough bytes into the window from bufferPos up to bufferLimit. seek only moves forward: it
 * either moves inside the window or skips the stream and empties the window.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedStreamReader {
	private InputStream source;
	/**
	 * Index in buffer of the next unread byte; bufferLimit is one past the last valid byte, so
	 * unread bytes lie in bufferPos up to bufferLimit.
	 */
	public int bufferPos;
	private int bufferLimit;
	public byte[] buffer;
	public int position;
	private boolean initialized;

	public BufferedStreamReader(final byte[] buffer) {
		this.buffer = buffer;
		this.initialized = false;
	}

	public final void init(final InputStream source) {

		Remix.remixAssert(this.buffer != null, "BufferedInputStream.init(): illegal state");

		this.bufferPos = this.bufferLimit = 0;
		this.source = source;
		this.position = 0;
		this.initialized = true;
	}

	public final void seek(final int offset) throws IOException {
		if (!this.initialized)
			throw new IllegalStateException("BufferedInputStream not initialized");

		if (offset < 0)
			throw new FileErrorException(1701);

		if (offset < this.position)
			throw new FileErrorException(1901);

		// A target inside the window only moves bufferPos. Example: position 100, bufferPos 10,
		// bufferLimit 50; seek(130) gives delta 30, and 40 < 50 sets bufferPos to 40. seek(200)
		// gives delta 100, and 110 is not below 50, so the 40 buffered bytes count toward the jump
		// and 60 bytes are skipped in the stream.
		int delta = offset - this.position;
		if (this.bufferPos + delta < this.bufferLimit)
			this.bufferPos += delta;
		else {
			delta -= this.bufferLimit - this.bufferPos;
			this.skipFully(delta, 3); // retry skipping up to 3 more times
			this.bufferPos = this.bufferLimit = 0;
		}
		// Both branches end with position equal to offset.
		this.position += (offset - this.position);
	}

	public final void skip(final int bytes) throws IOException {
		if (bytes < 0)
			throw new FileErrorException(1703);

		this.seek(this.position + bytes);
	}

	public final int readByte() throws IOException {
		if (!this.initialized)
			throw new IllegalStateException("BufferedInputStream not initialized");

		this.ensureBuffered(1);
		final int value = this.buffer[this.bufferPos] & 0xFF;

		++this.bufferPos;
		++this.position;

		return value;
	}

	public final String readString(final int length) throws IOException {
		if (length < 0)
			throw new FileErrorException(1705);

		if (!this.initialized)
			throw new IllegalStateException("BufferedInputStream not initialized");

		this.ensureBuffered(length);
		final String value = new String(this.buffer, this.bufferPos, length, "ISO-8859-1");

		this.bufferPos += length;
		this.position += length;

		return value;
	}

	// Read a Nul terminated String
	public final String readCString(final int length) throws IOException {
		// The length counts the terminator, so length - 1 characters are read and then a zero byte
		// is required; a length of 0 makes readString throw 1705.
		final String value = this.readString(length - 1);

		if (this.readByte() != 0)
			throw new FileErrorException(2301);

		return value;
	}

	public final void ensureBuffered(final int length) throws IOException {

		// A request larger than the whole array could never be satisfied by compacting and
		// refilling, so it fails at once.
		if (length > this.buffer.length)
			throw new FileErrorException(2101);

		Remix.remixAssert(this.bufferPos <= this.bufferLimit,
				"BufferedInputStream.ensureBuffered(): bad bufferIndex");

		// Reads repeat until enough bytes are buffered, as the postcondition below requires.
		while (this.bufferPos + length > this.bufferLimit) {
			// we don't have enough data left in our buffer. Move the remaining
			// data to the start of the buffer, and fill the rest of it.

			// shift the remaining data in buffer to the start of the buffer
			System.arraycopy(this.buffer, this.bufferPos, this.buffer, 0, this.bufferLimit - this.bufferPos);

			// read enough of the stream to fill the rest of the buffer
			final int remaining = this.bufferLimit - this.bufferPos;

			Remix.remixAssert(remaining < this.buffer.length,
					"BufferedInputStream.ensureBuffered(): not enough space in buffer");

			// Only the free tail after the kept bytes is filled; the assert above keeps that tail
			// non-empty, so each read either adds bytes or reports end of stream.
			final int bytesRead = this.source.read(this.buffer, remaining, this.buffer.length - remaining);

			if (bytesRead < 0)
				throw new FileErrorException(1101);

			// After compaction the unread bytes start at 0, so the window is 0 up to remaining
			// plus bytesRead.
			this.bufferPos = 0;
			this.bufferLimit = remaining + bytesRead;
		}

		Remix.remixAssert(this.bufferPos + length <= this.bufferLimit,
				"BufferedInputStream.ensureBuffered(): postcondition not met");
	}

	/**
	 * InputStream.skip may skip fewer bytes than asked, so the shortfall is retried recursively
	 * maxIterations more times; with 3 from seek that is four calls at most before error 1700. A
	 * negative count is reported as 1101.
	 */
	private void skipFully(final long bytesToSkip, final int maxIterations) throws IOException {
		final long bytes = this.source.skip(bytesToSkip);
		if (bytes == bytesToSkip)
			return;

		if (bytes < 0)
			throw new FileErrorException(1101);

		if (maxIterations > 0) {
			this.skipFully(bytesToSkip - bytes, maxIterations - 1);
			return;
		}

		throw new FileErrorException(1700);
	}
}
