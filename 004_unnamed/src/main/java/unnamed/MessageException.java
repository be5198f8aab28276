/*
 * A final exception type that only passes its message to TextBase.
 */
package unnamed;

public final class MessageException extends TextBase {
  public MessageException(String message) {
    super(message);
  }
}
