/*
 * Unchecked exception that carries only a message, with no cause.
 */
package unnamed;

public final class AppRuntimeException extends RuntimeException {
	public AppRuntimeException(final String message) {
		super(message);
	}
}
