/*
 * Converts between bytes and standard base64 text with '=' padding, using the 64-character
 * ALPHABET. encode and decode are independent static methods over that same mapping.
 */
package unnamed;

/**
* Base64 encoding and decoding.
*/
public final class Base64
{
    public static final char[] ALPHABET="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
    * Takes a base64 character and gives the corresponding 6-bit integer.
    */
    private static int decodeChar(char ci) {
        if(ci>='A' && ci<='Z')
            return ci - 'A';
        if(ci>='a' && ci<='z')
            return ci - 'a' + 26;
        if(ci>='0' && ci<='9')
            return ci - '0' + 26 + 26;
        switch(ci) {
            case '+': return 62;
            case '/': return 63;
            case '=': return 0;
            default:
                throw new RuntimeException(new StringBuffer().append("unexpected code: ").append(ci).toString());
        }
    }
    /**
    * Decodes base64 text to binary
    */
    public static byte[] decode(String base64) {
        java.io.ByteArrayOutputStream out=new java.io.ByteArrayOutputStream();
        int i=0;
        for(;;) {
            final int endi=base64.length();
            // Skips spaces, line breaks and other control characters, but only between 4-character
            // groups, never inside one.
            while(i<endi && base64.charAt(i)<=' ')
                i++;
            if(i==endi)
                break;
            // Packs four 6-bit values into 24 bits, and a group cut short by the end of the string
            // makes charAt throw. Example: "TWE=" gives 19, 22, 4 and 0, so n is 5071104, whose
            // bytes are 77 ('M') and 97 ('a').
            final int n=(decodeChar(base64.charAt(i  ))<<18) +
                        (decodeChar(base64.charAt(i+1))<<12) +
                        (decodeChar(base64.charAt(i+2))<< 6) +
                        (decodeChar(base64.charAt(i+3)));
            out.write((n>>16) & 0xff);
            // A '=' in the third place means the group holds one byte, and in the fourth place two
            // bytes. Decoding stops there and ignores any text after it.
            if(base64.charAt(i+2)=='=')
                break;
            out.write((n>> 8) & 0xff);
            if(base64.charAt(i+3)=='=')
                break;
            out.write( n      & 0xff);
            i+=4;
        }
        return out.toByteArray();
    }
    /**
    * Encodes binary as base64 text
    */
    public static String encode(byte[] binary) {
        // Full 3-byte groups run while i <= length-3, and afterwards length-i is the number of
        // leftover bytes. For 5 bytes endi is 2, so the loop stops at i=3, which equals endi+1,
        // leaving two bytes.
        final int endi=binary.length-3;
        int i=0;
        final StringBuffer sb=new StringBuffer(binary.length*3/2);
        for(;i<=endi;i+=3) {
            // Masking with 0xff stops negative bytes from sign-extending into the upper bits.
            final int n=((binary[i  ]&0xff)<<16) |
                        ((binary[i+1]&0xff)<< 8) |
                        ((binary[i+2]&0xff)    );
            sb.append(ALPHABET[(n>>18)&0x3f]);
            sb.append(ALPHABET[(n>>12)&0x3f]);
            sb.append(ALPHABET[(n>> 6)&0x3f]);
            sb.append(ALPHABET[ (n   )&0x3f]);
        }
        // Two leftover bytes give three characters and one '='. One leftover byte gives two
        // characters and "==". No leftover bytes, including empty input, adds nothing.
        if(i==0+endi+1) {
            final int n=((binary[i  ]&0xff)<<16) |
                        ((binary[i+1]&0xff)<< 8);
            sb.append(ALPHABET[(n>>18)&0x3f]);
            sb.append(ALPHABET[(n>>12)&0x3f]);
            sb.append(ALPHABET[(n>> 6)&0x3f]);
            sb.append("=");
        }
        else
        if(i==0+endi+2) {
            final int n=((binary[i  ]&0xff)<<16);
            sb.append(ALPHABET[(n>>18)&0x3f]);
            sb.append(ALPHABET[(n>>12)&0x3f]);
            sb.append("==");
        }
        return sb.toString();
    }
}
