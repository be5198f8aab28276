package unnamed;

/**
 * refresh(): loads the current page again.
 */
public final class RefreshFunction extends Function {

	public RefreshFunction() {
		super("refresh()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Application.getInstance().reload();
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
