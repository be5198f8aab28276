package unnamed;

/**
 * The body of a script job: runs its statements, then the trailing script, in one step.
 */
public final class ScriptSource extends Runner {

	private String source;
	private String script;

	public ScriptSource(String source, String script) {
		this.source = source;
		this.script = script;
	}

	public final boolean hasMore() {
		return source != null;
	}

	public final void step() {
		String body = source;
		source = null;
		try {
			ScriptEngine.run(script == null ? body : body + ";" + script);
		} catch (CommandException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
