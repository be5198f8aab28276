package unnamed;

/**
 * An entry of a view's selection menu.
 */
public final class ListItem2 {
	public GameView owner;
	public String text;

	public ListItem2(String text) {
		this.text = text;
	}
}
