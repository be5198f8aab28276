/*
 * Sends a request over a socket connection that is kept open between calls and reads back a
 * length-prefixed reply, reporting progress to a listener. execute opens the connection and both
 * streams whenever any of them is missing. readByte writes the buffered request, reads the reply,
 * and after a failed send or read reconnects and tries once more. readPacket parses the reply
 * either as one block or as a run of length-prefixed elements and hands each one through the
 * transformer to the listener. All of them share the connected flag, and closeStreams tears the
 * socket down only once that flag is false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public final class SocketTransport
extends AbstractTransfer
{
    private SocketConnection connection = null;

    /**
     * Starts true, so the first failure triggers a reconnect and retry, while a failure that
     * happens when it is already false is reported instead of retried.
     */
    private boolean connected = true;

    public final void execute()
    throws IOException
    {
        String uri = this.decoder.toUrl();

        // The existing socket is reused unless the connection or either stream is null.
        if ((this.connection == null) || (this.output == null) || (this.input == null))
        {

            try
            {

                // Mode 3 is Connector.READ_WRITE, and the final true asks for timeout exceptions.
                this.connection = ((SocketConnection)Connector.open(uri, 3, true));
                this.output = this.connection.openOutputStream();
                this.input = this.connection.openInputStream();
            }
            catch (Exception exception)
            {
                // Clearing connected means the next closeStreams really closes the socket and
                // readByte will not retry again.
                this.input = null;
                this.connected = false;

                throw exception;
            }
        }
    }

    /**
     * Does nothing while connected is true, which keeps the socket alive between requests; the
     * flag must be cleared first to release it.
     */
    public final void closeStreams()
    {
        if (!this.connected)
        {
            super.closeStreams();
            try
            {
                if (this.connection != null)
                {
                    this.connection.close();
                }
            }
            catch (Exception localException)
            {
            }
            finally
            {
                this.connection = null;
            }
        }
    }

    /**
     * Performs one round trip and returns 0 when a reply was read, 1 when cancelled, 3 when the
     * send failed with the transport already disconnected, and 4 when no reply could be read.
     * Listener event type 2 brackets the send, type 3 runs from the end of the send until the
     * length word arrives, and type 4 covers the body, with 0 marking a start and 100 an end.
     */
    public final byte readByte()
    throws IOException
    {
        // totalSize of -1 means the reply length is not yet known; readPacket sets it once the
        // length word arrives.
        this.totalSize = -1;
        this.bytesRead = 0;
        try
        {
            if ((this.listener != null) && (!this.cancelled))
            {
                this.listener.onEvent((byte)2, (byte)0, this.target);
            }

            boolean success = writePacket(this.output, this.buffer);
            if ((this.listener != null) && (!this.cancelled))
            {
                this.listener.onEvent((byte)2, (byte)100, this.target);
            }

            if (this.cancelled) {
                return (byte)1;
            }
            if (success)
            {
                if ((this.listener != null) && (!this.cancelled))
                {
                    this.listener.onEvent((byte)3, (byte)0, this.target);
                }

                boolean gotData = readPacket(this.input);

                // A failed read on a connection that had been working clears connected, reopens
                // the socket and recurses. Because connected stays false during the retry, a
                // second failure returns 4 instead of looping.
                if ((!gotData) && (this.connected))
                {
                    this.connected = false;
                    closeStreams();
                    execute();

                    return readByte();
                }
                if ((this.listener != null) && (!this.cancelled))
                {
                    this.listener.onEvent((byte)4, (byte)100, this.target);
                }

                if (this.cancelled) {
                    return (byte)1;
                }
                if (gotData)
                {
                    this.connected = true;
                    return 0;
                }

                this.connected = false;

                return 4;
            }

            // A failed send with the transport already disconnected gives up with code 3;
            // otherwise the same single reconnect and retry used for a failed read takes place.
            if (!this.connected)
            {
                this.connected = false;
                return 3;
            }

            this.connected = false;
            closeStreams();
            execute();

            return readByte();
        }
        catch (Exception exception)
        {
            this.connected = false;

            throw exception;
        }
    }

    /**
     * Frames the payload as a 4-byte length word with a fixed constant OR-ed in, least significant
     * byte first, then the current time as 8 bytes least significant first, then the data. Any
     * exception makes it return false, which readByte treats as a failed send.
     */
    private boolean writePacket(OutputStream output, byte[] data)
    {
        try
        {
            int len = data.length;

            len |= 50331648;

            for (int i = 0; i < 4; i++)
            {
                output.write(len & 0xFF);
                len >>= 8;
            }
            long time = System.currentTimeMillis();
            for (int i = 0; i < 8; i++)
            {
                int chunk = (int)time & 0xFF;

                output.write(chunk);
                time >>= 8;
            }

            output.write(data);
            output.flush();

            return true;
        }
        catch (Exception exception) {
        }
        return false;
    }

    private boolean readPacket(InputStream input)
    {
        this.context.setTicks(System.currentTimeMillis());
        try
        {
            long start = System.currentTimeMillis();

            long cnt = 0L;
            byte[] probe = new byte['\004'];

            // Fewer than four header bytes counts as no reply, which readByte may answer with a
            // reconnect.
            int bytesProbe = readFully(input, probe, 0, 4);
            if (bytesProbe != 4)
            {
                return false;
            }

            // remaining counts every byte after this length word, including the 4-byte word read
            // next.
            int remaining = PackedNumberCodec.readInt(probe, 0);

            if ((this.listener != null) && (!this.cancelled)) {
                this.listener.onEvent((byte)3, (byte)100, this.target);
            }
            if ((this.listener != null) && (!this.cancelled)) {
                this.listener.onEvent((byte)4, (byte)0, this.target);
            }
            this.totalSize = remaining;
            // A length of -1 is published to totalSize before being treated as no reply.
            if (remaining == -1) {
                return false;
            }
            if (this.cancelled) {
                return false;
            }

            this.context.setTicks(System.currentTimeMillis());

            bytesProbe = 0;

            long cnt2 = 0L;
            byte[] magic = new byte['\004'];

            bytesProbe = readFully(input, magic, 0, 4);
            if (bytesProbe == -1) {
                return false;
            }

            // This word picks the layout. legacyHdr means each block carries an extra
            // unpacked-length word and goes through transform, and plainHdr means the body is a
            // run of length-prefixed elements; one value sets both flags. When it sets neither
            // flag, the four bytes are the start of the payload itself.
            int magicValue = PackedNumberCodec.readInt(magic, 0);

            boolean legacyHdr = (magicValue == 983276846) || (magicValue == 983276847);

            boolean plainHdr = (magicValue == 983276845) || (magicValue == 983276846);

            if (plainHdr) {
                // bytesRead starts at 4 because the marker word is already counted in remaining.
                int bytesRead = 4;

                // Example: remaining is 20, with one 12-byte element and no legacyHdr. The marker
                // and the element's length word bring bytesRead to 8, 12 fits within 20 - 8, and
                // reading the element makes bytesRead 20, which ends the loop.
                while (bytesRead < remaining)
                {
                    if (this.cancelled)
                    {
                        break;
                    }

                    long cnt3 = System.currentTimeMillis();

                    int getLen = readFully(input, magic, 0, 4);
                    if (getLen == -1) {
                        return false;
                    }
                    bytesRead += 4;

                    int elementLength = PackedNumberCodec.readInt(magic, 0);
                    // empty elements are skipped
                    if (elementLength <= 0) {
                        continue;
                    }

                    byte[] hdr = null;
                    if (legacyHdr)
                    {

                        getLen = readFully(input, magic, 0, 4);
                        if (getLen == -1) {
                            return false;
                        }
                        bytesRead += 4;

                        int unpackedLength = PackedNumberCodec.readInt(magic, 0);

                        // An element longer than what is left of the announced length rejects the
                        // whole reply instead of reading past it.
                        if ((unpackedLength < 0) || (elementLength > remaining - bytesRead)) {
                            return false;
                        }

                        hdr = new byte[elementLength];

                        int s = readFully(input, hdr, 0, elementLength);
                        if (s == -1) {
                            return false;
                        }
                        bytesRead += elementLength;
                        long t = System.currentTimeMillis();

                        // The element is expanded to exactly unpackedLength bytes before being
                        // handed on.
                        hdr = transform(hdr, unpackedLength);
                    } else {
                        if (elementLength > remaining - bytesRead) {
                            return false;
                        }

                        hdr = new byte[elementLength];

                        getLen = readFully(input, hdr, 0, elementLength);
                        if (getLen == -1) {
                            return false;
                        }

                        bytesRead += elementLength;
                    }
                    long t = System.currentTimeMillis();

                    // Every element reuses the same transformer object, so the listener has to
                    // consume its data before the next element overwrites it. The true argument
                    // marks the element-by-element layout, and the single-block path passes false.
                    this.transformer.data = hdr;
                    if (!this.cancelled)
                    {
                        this.listener.onChanged(this.transformer, true);
                        t = System.currentTimeMillis();
                    }
                    else {
                        // If cancelled after an element has been read, that element is dropped and
                        // the call still returns true.
                        return true;
                    }
                }
            }
            else {
                byte[] data = null;
                if (legacyHdr)
                {
                    int getLen = readFully(input, magic, 0, 4);
                    if (getLen == -1) {
                        return false;
                    }
                    int unpackedLength = PackedNumberCodec.readInt(magic, 0);

                    // The marker word and the unpacked-length word are both inside remaining, so
                    // the packed data is remaining - 8 bytes long.
                    int len2 = remaining - 8;

                    if ((unpackedLength < 0) || (len2 < 0)) {
                        return false;
                    }

                    data = new byte[len2];

                    getLen = readFully(input, data, 0, len2);
                    if (getLen == -1) {
                        return false;
                    }
                    data = transform(data, unpackedLength);
                }
                else
                {
                    // The 4 bytes read as a marker are real payload here. They are copied to the
                    // front and the rest is read after them, so remaining 100 means a copy of 4
                    // bytes and a read of 96.
                    int bytesRead = bytesProbe;

                    if ((bytesRead < 0) || (remaining < bytesRead)) {
                        return false;
                    }

                    data = new byte[remaining];

                    System.arraycopy(magic, 0, data, 0, bytesRead);

                    int len2 = remaining - bytesRead;

                    int getLen = readFully(input, data, bytesRead, len2);
                    if (getLen == -1) {
                        return false;
                    }
                }

                this.transformer.data = data;

                if (!this.cancelled)
                {

                    this.listener.onChanged(this.transformer, false);
                }

            }

            long end = System.currentTimeMillis();
            return true;
        }
        catch (RuntimeException exception) {
            // Runtime exceptions propagate to readByte, while checked I/O failures become a false
            // return that readByte handles as a failed read.
            throw exception;
        }
        catch (Exception exception) {
        }
        return false;
    }

    /**
     * Reads exactly len bytes out of an InputBuffer over the given array, looping because one read
     * may return fewer. If the stream ends first, the rest of the result stays zero.
     */
    protected final byte[] transform(byte[] data, int len)
    throws IOException
    {
        byte[] compressed = new byte[len];
        ByteArrayInputStream byteIs = new ByteArrayInputStream(data);

        InputBuffer in = new InputBuffer(byteIs);
        int bytesRead = 0;
        int read = 0;
        while (bytesRead < len)
        {

            read = in.read(compressed, bytesRead, len - bytesRead);
            if (read < 0) {
                break;
            }
            bytesRead += read;
        }

        in.close();
        byteIs.close();
        return compressed;
    }
}
