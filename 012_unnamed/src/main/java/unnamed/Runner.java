package unnamed;

/**
 * Calls a script function when its condition holds (a trigger), or, in ScriptSource, runs a
 * script body step by step.
 */
public class Runner {

	private Comparison condition;
	private String functionName;

	public Runner() {
	}

	public Runner(Comparison condition, String functionName) {
		this.condition = condition;
		this.functionName = functionName;
	}

	public boolean isReady() {
		return condition == null || condition.getMatchIndex() == 1;
	}

	public void run() {
		try {
			ScriptEngine.run(functionName.endsWith(")") ? functionName : functionName + "()");
		} catch (CommandException e) {
			System.err.println(e.getMessage());
		}
	}

	public boolean hasMore() {
		return false;
	}

	public void step() {
	}
}
