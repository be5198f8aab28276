package unnamed;

import java.util.Vector;

/**
 * Token stream of one script expression. Tokens are String (names, call names ending in "()",
 * quoted literals, numbers), Character (operators and brackets) and CommandCall (the argument
 * list or group that follows a call name or an opening bracket). Evaluation takes tokens from
 * the front and may push one back.
 */
public final class CommandCall {

	private static final String OPERATORS = "+-*/%=<>!&|[]{},";

	/** The source text of this stream. */
	public String text;
	/** Number of tokens taken so far, reported by errors. */
	public int position;
	private Vector tokens = new Vector();

	public CommandCall(String source) {
		text = source;
		int i = 0;
		int n = source.length();
		while (i < n) {
			char c = source.charAt(i);
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '.' || c == ';') {
				i++;
			} else if (c == '\'' || c == '"') {
				int end = source.indexOf(c, i + 1);
				if (end < 0)
					end = n - 1;
				tokens.addElement(source.substring(i, end + 1));
				i = end + 1;
			} else if (c == '(') {
				int end = ScriptEngine.closing(source, i, '(', ')');
				tokens.addElement(new CommandCall(source.substring(i + 1, end)));
				i = end + 1;
			} else if (OPERATORS.indexOf(c) >= 0) {
				tokens.addElement(new Character(c));
				i++;
			} else {
				int start = i;
				while (i < n && " \t\n\r.;()'\"".indexOf(source.charAt(i)) < 0
						&& OPERATORS.indexOf(source.charAt(i)) < 0)
					i++;
				if (i == start) {
					i++;
					continue;
				}
				String name = source.substring(start, i);
				if (i < n && source.charAt(i) == '(')
					name += "()";
				tokens.addElement(name);
			}
		}
	}

	private CommandCall(Vector tokens, String text) {
		this.tokens = tokens;
		this.text = text;
	}

	/** A stream over the given tokens. */
	public static CommandCall of(Vector tokens) {
		return new CommandCall(tokens, "");
	}

	public final boolean hasMore() {
		return !tokens.isEmpty();
	}

	public final boolean hasArguments() {
		return hasMore();
	}

	public final Object peek() {
		return tokens.isEmpty() ? null : tokens.firstElement();
	}

	/** Takes the next token, or null at the end. */
	public final Object pop() {
		if (tokens.isEmpty())
			return null;
		position++;
		Object token = tokens.firstElement();
		tokens.removeElementAt(0);
		return token;
	}

	public final Object next() {
		return pop();
	}

	public final Object nextToken() {
		return pop();
	}

	public final Object getArgs() {
		return pop();
	}

	public final Object getArgument() {
		return pop();
	}

	/** Puts a token back in front. */
	public final void push(Object token) {
		tokens.insertElementAt(token, 0);
		position--;
	}

	public final void pushBack(Object token) {
		push(token);
	}

	public final void setArgument(Object token) {
		push(token);
	}
}
