package unnamed;

/**
 * isPopupVisible(): whether a popup shows.
 */
public final class IsPopupVisibleFunction extends Function {

	public IsPopupVisibleFunction() {
		super("isPopupVisible()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			return new BooleanOption(Application.getInstance().view.isPopupShown());
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
