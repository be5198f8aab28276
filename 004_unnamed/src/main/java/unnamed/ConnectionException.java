package unnamed;

/**
 * The server could not be reached; callers switch to offline mode.
 */
public final class ConnectionException extends ProcessingException {
    public ConnectionException() {
        super(0, "The server could not be contacted.");
    }
}
