package unnamed;

/**
 * A script error, at a token position or with the text of the failing call.
 */
public final class CommandException extends Exception {

	public CommandException(int position) {
		super("script error at token " + position);
	}

	public CommandException(String text) {
		super("script error in " + text);
	}
}
