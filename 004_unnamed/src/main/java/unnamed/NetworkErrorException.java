package unnamed;

/**
 * The connection was made but could not be trusted; its message is shown to the user.
 */
public final class NetworkErrorException extends ProcessingException {
    public NetworkErrorException(int code, String message) {
        super(code, message);
    }
}
