/*
 * Has the view fill text-cell backgrounds again by passing true to setTextBackgrounds. Any
 * exception is rethrown as a CommandException carrying the call's position.
 */
package unnamed;

/**
 * transparencyOff(): text cells fill their background again.
 */
public final class TransparencyOffFunction extends Function {

	public TransparencyOffFunction() {
		super("transparencyOff()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Application.getInstance().view.setTextBackgrounds(true);
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
