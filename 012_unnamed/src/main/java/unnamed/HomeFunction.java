package unnamed;

/**
 * home(): goes to the start page.
 */
public final class HomeFunction extends Function {

	public HomeFunction() {
		super("home()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Application.getInstance().home();
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
