/*
 * Marks a TimeoutListener as a message handler without adding methods.
 */
package unnamed;

public interface MessageHandler extends TimeoutListener {}
