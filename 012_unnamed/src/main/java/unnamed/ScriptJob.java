/*
 * Unit of script work that runs a ScriptSource under a label and can collect text lines. The
 * constructors prepare the source and build the runner; execute then steps it to the end.
 */
package unnamed;

import java.util.Vector;

public class ScriptJob implements StringCollector {
	private Runner runner;

	private Vector lines;

	private String label;

	public final Vector getLines() {
		return lines;
	}

	public final void addLine(String string) {
		if (lines == null)
			lines = new Vector();
		lines.addElement(string);
	}

	/**
	 * The job is pushed on the engine's stack for the whole run and popped in finally, so the
	 * stack stays balanced even when a step throws.
	 */
	public final void execute() {
		try {
			ScriptEngine.push(this);
			ScriptEngine.enter(label);
			while (runner.hasMore())
				runner.step();
		} finally {
			ScriptEngine.pop();
		}
	}

	public ScriptJob(String source, String label, String script) {
		runner = new ScriptSource(ScriptEngine.prepare(source), script);
		this.label = label;
	}

	/**
	 * True for text like "while(x){...}", where the word before the first '(' is exactly while or
	 * for and the brackets come in order; a space before '(' gives false.
	 */
	public static boolean isLoopStatement(String string) {
		int open = string.indexOf('(');
		int close = string.indexOf(')');
		int braceOpen = string.indexOf('{');
		int braceClose = string.indexOf('}');
		if (open >= 0 && close > open && braceOpen > close && braceClose > braceOpen) {
			String keyword = string.substring(0, open);
			if (keyword.equals("while") || keyword.equals("for"))
				return true;
		}
		return false;
	}

	/**
	 * The flag is ignored and the label is null.
	 */
	public ScriptJob(String source, String script, boolean bool) {
		this(source, null, script);
	}

	/**
	 * Splits "label;source;rest" at its first two semicolons; e.g. "a;b;c" with prefix "p" gives
	 * source "b", label "a" and script "pc;". Text with fewer than two semicolons throws.
	 */
	public ScriptJob(String string, String prefix) {
		this(
				string.substring(string.indexOf(';') + 1, string.indexOf(
						';', string.indexOf(';') + 1)),
				(string.substring(0, string.indexOf(';'))),
				prefix
						+ (string.substring(string.indexOf(';',
								string.indexOf(';') + 1) + 1, string
								.length()))
						+ ";");
	}
}
