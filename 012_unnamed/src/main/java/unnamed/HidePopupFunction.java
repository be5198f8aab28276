package unnamed;

/**
 * hidePopup(): closes the popup.
 */
public final class HidePopupFunction extends Function {

	public HidePopupFunction() {
		super("hidePopup()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Application.getInstance().view.closePopup();
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
