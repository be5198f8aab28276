package unnamed;

/**
 * Algorithm parameters of a padding; PKCS padding has none.
 */
public interface Parameters {
}
