package unnamed;

public final class DelegatingCommand extends BaseCommand {
	
	public String label;
	public Function wrapped = new CommandResult();

	public final void setWrapped(Function value) {
		// Nested delegators are unwrapped recursively, so wrapped is never a DelegatingCommand.
		if (value instanceof DelegatingCommand)
			setWrapped(((DelegatingCommand)value).wrapped);
		else
			wrapped = value;
	}
	
	public DelegatingCommand(String string) {
		label = string;
	}
	
	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			Function result = ScriptEngine.parseOperand(execution);
			if (result instanceof Token) {
				Token token = (Token)result;
				// An assignment replaces the wrapped value. Any other token is pushed back and
				// evaluation is forwarded to wrapped.
				if (token.isAssignment())
					setWrapped(ScriptEngine.parseValue(execution));
				else {
					if (token.hasValue())
						execution.push(new Character(token.value));
					return wrapped.evaluate(execution); //evaluate on the wrapped object
				}
			}
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
		return wrapped;
	}
	
	public final Object describe() {
		// wrapped must be a BaseCommand here.
		return ((BaseCommand)wrapped).describe();
	}
}
