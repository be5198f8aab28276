/*
 * Reads an input stream in bounded chunks while reporting progress to a listener. init stores the
 * buffer and collaborators and clears the cancel flag. Subclasses supply execute, transform and
 * readByte and build on readFully, which stops with -1 once cancel has been called. closeStreams
 * closes and forgets both streams and ignores close errors, so it can be called more than once.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for data transfers.
 * Maintains output and input streams and reports read progress to a listener.
 */
public abstract class AbstractTransfer {
    protected OutputStream output;
    protected InputStream input;
    protected byte[] buffer;
    /**
     * Denominator for progress, and no events are sent while it is zero or negative. init resets
     * neither it nor bytesRead.
     */
    protected int totalSize;
    protected int bytesRead;
    protected SocketEndpoint decoder;
    protected CachedEntry transformer;
    protected TripEventListener listener;
    protected RequestJob context;
    protected RouteTransaction target;
    protected boolean cancelled;

    public final void init(byte[] buffer, SocketEndpoint decoder, CachedEntry transformer,
                           TripEventListener listener, RequestJob context, RouteTransaction target) {
        this.cancelled = false;
        this.buffer = buffer;
        this.decoder = decoder;
        this.transformer = transformer;
        this.listener = listener;
        this.context = context;
        this.target = target;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * Returns the count read, which is below maxLength if the stream ends first. It returns -1 if
     * cancelled after any chunk, even when bytes already landed in buffer. A maxLength of 0
     * returns 0 without reading.
     */
    protected final int readFully(InputStream stream, byte[] buffer, int offset, int maxLength) throws IOException, InterruptedException {
        int total = 0;
        int count;
        while (total < maxLength) {
            // Each read asks for at most 32768 bytes, so maxLength 70000 is requested as 32768,
            // 32768 and 4464 when every read is filled.
            if ((count = maxLength - total) > 32768) {
                count = 32768;
            }

            if ((count = stream.read(buffer, offset, count)) < 0) {
                break;
            }
            total += count;
            offset += count;

            if (this.listener != null && !this.cancelled && this.totalSize > 0) {
                this.bytesRead += count;


                byte percentage;
                // The percentage truncates: totalSize 2000 and bytesRead 500 give 25, and event 4
                // is sent. Values of 0 and 100 are never reported.
                if ((percentage = (byte) (this.bytesRead * 100 / this.totalSize)) > 0 && percentage < 100) {
                    this.listener.onEvent((byte) 4, percentage, this.target);
                }
            }

            Thread.sleep(1L);

            if (this.cancelled) {
                return -1;
            }
        }

        return total;
    }


    protected abstract byte[] transform(byte[] data, int length) throws IOException;

    public abstract void execute() throws IOException;

    public void closeStreams() {
        try {
            if (this.output != null) {
                this.output.close();
            }
        } catch (Exception e) {

        } finally {
            this.output = null;
        }

        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (Exception e) {

        } finally {
            this.input = null;
        }
    }

    public abstract byte readByte() throws IOException, InterruptedException;
}
