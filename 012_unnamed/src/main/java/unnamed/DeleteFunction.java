/*
 * delete(key) evaluates its argument list to a string, removes that key from the shared storage
 * and returns the empty result; any failure becomes a CommandException at the stream position.
 */
package unnamed;

/**
 * delete(key): removes the key from the store.
 */
public final class DeleteFunction extends Function {

	public DeleteFunction() {
		super("delete()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Device.getStorage().remove(ScriptEngine.evaluateString(args));
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
