/*
 * Script command back(): a numeric argument steps back that many times through Application, and an
 * empty argument list goes back once.
 */
package unnamed;

/**
 * 
 * BackCommand command.
 *
 */
public final class BackCommand extends Function {
	
	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall)execution.next();
			if (!ScriptEngine.isEmptyCall(args)) {
				NumberValue steps = (NumberValue)ScriptEngine.parseValue(args);
				Application.getInstance().back(steps.value);
			} else {
				Application.getInstance().goBack();
			}
			return new CommandResult();
		} catch (Exception e) {
			// A non-number argument fails its cast and ends up here as well.
			throw new CommandException(execution.position);
		}
	}

	public BackCommand() {
		super("back()");
	}
}
