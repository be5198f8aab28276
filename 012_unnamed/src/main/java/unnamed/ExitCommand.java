package unnamed;

/**
 * 
 * Implements an exit() command via Command.
 * 
 */
public final class ExitCommand extends Function {
	
	public ExitCommand() {
		super("exit()");
	}
	
	public final Function evaluate(CommandCall ek1) throws CommandException {
		try {
			CommandCall ek2 = (CommandCall)ek1.next();
			// Only a call without arguments is accepted. An argument or any failure is reported at
			// the call position.
			if (ScriptEngine.isEmptyCall(ek2)) {
				Application.getInstance().midlet.destroy();
				return new CommandResult();
			} else throw new CommandException(ek1.position);
		} catch (Exception e) {
			throw new CommandException(ek1.position);
		}
	}
}
