package unnamed;

public final class NetworkTimer {

    /**
     * Stores the start time; zero when not started.
     */
    public static long startTime = 0L;

    /**
     * Stores the number of times a certain event has occurred.
     */
    public static long[] counters = new long[1];

    /**
     * Increments the counter for messages of a certain type.
     *
     * @param type the type of message.
     */
    public static void increment(int type) {
        // Only type 0 has a slot. Types of 1 or more are ignored, and a negative type throws
        // ArrayIndexOutOfBoundsException.
        if (type < 1) {
            counters[type] = ++counters[type];
        }
    }

    private static void clearCounters() {
        for (int i = 0; i < 1; ++i) {
            counters[i] = 0L;
        }
    }

    /**
     * Sets the start time if it has not been set yet.
     *
     * @param startTimeSeconds the start time.
     */
    public static void start(long startTimeSeconds) {
        // 0 means unset, so start(0) leaves it unset and a later call can still set it. After a
        // nonzero start, further calls are ignored until reset.
        if (startTime == 0L) {
            startTime = startTimeSeconds;
        }
    }

    /**
     * Sets the start time to zero and clears the counters.
     */
    public static void reset() {
        // Clearing the start time lets the next start call set it again.
        startTime = 0L;
        clearCounters();
    }
}
