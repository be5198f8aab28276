package unnamed;

/**
 * Unchecked exception that carries only its message text.
 */
public class TextBase extends RuntimeException {
    public TextBase(String message) {
        super(message);
    }
}
