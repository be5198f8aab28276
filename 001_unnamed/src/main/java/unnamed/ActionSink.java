/*
 * Gives InputListener a second type name without adding any members.
 */
package unnamed;

public interface ActionSink extends InputListener {
}
