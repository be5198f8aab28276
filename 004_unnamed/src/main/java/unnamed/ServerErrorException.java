package unnamed;

/**
 * The server answered with an error response code or refused the client.
 */
public final class ServerErrorException extends ProcessingException {
    public ServerErrorException(int code) {
        super(code);
    }

    public ServerErrorException(int code, String message) {
        super(code, message);
    }

    /**
     * Codes below 100 are states of the whole client (PIN, lock, reset) that its own screens
     * handle, so a queued item is tried again later; the server's errors about the item are not.
     */
    public final boolean isRetryable() {
        return code < 100;
    }
}
