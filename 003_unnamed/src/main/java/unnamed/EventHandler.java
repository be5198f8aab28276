package unnamed;

/**
 * Receives an event code and an optional payload, such as a notice's result code and payload.
 */
public interface EventHandler {
    boolean handleEvent(final int p0, final Object p1);
}
