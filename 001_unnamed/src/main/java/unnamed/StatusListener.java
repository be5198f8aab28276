package unnamed;

/**
 * A session that reports a status (StatusUpdate).
 */
public interface StatusListener {
}
