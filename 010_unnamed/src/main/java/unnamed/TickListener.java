/*
 * Callback given the milliseconds left in a countdown; it may throw.
 */
package unnamed;

public interface TickListener {
    void onTick(long remaining) throws Exception;
}
