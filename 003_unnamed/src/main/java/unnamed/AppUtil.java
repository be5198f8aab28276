/*
 * Static helpers shared across the app: property lookup through a PropertyStore cache that falls
 * back to the MIDlet's application properties, alignment arithmetic for placing text and images,
 * reading resources and streams into byte arrays, and small string utilities. getProperty reads
 * AppBase.instance.midlet, so AppBase.instance and its midlet must be set before any lookup misses
 * the cache.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

public final class AppUtil {
    /**
     * Created once in the static initializer from properties.dat; getProperty caches application
     * properties into it and setProperty writes to it.
     */
    public static PropertyStore properties;

    static {
        AppUtil.properties = new PropertyStore("properties.dat");
    }

    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    public static void copyArray(final Object src, final int srcPos, final Object dest, final int destPos, final int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static String getPropertyById(final int id) {
        // Numeric ids are looked up as their decimal string, so id 42 reads key "42".
        return getProperty(Integer.toString(id));
    }

    // Cached properties first, then the MIDlet's application properties.
    public static String getProperty(final String key) {
        String value;
        if ((value = (String) AppUtil.properties.get(key)) != null) {
            return value;
        }
        // Only a found value is cached; a missing key returns null and is looked up again on every
        // later call.
        if ((value = AppBase.instance.midlet.getAppProperty(key)) != null) {
            AppUtil.properties.put(key, value);
        }
        return value;
    }

    public static boolean getBooleanProperty(final String key) {
        final String property;
        // Only "1" or "true" in any letter case count as true; a key with no value reaches equals
        // on null and throws a NullPointerException.
        if (!(property = getProperty(key)).equals("1") && !property.toLowerCase().equals("true")) {
            return false;
        }
        return true;
    }

    public static int getIntProperty(final String key) {
        // Throws NumberFormatException when the value is absent or not a decimal integer.
        return Integer.parseInt(getProperty(key));
    }

    public static void setProperty(final String key, String value) {
        // Turns the two-character escapes backslash-n and backslash-t into a real newline and tab
        // before storing, so a value written as a, backslash, n, b is stored as a, newline, b.
        AppUtil.properties.put(key, replaceAll(replaceAll(value, "\\n", "\n"), "\\t", "\t"));
    }

    /**
     * Modes 1 and 4 center size within span, and modes 2, 5 and 6 push it to the far end.
     * Any other mode returns the start unchanged. For example, start 10, size 20, span 100 and
     * mode 1 give 10 + 40 = 50.
     */
    public static int alignOffset(final int mode, int start, final int size, final int span) {
        switch (mode) {
            default:
                return start;
            case 1:
            case 4:
                start += (span - size) / 2;
                break;
            case 2:
            case 5:
            case 6:
                start += span - size;
                break;
        }
        return start;
    }

    /**
     * Shifts the anchor so text drawn at the returned x,y sits as asked: hAlign 1 centers on x and
     * 2 puts the right edge at x; vAlign 4 centers on y, 5 puts the bottom at y and 6 puts the
     * baseline at y. Other values leave that coordinate unchanged. For example, text 60 wide with
     * hAlign 1 at x 100 returns x 70.
     */
    public static int[] computeAlignedPosition(final BitmapFont bitmapFont, final String text, final int hAlign, final int vAlign, int x, int y) {
        switch (hAlign) {
            case 1:
                x -= bitmapFont.measureString(text) / 2;
                break;
            case 2:
                x -= bitmapFont.measureString(text);
                break;
        }
        switch (vAlign) {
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

    public static String getResourceString(final int id) {
        // Resource names are stored under the key "r" followed by the id, so id 7 reads key "r7".
        return getProperty("r" + Integer.toString(id));
    }

    public static InputStream openResourceById(final int id) {
        final String resourceString;
        // The name read from the properties is resolved from the classpath root by prefixing a
        // slash.
        return (resourceString = getResourceString(id)).getClass().getResourceAsStream("/" + resourceString);
    }

    public static InputStream openResource(final String name) {
        return name.getClass().getResourceAsStream("/" + name);
    }

    public static byte[] readAll(final InputStream inputStream) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int read;
            // Reads one byte at a time until end of stream; the caller keeps the stream and it is
            // not closed here. On an IOException the bytes read so far are dropped and null is
            // returned.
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
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] readResourceBytes(final String name) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = name.getClass().getResourceAsStream("/" + name);
            int read;
            // Unlike readAll, an IOException here still returns the bytes read before the failure
            // rather than null, and the stream is always closed in the finally block.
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

    public static int clamp(final int value, final int min, final int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static String replaceAll(String text, final String target, final String replacement) {
        int index;
        // With no match the input string itself is returned and no buffer is built.
        if ((index = text.indexOf(target, 0)) < 0) {
            return text;
        }
        final StringBuffer sb = new StringBuffer(text.length());
        int pos = 0;
        final int length = target.length();
        do {
            sb.append(text.substring(pos, index));
            sb.append(replacement);
            // Searching resumes after the replaced match, so replaced text is not rescanned;
            // replacing "aa" with "b" in "aaa" gives "ba".
            pos = index + length;
        } while ((index = text.indexOf(target, pos)) >= 0);
        if (pos < text.length()) {
            sb.append(text.substring(pos, text.length()));
        }
        return sb.toString();
    }

    public static char[] toCharArray(final String text) {
        final char[] array = new char[text.length()];
        text.getChars(0, text.length(), array, 0);
        return array;
    }

    public static void dispatchEvent(final EventHandler eventHandler, final int event, final Object data) {
        eventHandler.handleEvent(event, data);
    }
}
