package unnamed;

/**
 * A source of randomness handed to a padding; PKCS padding needs none.
 */
public interface RandomSource {
}
