/*
 * Callback a ListScreen calls on key release, passing the key last pressed.
 */
package unnamed;

public interface KeyListener {
    void onRetryTimer(int timerId);
}
