package unnamed;

/**
 * A request that could not be completed. The code picks the screen MainMidlet.handleException
 * shows: 1 invalid PIN, 2 disabled, 3 and 9 locked out, 4 network message, 5 reset, 10 server
 * message, 101 update needed, 102-105 server errors.
 */
public class ProcessingException extends RuntimeException {
    public int code;

    public ProcessingException(int code) {
        this.code = code;
    }

    public ProcessingException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The message meant for the user, or a general one when there is none.
     */
    public final String getUserMessage() {
        String message = getMessage();
        return message != null ? message : "There was an error processing the request.";
    }
}
