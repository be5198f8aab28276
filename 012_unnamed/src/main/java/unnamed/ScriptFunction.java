/*
 * Runs the function body as its own ScriptJob, binding each call argument to the matching name in
 * argNames with an assignment line added before the job executes; the call itself yields an empty
 * CommandResult.
 */
package unnamed;

import java.util.Vector;

/**
 * A function parsed from a page script: its arguments become local variables of the body.
 */
public final class ScriptFunction extends Function {

	private Vector argNames;
	private String body;

	public ScriptFunction(String name, Vector argNames, String body) {
		super(name.trim() + "()");
		this.argNames = argNames;
		this.body = body;
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		CommandCall args = (CommandCall) execution.pop();
		ScriptJob job = new ScriptJob(body, functionName, null);
		// A null argNames adds no lines, so the body runs with no bound arguments.
		for (int i = 0; argNames != null && i < argNames.size(); i++) {
			Object v = ((BaseCommand) ScriptEngine.parseValue(args)).getValue();
			// Strings are wrapped in single quotes and other values are written as they are, so
			// names x, y with arguments you, 1 give x='you' and y=1.
			job.addLine(argNames.elementAt(i) + "=" + (v instanceof String ? "'" + v + "'" : String.valueOf(v)));
		}
		job.execute();
		return new CommandResult();
	}
}
