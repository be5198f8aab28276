package unnamed;

/**
 * An entry of the options menu.
 */
public abstract class BaseAction {

	public String caption;
	public boolean visible;
	/** Whether the entry has an address to go to. */
	public boolean urlSet;

	public BaseAction(String caption, boolean visible) {
		this.caption = caption;
		this.visible = visible;
	}

	public abstract void reload();
}
