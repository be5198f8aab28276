/*
 * Reads entries of a 4-byte offset, a one-byte name length and that many name bytes from a stream,
 * through a buffer the caller supplies. start binds the stream and empties the buffer. Each next
 * call makes sure a whole entry is buffered, refilling by moving the unread bytes to the front and
 * reading more. It then stores the entry's offset, name length and first name byte for the
 * getters, and returns false when the stream reports end of input.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads offset table entries from a stream through a local buffer.
 */
public final class BufferedOffsetTableReader
{
    private byte[] buffer;
    /**
     * Next unread byte; bufferLimit is one past the last valid byte, and next keeps bufferIndex <=
     * bufferLimit <= buffer.length.
     */
    public int bufferIndex;
    public int bufferLimit;
    private InputStream in;
    private boolean started;

    public BufferedOffsetTableReader(final byte[] buffer)
    {
        this.buffer = buffer;
        started = false;
    }

    /**
     * Must precede next and the getters; zeroing both indexes discards any bytes left over from an
     * earlier stream.
     */
    public final void start(final InputStream in)
    {
        this.in = in;
        bufferIndex = 0;
        bufferLimit = 0;
        started = true;
    }

    private boolean decodeName = false;
    private int offset;
    private int nameLen;
    private int firstByteOfName;

    /**
     * A whole entry spans bufferIndex to bufferIndex + 4 + nameLen, so that last index must lie
     * below bufferLimit; with bufferIndex 0 and a name length of 3, bufferLimit must reach 8.
     * Otherwise it refills and calls itself to check again.
     */
    public final boolean next()
    throws IOException
    {
        Remix.remixAssert(started && buffer != null && in != null, "BufferedOffsetTableReader.next(): illegal state");
        Remix.remixAssert(bufferLimit <= buffer.length, "BufferedOffsetTableReader.next(): bad limit");

        // Make sure there is enough data in the buffer.
        if(bufferIndex + 4 >= bufferLimit || bufferIndex + 4 + (buffer[bufferIndex + 4] & 0xFF) >= bufferLimit)
        {
            Remix.remixAssert(bufferIndex <= bufferLimit, "BufferedOffsetTableReader.next(): bad bufferIndex");
            
            // Simple case-- move the remaining data to the beginning of the
            // buffer.
            System.arraycopy(buffer, bufferIndex, buffer, 0, bufferLimit - bufferIndex);
            
            // Read in the data.
            int remaining;
            Remix.remixAssert((remaining = bufferLimit - bufferIndex) < buffer.length - 1, "BufferedOffsetTableReader.next(): not enough space in buffer");
            
            int bytesRead;
            if((bytesRead = in.read(buffer, remaining, buffer.length - remaining)) > -1)
            {
                bufferLimit = remaining + bytesRead;
                bufferIndex = 0;
                return next();
            }
            else
            {
                return false;
            }
        }
        
        // Read offset (4 bytes).
        offset = ParsingUtils.readIntFromBytes(buffer, bufferIndex);
        bufferIndex += 4;

        // Read the name length.
        nameLen = buffer[bufferIndex] & 0xFF;
        bufferIndex++;

        // Read in the name, if desired.
        if(decodeName)
        {
            new String(buffer, bufferIndex, nameLen, "ISO-8859-1");
        }

        // Read before bufferIndex skips past the name bytes.
        firstByteOfName = buffer[bufferIndex] & 0xFF;
        bufferIndex += nameLen;

        Remix.remixAssert(bufferIndex <= bufferLimit, "BufferedOffsetTableReader.next(): bad bufferIndex");
        return true;
    }

    public final int getOffset()
    {
        Remix.remixAssert(started && buffer != null && in != null, "BufferedOffsetTableReader.getOffset(): illegal state");
        return offset;
    }

    public final int getNameLength()
    {
        Remix.remixAssert(started && buffer != null && in != null, "BufferedOffsetTableReader.getNameLength(): illegal state");
        return nameLen;
    }

    public final int getFirstByteOfName()
    {
        Remix.remixAssert(started && buffer != null && in != null, "BufferedOffsetTableReader.getFirstByteOfName(): illegal state");
        return firstByteOfName;
    }
}
