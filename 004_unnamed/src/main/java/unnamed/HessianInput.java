/*
 * Parses a Hessian reply from a byte stream into plain Java values. Callers must call readHeader
 * first to consume the 'r' tag and two version bytes, then readObject for the single value, then
 * readEnd for the closing 'z'. readObject reads one tag byte and readValue dispatches on it,
 * recursing for map keys, map values and list elements. Every byte comes through read, which turns
 * end of stream into an IOException, so a cut-off reply fails instead of giving a partial value.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads Hessian 1.0 values as HessianOutput writes them: maps become Hashtables, lists Vectors,
 * 'I' Integer, 'L' and 'd' Long, 'T'/'F' Boolean, 'S' String, 'B' byte[], 'N' null. A reply is
 * 'r' 1 0, one value, then 'z'.
 */
public final class HessianInput {
    private InputStream in;

    public HessianInput(InputStream in) {
        this.in = in;
    }

    public final void readHeader() throws IOException {
        if (read() != 'r') {
            throw new IOException("expected a Hessian reply");
        }
        // The two bytes after 'r' are the version; they are skipped without any check.
        read();
        read();
    }

    public final void readEnd() throws IOException {
        if (read() != 'z') {
            throw new IOException("expected the end of the reply");
        }
    }

    public final Object readObject() throws IOException {
        return readValue(read());
    }

    private Object readValue(int tag) throws IOException {
        switch (tag) {
            case 'N':
                return null;
            case 'T':
                return new Boolean(true);
            case 'F':
                return new Boolean(false);
            case 'I':
                // readBits builds a big-endian value, so the bytes 00 00 01 2C give 300.
                return new Integer((int) readBits(4));
            case 'L':
            case 'd':
                return new Long(readBits(8));
            case 'S':
                // The two-byte length counts characters, not bytes, and readUtf8 takes one to
                // three bytes for each character.
                return readUtf8((int) readBits(2));
            case 'B':
                byte[] bytes = new byte[(int) readBits(2)];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) read();
                }
                return bytes;
            case 'M':
                Hashtable map = new Hashtable();
                // The tag is already consumed here, so keys go through readValue while values go
                // through readObject, which reads their own tag.
                int next = skipType(read());
                while (next != 'z') {
                    Object key = readValue(next);
                    Object value = readObject();
                    // Entries with a null key or value are dropped because Hashtable rejects
                    // nulls.
                    if (key != null && value != null) {
                        map.put(key, value);
                    }
                    next = read();
                }
                return map;
            case 'V':
                Vector list = new Vector();
                next = skipType(read());
                // The four-byte length after 'l' is read and ignored, since the list ends at 'z'
                // in any case.
                if (next == 'l') {
                    readBits(4);
                    next = read();
                }
                while (next != 'z') {
                    list.addElement(readValue(next));
                    next = read();
                }
                return list;
            default:
                throw new IOException("unknown Hessian tag " + tag);
        }
    }

    /** Skips an optional 't' type name and returns the tag after it. */
    private int skipType(int tag) throws IOException {
        if (tag == 't') {
            int length = (int) readBits(2);
            for (int i = 0; i < length; i++) {
                read();
            }
            return read();
        }
        return tag;
    }

    private long readBits(int count) throws IOException {
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | read();
        }
        return value;
    }

    private String readUtf8(int length) throws IOException {
        StringBuffer text = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            int c = read();
            // A lead byte of 0xE0 or more starts three bytes, 0xC0 to 0xDF starts two, and lower
            // bytes stand alone; C3 A9 gives (3 << 6) | 0x29 = 0xE9.
            if (c >= 0xe0) {
                c = ((c & 0x0f) << 12) | ((read() & 0x3f) << 6) | (read() & 0x3f);
            } else if (c >= 0xc0) {
                c = ((c & 0x1f) << 6) | (read() & 0x3f);
            }
            text.append((char) c);
        }
        return text.toString();
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("unexpected end of Hessian data");
        }
        return b;
    }
}
