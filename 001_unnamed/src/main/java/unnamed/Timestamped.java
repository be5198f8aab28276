package unnamed;

/**
 * A task that TaskQueueRunner resets each time its interval has passed since its ticks.
 */
public interface Timestamped {

    long getTicks();

    long getInterval();

    void setTicks(long ticks);

    void reset();
}
