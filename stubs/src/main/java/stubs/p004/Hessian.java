/*
 * Decodes the first argument of a Hessian 1.0 call and encodes a one-value reply, reading
 * big-endian fields through a single cursor over one byte array.
 */
package stubs.p004;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The small Hessian 1.0 codec the bank stand-in needs: reads a call ('c' 0 1, 'm' method, the
 * arguments, 'z') and writes a reply ('r' 1 0, one value, 'z'). Maps, lists, strings, ints, longs,
 * dates (as longs), booleans, bytes and null.
 */
final class Hessian {

    private final byte[] data;
    private int pos;

    private Hessian(byte[] data) {
        this.data = data;
    }

    /** The first argument of the call, a map. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> readCall(byte[] body) throws IOException {
        Hessian in = new Hessian(body);
        if (in.next() != 'c') {
            throw new IOException("not a Hessian call");
        }
        in.pos += 2;
        // Hessian 1.0 allows 'H' headers before the method, but this stub refuses them with "no
        // method".
        if (in.next() != 'm') {
            throw new IOException("no method");
        }
        int length = (int) in.bits(2);
        in.pos += length;
        // Only the first argument is decoded; later arguments and the closing 'z' are never read.
        return (Map<String, Object>) in.value(in.next());
    }

    static byte[] writeReply(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('r');
        out.write(1);
        out.write(0);
        write(out, value);
        out.write('z');
        return out.toByteArray();
    }

    private int next() throws IOException {
        if (pos >= data.length) {
            throw new IOException("unexpected end of Hessian data");
        }
        return data[pos++] & 0xff;
    }

    private long bits(int count) throws IOException {
        long v = 0;
        for (int i = 0; i < count; i++) {
            v = (v << 8) | next();
        }
        return v;
    }

    private Object value(int tag) throws IOException {
        switch (tag) {
            case 'N':
                return null;
            case 'T':
                return Boolean.TRUE;
            case 'F':
                return Boolean.FALSE;
            case 'I':
                return (int) bits(4);
            case 'L':
            case 'd':
                return bits(8);
            // Only a single final 'S' chunk is read; a string split into 's' chunks, as Hessian
            // 1.0 allows, fails as an unknown tag.
            case 'S': {
                int chars = (int) bits(2);
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < chars; i++) {
                    int c = next();
                    if (c >= 0xe0) {
                        c = ((c & 0x0f) << 12) | ((next() & 0x3f) << 6) | (next() & 0x3f);
                    } else if (c >= 0xc0) {
                        c = ((c & 0x1f) << 6) | (next() & 0x3f);
                    }
                    s.append((char) c);
                }
                return s.toString();
            }
            case 'B': {
                int n = (int) bits(2);
                byte[] b = new byte[n];
                System.arraycopy(data, pos, b, 0, n);
                pos += n;
                return b;
            }
            case 'M': {
                Map<Object, Object> map = new HashMap<Object, Object>();
                int t = type(next());
                while (t != 'z') {
                    Object key = value(t);
                    map.put(key, value(next()));
                    t = next();
                }
                return map;
            }
            case 'V': {
                List<Object> list = new ArrayList<Object>();
                int t = type(next());
                if (t == 'l') {
                    bits(4);
                    t = next();
                }
                while (t != 'z') {
                    list.add(value(t));
                    t = next();
                }
                return list;
            }
            // Hessian 1.0 doubles ('D'), references ('R') and XML are not decoded by this stub and
            // end up here.
            default:
                throw new IOException("unknown Hessian tag " + (char) tag);
        }
    }

    private int type(int tag) throws IOException {
        if (tag == 't') {
            int length = (int) bits(2);
            pos += length;
            return next();
        }
        return tag;
    }

    private static void write(ByteArrayOutputStream out, Object v) {
        if (v == null) {
            out.write('N');
        } else if (v instanceof Boolean) {
            out.write((Boolean) v ? 'T' : 'F');
        } else if (v instanceof Integer) {
            out.write('I');
            bits(out, (Integer) v, 4);
        } else if (v instanceof Long) {
            out.write('L');
            bits(out, (Long) v, 8);
        } else if (v instanceof String) {
            String s = (String) v;
            out.write('S');
            bits(out, s.length(), 2);
            byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
            out.write(utf8, 0, utf8.length);
        } else if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            out.write('B');
            bits(out, b.length, 2);
            out.write(b, 0, b.length);
        } else if (v instanceof List) {
            List<?> list = (List<?>) v;
            out.write('V');
            out.write('l');
            bits(out, list.size(), 4);
            for (Object o : list) {
                write(out, o);
            }
            out.write('z');
        } else if (v instanceof Map) {
            out.write('M');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
            out.write('z');
        } else {
            throw new IllegalArgumentException("cannot write " + v.getClass());
        }
    }

    private static void bits(ByteArrayOutputStream out, long v, int count) {
        for (int i = count - 1; i >= 0; i--) {
            out.write((int) (v >>> (8 * i)));
        }
    }
}
