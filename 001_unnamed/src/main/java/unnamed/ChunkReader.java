/*
 * Reads a response body of known length fully into memory and passes it to the listener, either
 * whole or as a series of length-prefixed blocks. The first four bytes pick the case: one header
 * value gives plain blocks, one gives blocks that each pass through transform, one gives a single
 * body that goes through transform, and any other value gives the raw body. Progress goes to
 * listener.onEvent as a percentage of contentLength. It returns false for an unknown length, a
 * failed read or truncated data.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class ChunkReader extends AbstractTransfer {
	protected final boolean readStream(InputStream byteStream, long contentLength) throws IOException, InterruptedException {
		// -1 marks an unknown length, and without a length the buffer cannot be sized.
		if (contentLength == -1) {
			return false;
		}
		byte[] all = new byte[(int)contentLength];

		int read = readFully(byteStream, all, 0, (int)contentLength);
		if (read == -1) {
			return false;
		}

		context.setTicks(System.currentTimeMillis());
		int len;
		byte[] blockdata, rawdata;
		// Rejects bodies shorter than the four header bytes.
		if (3 >= all.length) {
			return false;
		}
		int magic = PackedNumberCodec.readInt(new byte[]{ all[0], all[1], all[2], all[3], }, 0);
		boolean compressed = magic == 983276846 || magic == 983276847;
		if (magic != 983276845 && magic != 983276846) {
			// whole content is a single block
			if (compressed) {
				if (8 > all.length) {
					return false;
				}
				// The second int is the parameter passed to transform with the bytes from offset
				// 8. In the raw case the whole array, header included, becomes the data.
				len = PackedNumberCodec.readInt(new byte[]{ all[4], all[5], all[6], all[7], }, 0);
				rawdata = new byte[(int)contentLength - 8];
				System.arraycopy(all, 8, rawdata, 0, rawdata.length);
				blockdata = transform(rawdata, len);
				transformer.data = blockdata;
			} else {
				transformer.data = all;
			}
			if (!cancelled) {
				listener.onChanged(transformer, false);
			}
			if (listener != null && !cancelled) {
				listener.onEvent((byte)4, (byte)100, target);
			}
		} else {
			// content is a sequence of length-prefixed blocks
			int pos = 4;
			// Each block is a 4-byte length, then a 4-byte transform parameter in the transformed
			// case, then that many bytes. A length of 0 or less consumes only its prefix.
			while (pos < contentLength && !cancelled) {
				if (pos + 4 > all.length) {
					return false;
				}
				len = PackedNumberCodec.readInt(new byte[]{ all[pos], all[pos + 1], all[pos + 2], all[pos + 3], }, 0);
				pos += 4;
				if (len > 0) {
					if (pos + (compressed ? 4 : 0) + len > all.length) {
						return false;
					}
					int param = 0;
					if (compressed) {
						if (pos + 4 > all.length) {
							return false;
						}
						param = PackedNumberCodec.readInt(new byte[]{ all[pos], all[pos + 1], all[pos + 2], all[pos + 3], }, 0);
						pos += 4;
					}
					blockdata = new byte[len];
					System.arraycopy(all, pos, blockdata, 0, len);
					pos += len;
					if (compressed) {
						blockdata = transform(blockdata, param);
					}
					transformer.data = blockdata;
					listener.onChanged(transformer, true);
					// Lets other threads run between blocks.
					Thread.yield();
					if (listener != null && !cancelled) {
						// Example: after pos reaches 500 of a 1000-byte body, it reports 50.
						listener.onEvent((byte)4, (byte)(int)(pos * 100 / contentLength), target);
					}
				}
			}
			if (listener != null && !cancelled) {
				listener.onEvent((byte)4, (byte)100, target);
			}
		}
		return true;
	}
}
