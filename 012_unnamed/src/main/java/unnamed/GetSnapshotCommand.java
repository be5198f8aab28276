/*
 * Script command that wraps the device snapshot in a ContextHolder when called with an empty
 * argument; any other argument, or any failure, raises a CommandException.
 */
package unnamed;

public final class GetSnapshotCommand extends ActionCommand {

	public GetSnapshotCommand() {
		super("getSnapShot()");
	}
	public final Function evaluate(CommandCall context) throws CommandException {
		try {
			CommandCall call = (CommandCall)context.getArgument();
			if(ScriptEngine.isEmptyCall(call)) {
				Device data = ActionCommand.snapshot();
				return new ContextHolder(data);
			}
			else {
				throw new CommandException(context.position);
			}
		} catch(Exception ex) {
			throw new CommandException(context.position);			
		}
	}
}
