/*
 * call(number) evaluates its argument list to a string and asks the platform to open a tel:
 * address with it; a failure while reading or evaluating the arguments becomes a CommandException.
 */
package unnamed;

/**
 * call(number): asks the phone to call the number.
 */
public final class CallFunction extends Function {

	public CallFunction() {
		super("call()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Device.platformRequest("tel:" + ScriptEngine.evaluateString(args));
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
