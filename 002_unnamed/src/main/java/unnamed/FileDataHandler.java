package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public abstract class FileDataHandler extends DataHandler {

	/**
	 * Hopefully obviate the need to keep an array of all zeros in mem
	 * @param amount number of zeros to write to the file attached to this
	 */
	public final void writeZeros(OutputStream out, int amount) throws IOException {
		try {
			int written = 0;
			int remaining;
			final byte[] zeros = new byte[0x8000]; //32K buffer of zeros
			
			while(written < amount) {
				remaining = amount - written;
				if(remaining >= zeros.length) {
					writeBuffer(out, zeros);
					written += zeros.length;
				}
				else {
					writeInChunks(out, zeros, remaining);
					written += remaining;
				}
			}
		} catch(IOException e) {
			Log.logException("FileDataHandler.zeroOutFile()", e);
			throw e;
		}
	}
	
	public final void writeBuffer(OutputStream out, byte[] buffer) throws IOException {
		this.writeInChunks(out, buffer, buffer.length);
	}

	private static void writeInChunks(final OutputStream out, final byte[] buffer,
		final int amount) throws IOException {
		
		try {
			int written = 0;
			int remaining;
			
			// No single write call exceeds 0x8000 bytes.
			while(written < amount) {			
				//write in 32K chunks so too big of buffers aren't held onto
				remaining = amount - written;
				if(remaining <= 0x8000) {
					out.write(buffer, written, remaining);
					written += remaining;
				}
				else {
					out.write(buffer, written, 0x8000);
					written += 0x8000;
				}
			}
		} catch(IOException e) {
			Log.logException("FileDataHandler.writeInChunks()", e);
			throw e;
		}
	}
	
	/**
	 * Errors are swallowed unless the memory card is missing.
	 */
	public void handleError(Exception e) {
		if(!FileSystem.isMemoryCardAvailable())
			StartupThread.showMemoryCardError();
	}

}
