package unnamed;

/**
 * Soft-key command that passes its execution on to an event handler.
 */
public final class ActionItem extends SoftKeyCommand
{
	private EventHandler owner;

	public ActionItem(int order, String text, EventHandler owner) {
		super(text, order);
		this.owner = owner;
	}

	public ActionItem(int order, String text, int icon, EventHandler owner) {
		super(text, order, icon);
		this.owner = owner;
	}

	/**
	 * Passes its key code and itself to the owner, which must not be null.
	 */
	public final void execute() {
		this.owner.handleEvent(super.keyCode, this);
	}

}
