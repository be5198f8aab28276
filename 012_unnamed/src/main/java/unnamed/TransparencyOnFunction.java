/*
 * Stops the view filling text-cell backgrounds by passing false to setTextBackgrounds. Any
 * exception is rethrown as a CommandException carrying the call's position.
 */
package unnamed;

/**
 * transparencyOn(): text cells stop filling their background.
 */
public final class TransparencyOnFunction extends Function {

	public TransparencyOnFunction() {
		super("transparencyOn()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Application.getInstance().view.setTextBackgrounds(false);
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
