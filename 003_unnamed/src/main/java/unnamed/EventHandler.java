/*
 * Callback that receives an event code with an optional data object.
 */
package unnamed;

public interface EventHandler {
    boolean handleEvent(final int event, final Object data);
}
