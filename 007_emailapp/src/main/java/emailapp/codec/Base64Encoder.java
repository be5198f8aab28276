/*
 * Encodes a byte array three bytes at a time into four 6-bit indices into the alphabet, and pads a
 * final group of one or two bytes with '='.
 */
package emailapp.codec;

/** Base64 of RFC 4648, with padding. */
public final class Base64Encoder {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        // The capacity is the exact output length; for example, 4 bytes give (6 / 3) * 4 = 8
        // characters.
        StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) {
                b |= (data[i + 1] & 0xFF) << 8;
            }
            if (i + 2 < data.length) {
                b |= data[i + 2] & 0xFF;
            }
            sb.append(ALPHABET.charAt(b >> 18 & 63));
            sb.append(ALPHABET.charAt(b >> 12 & 63));
            // A final single byte 0x4D gives indices 19 and 16, which produce "TQ" followed by
            // "==".
            sb.append(i + 1 < data.length ? ALPHABET.charAt(b >> 6 & 63) : '=');
            sb.append(i + 2 < data.length ? ALPHABET.charAt(b & 63) : '=');
        }
        return sb.toString();
    }
}
