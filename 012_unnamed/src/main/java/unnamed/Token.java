package unnamed;

/**
 * What the next token of a stream is: an operator or bracket (taken from the stream, its char in
 * symbol and value) or a name (left in the stream for the caller to take).
 */
public final class Token extends Function {

	public char symbol;
	public char value;
	private String name;

	public Token(char symbol) {
		this.symbol = symbol;
		this.value = symbol;
	}

	public Token(String name) {
		this.name = name;
	}

	public final boolean isOperator() {
		return name == null && "+-*/%".indexOf(symbol) >= 0;
	}

	public final boolean isAssignment() {
		return name == null && symbol == '=';
	}

	public final boolean hasValue() {
		return name == null;
	}

	public final boolean isWord() {
		return name != null;
	}

	public final boolean isName() {
		return isWord();
	}

	public final boolean isCall() {
		return name != null && Function.isCallName(name);
	}

	public final boolean isIndexOpen() {
		return name == null && symbol == '[';
	}
}
