package unnamed;

/**
 * Very simple text formatter.  Replaces text bounded by { and } in pattern with
 * string value from objects.
 */
public final class TextFormatter {
    /**
     * Format string from pattern and objects Array.
     * @param pattern pattern with substitution tags i.e. {}.
     * @param objects array of objects to replace substitution tags with.
     * @return resulting string.
     */
    public static String format(final String pattern, final long[] objects) {
        final String[] strings = new String[objects.length];
        for (int index = 0; index < objects.length; ++index) {
            strings[index] = String.valueOf(objects[index]);
        }
        
        return format(pattern, strings);
    }

    /**
     * Format string from pattern and ints Array.
     * @param pattern pattern with substitution tags i.e. {}.
     * @param objects array of objects to replace substitution tags with.
     * @return resulting string.
     */
    public static String format(final String pattern, final int[] objects) {
        final String[] strings = new String[objects.length];
        for (int index = 0; index < objects.length; ++index) {
            strings[index] = String.valueOf(objects[index]);
        }
        
        return format(pattern, strings);
    }
    
    /**
     * Format string from pattern and objects Array.
     * @param pattern pattern with substitution tags i.e. {}.
     * @param objects array of objects to replace substitution tags with.
     * @return resulting string.
     */
    public static String format(final String pattern, final String[] objects) {
        final int length = pattern.length();
        // Capacity guesses about 5 characters per substitution. The buffer grows if more are
        // needed.
        final StringBuffer buf = new StringBuffer(length + objects.length * 5);
        
        for (int index = 0, pos = 0; pos < length; ++pos) {
            char currentChar;
            if ((currentChar = pattern.charAt(pos)) == '{') {
                // Tags beyond the array length are dropped, and unused values are ignored.
                if (index < objects.length) {
                    buf.append(objects[index]);
                    ++index;
                }
                // Jumps to the closing brace and the loop's ++pos steps past it, so any text
                // inside the braces is discarded. Example: "a{x}b" with {"1"} gives "a1b".
                pos = pattern.indexOf('}', pos);
            }
            else {
                buf.append(currentChar);
            }
        }
        
        return buf.toString();
    }
    
    // Prevent instantiation.
    private TextFormatter() {
    }
}
