package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * Provides functionality for sending messages over UDP.
 */
public final class DatagramClient extends AbstractTransfer {

    /** the UDP connection */
    private DatagramConnection connection;

    /** the datagram created for outward transmission */
    private Datagram datagram;

    /**
     * Transmits data present in the buffer over UDP.
     * 
     * @return always 0
     */
    public final byte readByte() throws IOException {

        // Sends the whole buffer as one datagram instead of reading, and always returns 0.
        datagram = connection.newDatagram(super.buffer, super.buffer.length);

        connection.send(datagram);

        return 0;
    }

    public final void execute() throws IOException {
        // The URL comes from the decoder. execute must run before readByte, which uses this
        // connection.
        connection = (DatagramConnection) Connector.open(
                decoder.toUrl());
    }

    /**
     * Closes the UDP connection.
     */
    public final void closeStreams() {
        // Superclass streams close first. Errors closing the connection are ignored.
        super.closeStreams();

        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads up to {@code outputLen} bytes of the transmission through a
     * {@code BoundedReader}.
     * 
     * @param data1 incoming transmission
     * @param outputLen length of the result
     * @return modified transmission
     */
    protected final byte[] transform(byte[] data1, int outputLen)
            throws IOException {

        // The result is always outputLen bytes. If the reader ends early, the remaining bytes stay
        // zero.
        byte[] buffer = new byte[outputLen];
        ByteArrayInputStream bs = new ByteArrayInputStream(data1);
        InputBuffer r = new InputBuffer(bs);

        int count;
        int total = 0;

        // Loops because one read may return fewer bytes than requested. A negative count ends it.
        while (total < outputLen &&
               (count = r.read(buffer, total,
                                     outputLen - total)) >= 0) {
            total += count;
        }

        r.close();
        bs.close();

        return buffer;
    }
}
