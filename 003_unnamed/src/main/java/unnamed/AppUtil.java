package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

public final class AppUtil {
    public static PropertyStore properties;

    static {
        // Created once when the class is first used; every lookup and setProperty call in this
        // class goes through this store.
        AppUtil.properties = new PropertyStore("properties.dat");
    }

    public static int getTimeZoneOffset() {
        // The raw offset is in milliseconds and leaves out any daylight-saving shift.
        return TimeZone.getDefault().getRawOffset();
    }

    public static void copyArray(final Object src, final int srcPos, final Object dest, final int destPos, final int n) {
        System.arraycopy(src, srcPos, dest, destPos, n);
    }

    public static String getPropertyById(final int n) {
        return getProperty(Integer.toString(n));
    }

    // Cached properties first, then the MIDlet's application properties.
    public static String getProperty(final String key) {
        String s2;
        // A stored value wins over the application property, so a value written by setProperty
        // hides the descriptor value for the same key.
        if ((s2 = (String) AppUtil.properties.get(key)) != null) {
            return s2;
        }
        // Only non-null values are cached, so a missing key is asked of the MIDlet again on every
        // call. AppBase.instance must already be set.
        if ((s2 = AppBase.instance.midlet.getAppProperty(key)) != null) {
            AppUtil.properties.put(key, s2);
        }
        return s2;
    }

    /**
     * Only "1" or "true" in any letter case count as true. The key must exist, because the
     * returned value is dereferenced.
     */
    public static boolean getBooleanProperty(final String s) {
        final String property;
        if (!(property = getProperty(s)).equals("1") && !property.toLowerCase().equals("true")) {
            return false;
        }
        return true;
    }

    /**
     * The key must exist and hold a decimal integer, or parseInt throws.
     */
    public static int getIntProperty(final String s) {
        return Integer.parseInt(getProperty(s));
    }

    public static void setProperty(final String s, String replaceAll) {
        // Turns the two-character sequences backslash-n and backslash-t into a real newline and
        // tab before storing.
        AppUtil.properties.put(s, replaceAll(replaceAll(replaceAll, "\\n", "\n"), "\\t", "\t"));
    }

    /**
     * Modes 1 and 4 center a span of n3 within n4, and modes 2, 5 and 6 push it to the far end.
     * Any other mode returns the start unchanged. For example, start 10, size 20, span 100 and
     * mode 1 give 10 + 40 = 50.
     */
    public static int alignOffset(final int n, int n2, final int n3, final int n4) {
        switch (n) {
            default:
                return n2;
            case 1:
            case 4:
                n2 += (n4 - n3) / 2;
                break;
            case 2:
            case 5:
            case 6:
                n2 += n4 - n3;
                break;
        }
        return n2;
    }

    /**
     * Moves the anchor so the text ends up placed around (x, y). Horizontal mode 1 centers and 2
     * right-aligns. Vertical mode 4 centers, 5 bottom-aligns and 6 aligns on the ascent. Text 30
     * wide at x 100 in mode 1 starts at 85.
     */
    public static int[] computeAlignedPosition(final BitmapFont bitmapFont, final String s, final int n, final int n2, int x, int y) {
        switch (n) {
            case 1:
                x -= bitmapFont.measureString(s) / 2;
                break;
            case 2:
                x -= bitmapFont.measureString(s);
                break;
        }
        switch (n2) {
            case 4:
                y -= bitmapFont.getHeight() / 2;
                break;
            case 5:
                y -= bitmapFont.getHeight();
                break;
            case 6:
                y -= bitmapFont.getAscent();
                break;
        }
        return new int[]{x, y};
    }

    public static String getResourceString(final int n) {
        // Resource names live under keys of the form "r" plus the id, so id 7 reads key "r7".
        return getProperty("r" + Integer.toString(n));
    }

    public static InputStream openResourceById(final int n) {
        final String resourceString;
        // The leading "/" makes the lookup absolute from the class-path root rather than relative
        // to a package.
        return (resourceString = getResourceString(n)).getClass().getResourceAsStream("/" + resourceString);
    }

    public static InputStream openResource(final String s) {
        return s.getClass().getResourceAsStream("/" + s);
    }

    /**
     * Reads one byte at a time until end of stream. Returns null on an IOException rather than
     * partial data. The caller still owns the stream.
     */
    public static byte[] readAll(final InputStream inputStream) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int read;
            while ((read = inputStream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException obj) {
                obj.printStackTrace();
            }
        }
    }

    /**
     * On an IOException this returns whatever bytes were read before the failure, possibly none.
     */
    public static byte[] readResourceBytes(final String s) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = s.getClass().getResourceAsStream("/" + s);
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Both bounds are inclusive, so clamp(7, 1, 5) is 5 and clamp(0, 1, 5) is 1.
     */
    public static int clamp(final int n, final int n2, final int n3) {
        if (n < n2) {
            return n2;
        }
        if (n > n3) {
            return n3;
        }
        return n;
    }

    /**
     * Returns the same instance when nothing matches. Matches are found left to right without
     * overlap, so replacing "aa" in "aaa" with "b" gives "ba".
     */
    public static String replaceAll(String substring, final String s, final String s2) {
        int index;
        if ((index = substring.indexOf(s, 0)) < 0) {
            return substring;
        }
        final StringBuffer sb = new StringBuffer(substring.length());
        int n = 0;
        final int length = s.length();
        do {
            sb.append(substring.substring(n, index));
            sb.append(s2);
            n = index + length;
        } while ((index = substring.indexOf(s, n)) >= 0);
        // Appends the text after the last match, if any.
        if (n < substring.length()) {
            sb.append(substring.substring(n, substring.length()));
        }
        return sb.toString();
    }

    public static char[] toCharArray(final String s) {
        final char[] array = new char[s.length()];
        s.getChars(0, s.length(), array, 0);
        return array;
    }

    public static void dispatchEvent(final EventHandler eventHandler, final int n, final Object o) {
        // The handled flag returned by the handler is dropped.
        eventHandler.handleEvent(n, o);
    }
}
