package unnamed;

/**
 * A decrypted block whose padding is corrupt: the key or the data is wrong.
 */
public final class InvalidCipherException extends Exception {
    public InvalidCipherException(String message) {
        super(message);
    }
}
