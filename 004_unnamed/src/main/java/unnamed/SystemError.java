package unnamed;

/**
 * An I/O failure while reading or writing a stored record, passed on unchecked.
 */
public final class SystemError extends NestedRuntimeException {
    public SystemError(Throwable cause) {
        super(cause);
    }
}
