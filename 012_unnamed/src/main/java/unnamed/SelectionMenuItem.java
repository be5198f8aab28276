package unnamed;

/**
 * An entry of a view's selection menu.
 */
public final class SelectionMenuItem {
	public GameView owner;
	public String text;

	public SelectionMenuItem(String text) {
		this.text = text;
	}
}
