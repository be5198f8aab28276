package unnamed;

/**
 * Key or padding parameters handed to a cipher's init.
 */
public interface CipherParameters {
}
