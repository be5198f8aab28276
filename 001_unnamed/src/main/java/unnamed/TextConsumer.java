/*
 * An Item that can also be handed a text string through showMessage.
 */
package unnamed;

public interface TextConsumer extends Item
{
	public void showMessage(String text);
}
