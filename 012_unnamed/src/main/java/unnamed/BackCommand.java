package unnamed;

/**
 * 
 * BackCommand command.
 *
 */
public final class BackCommand extends Function {
	
	public final Function evaluate(CommandCall ek1) throws CommandException {
		try {
			CommandCall ek2 = (CommandCall)ek1.next();
			// With an argument, back() receives the number. Any failure is reported as a
			// CommandException at the call position.
			if (!ScriptEngine.isEmptyCall(ek2)) {
				NumberValue bw1 = (NumberValue)ScriptEngine.parseValue(ek2);
				Application.getInstance().back(bw1.value);
			} else {
				Application.getInstance().goBack();
			}
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(ek1.position);
		}
	}

	public BackCommand() {
		super("back()");
	}
}
