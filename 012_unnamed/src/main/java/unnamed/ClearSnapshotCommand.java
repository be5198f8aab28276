/*
 * Script command clearSnapShot(): an empty argument list clears the shared ActionCommand snapshot,
 * while any argument or failure raises CommandException.
 */
package unnamed;

public final class ClearSnapshotCommand extends ActionCommand {

	public ClearSnapshotCommand() {
		super("clearSnapShot()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall next = (CommandCall)execution.next();
			if (ScriptEngine.isEmptyCall(next)) {
				ActionCommand.snapshot().clear();
				return new CommandResult();
			} else throw new CommandException(execution.position);
		} catch (Exception e) {
			// Also catches the argument error thrown above, so that error is reported at the call
			// position.
			throw new CommandException(execution.position);
		}
	}
}
