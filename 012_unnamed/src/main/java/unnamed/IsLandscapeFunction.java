package unnamed;

/**
 * isLandscape(): whether the screen is in landscape.
 */
public final class IsLandscapeFunction extends Function {

	public IsLandscapeFunction() {
		super("isLandscape()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			return new BooleanOption(GameView.landscape);
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
