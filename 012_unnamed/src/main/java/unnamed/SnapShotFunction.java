/*
 * Stores the current page address, as bytes, in the data of the command that
 * ActionCommand.snapshot() returns. Any exception, for example a null current address, becomes a
 * CommandException at the call's position.
 */
package unnamed;

/**
 * snapShot(): keeps the current page's address; getSnapShot() gives it back.
 */
public final class SnapShotFunction extends Function {

	public SnapShotFunction() {
		super("snapShot()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			ActionCommand.snapshot().data = Application.getInstance().currentUrl.getBytes();
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
