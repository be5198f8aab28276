package unnamed;

/**
 * The song database was used outside its rules; DatabaseMenu reports it as error code 400.
 */
public final class DbAccessException extends RuntimeException {
    public DbAccessException(String message) {
        super(message);
    }
}
