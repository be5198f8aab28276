package unnamed;

/**
 * A media tag that cannot be parsed.
 */
public final class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
