package unnamed;

public final class ClearSnapshotCommand extends ActionCommand {

	public ClearSnapshotCommand() {
		super("clearSnapShot()");
	}

	public final Function evaluate(CommandCall ek1) throws CommandException {
		try {
			CommandCall next = (CommandCall)ek1.next();
			// Only a call without arguments is accepted. Anything else, or a failure while
			// clearing, is reported at the call position.
			if (ScriptEngine.isEmptyCall(next)) {
				ActionCommand.snapshot().clear();
				return new CommandResult();
			} else throw new CommandException(ek1.position);
		} catch (Exception e) {
			throw new CommandException(ek1.position);
		}
	}
}
