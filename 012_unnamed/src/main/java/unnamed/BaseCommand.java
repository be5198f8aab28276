package unnamed;

/**
 * A script value. Wrapping a value as new BaseCommand(left) applies the operator that the stream
 * holds next to it and the operand that follows, left to right.
 */
public class BaseCommand extends Function {

	private Function left;

	public BaseCommand() {
	}

	public BaseCommand(Function left) {
		this.left = left;
	}

	public Object getValue() {
		return left instanceof BaseCommand ? ((BaseCommand) left).getValue() : null;
	}

	public Object describe() {
		return getValue();
	}

	/** This value op right; null where the operator does not apply. */
	public BaseCommand applyOperator(BaseCommand right, Token op) {
		return null;
	}

	public Function evaluate(CommandCall execution) throws CommandException {
		if (left == null)
			return this;
		Object op = execution.pop();
		if (!(op instanceof Character))
			throw new CommandException(execution.position);
		Function right = ScriptEngine.parseOperandValue(execution);
		if (right instanceof DelegatingCommand)
			right = ((DelegatingCommand) right).wrapped;
		BaseCommand result = ((BaseCommand) left).applyOperator((BaseCommand) right,
				new Token(((Character) op).charValue()));
		if (result == null)
			throw new CommandException(execution.position);
		return result.evaluate(execution);
	}
}
