/*
 * Keeps three ordered lists: longs, strings and nested records. write puts each list's count and
 * values in that order, recursing into records, and read rebuilds them in the same order; toBytes
 * and fromBytes wrap the two. Reads past the end give 0 or "", except recordAt, which throws. The
 * payload is not part of the written form.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A record of numbered long and string slots, with nested records and a raw payload; it is how
 * places are stored and sent.
 */
public class DataBuffer {
    private Vector longs = new Vector();
    private Vector strings = new Vector();
    private Vector records = new Vector();
    public byte[] payload;

    public void putLong(long value) {
        longs.addElement(new Long(value));
    }

    public void putString(String value) {
        // A null is stored as "", since writeUTF cannot take null, so it comes back as "".
        strings.addElement(value == null ? "" : value);
    }

    public void putRecord(DataBuffer record) {
        records.addElement(record);
    }

    public long getLong(int i) {
        // Indexes at or past the end give 0. A negative index still reaches elementAt and throws.
        return i < longs.size() ? ((Long) longs.elementAt(i)).longValue() : 0L;
    }

    public String getString(int i) {
        return i < strings.size() ? (String) strings.elementAt(i) : "";
    }

    public String stringAt(int i) {
        return getString(i);
    }

    public DataBuffer recordAt(int i) {
        return (DataBuffer) records.elementAt(i);
    }

    public int longCount() {
        return longs.size();
    }

    public int stringCount() {
        return strings.size();
    }

    public int size() {
        return records.size();
    }

    public void write(DataOutputStream out) throws IOException {
        // Counts are written as 16-bit shorts. A count above 32767 reads back as negative, and
        // read then adds none of those entries.
        out.writeShort(longs.size());
        for (int i = 0; i < longs.size(); i++) {
            out.writeLong(getLong(i));
        }
        out.writeShort(strings.size());
        for (int i = 0; i < strings.size(); i++) {
            // writeUTF throws UTFDataFormatException for a string longer than 65535 encoded bytes.
            out.writeUTF(getString(i));
        }
        out.writeShort(records.size());
        for (int i = 0; i < records.size(); i++) {
            recordAt(i).write(out);
        }
    }

    public static DataBuffer read(DataInputStream in) throws IOException {
        DataBuffer buffer = new DataBuffer();
        // The reads must follow write's order, longs then strings then records, or the stream
        // falls out of step.
        for (int n = in.readShort(); n > 0; n--) {
            buffer.putLong(in.readLong());
        }
        for (int n = in.readShort(); n > 0; n--) {
            buffer.putString(in.readUTF());
        }
        for (int n = in.readShort(); n > 0; n--) {
            buffer.putRecord(read(in));
        }
        return buffer;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    public static DataBuffer fromBytes(byte[] data) throws IOException {
        return read(new DataInputStream(new ByteArrayInputStream(data)));
    }
}
