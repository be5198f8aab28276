package unnamed;

public final class DelegatingCommand extends BaseCommand {
	
	public String label;
	public Function wrapped = new CommandResult();

	public final void setWrapped(Function wn) {
		// Nested delegators are unwrapped recursively, so wrapped is never a DelegatingCommand.
		if (wn instanceof DelegatingCommand)
			setWrapped(((DelegatingCommand)wn).wrapped);
		else
			wrapped = wn;
	}
	
	public DelegatingCommand(String string) {
		label = string;
	}
	
	public final Function evaluate(CommandCall ek1) throws CommandException {
		try {
			Function result = ScriptEngine.parseOperand(ek1);
			if (result instanceof KeyCode) {
				KeyCode m2 = (KeyCode)result;
				// An assignment replaces the wrapped value. Any other key code is pushed back and
				// evaluation is forwarded to wrapped.
				if (m2.isAssignment())
					setWrapped(ScriptEngine.parseValue(ek1));
				else {
					if (m2.hasValue())
						ek1.push(new Character(m2.value));
					return wrapped.evaluate(ek1); //evaluate on the wrapped object
				}
			}
		} catch (Exception e) {
			throw new CommandException(ek1.position);
		}
		return wrapped;
	}
	
	public final Object describe() {
		// wrapped must be a BaseCommand here.
		return ((BaseCommand)wrapped).describe();
	}
}
