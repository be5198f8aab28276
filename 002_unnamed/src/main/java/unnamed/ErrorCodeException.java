package unnamed;

/**
 * An exception carrying an error code.
 */
public final class ErrorCodeException extends Exception
{
    public final int errorCode;
    
    /**
     * Instantiates a new handled exception.
     *
     * @param errorCode The error code associated with this exception
     */
    public ErrorCodeException(int errorCode)
    {
        this(errorCode, null);
    }
    
    /**
     * Instantiates a new handled exception.
     *
     * @param errorCode The error code associated with this exception
     * @param cause The inner exception; it is not stored
     */
    public ErrorCodeException(int errorCode, Throwable cause)
    {
        super();
        // Only the code is kept. No message is set, because super() is called without arguments.
        this.errorCode = errorCode;
    }
}
