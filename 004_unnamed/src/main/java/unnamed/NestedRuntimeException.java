/*
 * Unchecked exception that keeps its cause in its own field, adds the cause's text to its message
 * and prints both traces.
 */
package unnamed;

public class NestedRuntimeException extends RuntimeException {

    private Throwable cause;

    public NestedRuntimeException(Throwable cause) {
        // The message is fixed to "nested", so getMessage reads like "nested; nested exception is:
        // \n\tjava.io.EOFException".
        super("nested");
        this.cause = cause;
    }

    /**
     * No cause is set, so getMessage returns the message unchanged.
     */
    public NestedRuntimeException(String message) {
        super(message);
    }

    public String getMessage() {
        if(cause != null)
            return super.getMessage() + "; nested exception is: \n\t" +
                    cause.toString();
        else {
            return super.getMessage();
        }
    }

    public void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            // Prints this exception's toString, then the cause's full trace instead of this
            // exception's own.
            System.err.println(this);
            cause.printStackTrace();
        }
    }
}
