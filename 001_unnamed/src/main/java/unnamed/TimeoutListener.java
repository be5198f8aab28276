package unnamed;

/**
 * Told each time its timer ticks (TimedDialog).
 */
public interface TimeoutListener {

    void onTick(long interval);
}
