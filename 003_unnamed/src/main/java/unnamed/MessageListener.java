/*
 * A callback for a received message, given its numeric id and a TokenReader over its data.
 */
package unnamed;

public interface MessageListener {
	public abstract void onMessage(int messageId, TokenReader data);
}
