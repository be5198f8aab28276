/*
 * Script function eval: evaluates its argument to a string and runs that text as a script.
 */
package unnamed;

/**
 * eval(script): runs the script text.
 */
public final class EvalFunction extends Function {

	public EvalFunction() {
		super("eval()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			ScriptEngine.run(ScriptEngine.evaluateString(args));
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
