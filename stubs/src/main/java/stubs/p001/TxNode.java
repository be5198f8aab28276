package stubs.p001;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server side of part 001's packet format: a node of packed numbers, UTF-8 messages,
 * child nodes and a binary, written as the client's TxNode reads it (version 55, header
 * 983276848 on the outer node, little-endian variable-length numbers).
 */
public final class TxNode {
    public static final int HEADER = 983276848;
    public final List<Long> values = new ArrayList<Long>();
    public final List<String> messages = new ArrayList<String>();
    public final List<TxNode> children = new ArrayList<TxNode>();
    public byte[] binary;

    public TxNode(long... values) {
        for (long v : values) {
            this.values.add(v);
        }
    }

    public long value(int i) {
        return i < values.size() ? values.get(i) : 0L;
    }

    public String message(int i) {
        return i < messages.size() ? messages.get(i) : null;
    }

    public TxNode msg(String... texts) {
        for (String t : texts) {
            messages.add(t);
        }
        return this;
    }

    public TxNode add(TxNode child) {
        children.add(child);
        return this;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] h = { (byte) HEADER, (byte) (HEADER >> 8), (byte) (HEADER >> 16), (byte) (HEADER >> 24) };
        out.write(h, 0, 4);
        write(out);
        return out.toByteArray();
    }

    private void write(ByteArrayOutputStream out) {
        ByteArrayOutputStream vals = new ByteArrayOutputStream();
        for (long v : values) {
            writeVar(vals, v);
        }
        out.write(values.size());
        writeVar(out, vals.size());
        out.write(vals.toByteArray(), 0, vals.size());
        writeVar(out, messages.size());
        for (String m : messages) {
            // A null message is written as an empty string, so a round trip through parse gives ""
            // back; read maps a negative length to null, but this writer never produces one.
            byte[] b = utf8(m == null ? "" : m);
            writeVar(out, b.length);
            out.write(b, 0, b.length);
        }
        writeVar(out, children.size());
        for (TxNode c : children) {
            ByteArrayOutputStream cb = new ByteArrayOutputStream();
            c.write(cb);
            writeVar(out, cb.size());
            out.write(cb.toByteArray(), 0, cb.size());
        }
        int n = binary == null ? 0 : binary.length;
        writeVar(out, n);
        if (n > 0) {
            out.write(binary, 0, n);
        }
    }

    /** Reads bytes that start with the header, or a header-less child. */
    public static TxNode parse(byte[] data) {
        int start = data.length >= 4 && readInt(data, 0) == HEADER ? 4 : 0;
        return read(data, new int[] { start });
    }

    private static TxNode read(byte[] d, int[] at) {
        TxNode n = new TxNode();
        int count = d[at[0]++];
        int size = (int) readVar(d, at);
        int end = at[0] + size;
        for (int i = 0; i < count; i++) {
            n.values.add(readVar(d, at));
        }
        at[0] = end;
        int msgs = (int) readVar(d, at);
        for (int i = 0; i < msgs; i++) {
            int len = (int) readVar(d, at);
            n.messages.add(len < 0 ? null : new String(d, at[0], len, java.nio.charset.StandardCharsets.UTF_8));
            at[0] += Math.max(len, 0);
        }
        int kids = (int) readVar(d, at);
        for (int i = 0; i < kids; i++) {
            int len = (int) readVar(d, at);
            if (len > 0) {
                int[] sub = { at[0] };
                n.children.add(read(d, sub));
                at[0] += len;
            } else {
                n.children.add(new TxNode());
            }
        }
        int bin = (int) readVar(d, at);
        if (bin > 0) {
            n.binary = new byte[bin];
            System.arraycopy(d, at[0], n.binary, 0, bin);
        }
        return n;
    }

    static int readInt(byte[] d, int o) {
        return (d[o] & 0xff) | (d[o + 1] & 0xff) << 8 | (d[o + 2] & 0xff) << 16 | d[o + 3] << 24;
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client's variable-length number: the low bits of the first byte say how many bytes follow. */
    static void writeVar(ByteArrayOutputStream out, long v) {
        int len;
        long word;
        if (v >= -64 && v <= 63) { len = 1; word = v << 1; }
        else if (v >= -8192 && v <= 8191) { len = 2; word = v << 2 | 1; }
        else if (v >= -1048576 && v <= 1048575) { len = 3; word = v << 3 | 3; }
        else if (v >= -134217728 && v <= 134217727) { len = 4; word = v << 4 | 7; }
        else if (v >= -17179869184L && v <= 17179869183L) { len = 5; word = v << 5 | 15; }
        else if (v >= -2199023255552L && v <= 2199023255551L) { len = 6; word = v << 6 | 31; }
        else if (v >= -281474976710656L && v <= 281474976710655L) { len = 7; word = v << 7 | 63; }
        else { out.write(255); len = 8; word = v; }
        for (int i = 0; i < len; i++) {
            out.write((int) (word >> (8 * i)));
        }
    }

    static long readVar(byte[] d, int[] at) {
        int b0 = d[at[0]];
        int len;
        int shift;
        if ((b0 & 1) == 0) { len = 1; shift = 1; }
        else if ((b0 & 2) == 0) { len = 2; shift = 2; }
        else if ((b0 & 0x1f) != 31) { len = (b0 & 4) == 0 ? 3 : (b0 & 8) == 0 ? 4 : 5; shift = len; }
        else if ((b0 & 0x20) == 0) { len = 6; shift = 6; }
        else if ((b0 & 0x40) == 0) { len = 7; shift = 7; }
        else {
            long v = 0;
            for (int i = 0; i < 8; i++) {
                v |= (long) (d[at[0] + 1 + i] & 0xff) << (8 * i);
            }
            at[0] += 9;
            return v;
        }
        long word = 0;
        for (int i = 0; i < len; i++) {
            long b = i == len - 1 ? d[at[0] + i] : d[at[0] + i] & 0xff;
            word |= b << (8 * i);
        }
        at[0] += len;
        return word >> shift;
    }
}
