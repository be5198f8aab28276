/*
 * I/O exception that keeps the causing exception in a public field.
 */
package unnamed;

import java.io.IOException;

public final class WrappedIOException extends IOException {

	public WrappedIOException(final String msg, final Exception cause) {
		super(msg);
		this.cause = cause;
	}
	
	public Exception cause;
}
