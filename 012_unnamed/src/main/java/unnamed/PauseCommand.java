/*
 * Script command pause(): an empty argument list pauses the application's midlet and returns an
 * empty result, while arguments or failures raise CommandException.
 */
package unnamed;

/**
 * 
 * Implements the pause() command.
 *
 */
public final class PauseCommand extends Function {
	
	public PauseCommand() {
		super("pause()");
	}
	
	public final Function evaluate(CommandCall execution) throws CommandException  {
		try {
			CommandCall args = (CommandCall)execution.next();
			if (ScriptEngine.isEmptyCall(args)) {
				Application.getInstance().midlet.pause();
				return new CommandResult();
			} else throw new CommandException(execution.position);
		} catch (Exception e) {
			// Also catches the argument error thrown above.
			throw new CommandException(execution.position);
		}
	}
}
