/*
 * One callback, onShow, declared to throw any Exception to its caller.
 */
package unnamed;

public interface LifecycleListener {
    void onShow() throws Exception;
}
