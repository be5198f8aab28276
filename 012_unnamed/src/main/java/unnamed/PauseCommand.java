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
	
	public final Function evaluate(CommandCall ek1) throws CommandException  {
		try {
			CommandCall ek2 = (CommandCall)ek1.next();
			if (ScriptEngine.isEmptyCall(ek2)) {
				Application.getInstance().midlet.pause();
				return new CommandResult();
			} else throw new CommandException(ek1.position);
		} catch (Exception e) {
			throw new CommandException(ek1.position);
		}
	}
}
