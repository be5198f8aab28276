/*
 * Script command that, called with an empty argument, confirms the current view and returns a
 * CommandResult; any other argument, or any failure, throws a CommandException.
 */
package unnamed;

public final class SelectCommand extends Function {

	public SelectCommand() {
		super("select()");
	}
	
	public final Function evaluate(CommandCall value)
			throws CommandException {
		try {
			CommandCall r = (CommandCall)value.getArgument();
			if(ScriptEngine.isEmptyCall(r)) {
				Application.current().view().confirm();
				return new CommandResult();
			}
			else {
				throw new CommandException(value.position);
			}
		} catch(Exception ex) {
			throw new CommandException(value.position);			
		}
	}
}
