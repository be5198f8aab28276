/*
 * Script command exit(): an empty argument list destroys the application's midlet and returns an
 * empty result, while arguments or failures raise CommandException.
 */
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
	
	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall)execution.next();
			if (ScriptEngine.isEmptyCall(args)) {
				Application.getInstance().midlet.destroy();
				return new CommandResult();
			} else throw new CommandException(execution.position);
		} catch (Exception e) {
			// Also catches the argument error thrown above.
			throw new CommandException(execution.position);
		}
	}
}
