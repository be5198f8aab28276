package unnamed;

/**
 * A hidden key sequence: once the keys of nameChars are typed, each less than two seconds after
 * the last, the next key is looked up in valueChars (CommandScreen.handleKey).
 */
public final class TextEntry {
    public char[] nameChars;
    public char[] valueChars;
    public long timestamp;
    public int count;

    public void set(char[] nameChars, char[] valueChars) {
        this.nameChars = nameChars;
        this.valueChars = valueChars;
        this.timestamp = 0L;
        this.count = 0;
    }
}
