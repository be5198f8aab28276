package unnamed;

/**
 * showPopup(text): shows the text in a popup over the page.
 */
public final class ShowPopupFunction extends Function {

	public ShowPopupFunction() {
		super("showPopup()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Application.getInstance().view.showPopup(ScriptEngine.evaluateString(args));
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
