package unnamed;

public interface TimerListener {
    /**
     * Told, by id, which timer has run out.
     */
    void onTimeout(int timerId);
}
