package unnamed;

public final class BooleanOption
extends BaseCommand
{

	private boolean value;
	public BooleanOption(boolean value) {
		this.value = value;
	}
	public final int getIntValue() {
		// true maps to 1 and false to 0. getValue renders these as "true" and "false".
		return value ? 1 : 0;
	}
	public final Object getValue() {
		return getIntValue() == 0 ? "false" : "true";
	}
	public final Function evaluate(CommandCall context) throws CommandException {
		try {
			Function arg = ScriptEngine.parseOperand(context);
			// Only a Token holding a value is re-evaluated, with its char as argument. Otherwise
			// this option is returned.
			if(arg instanceof Token) {
				Token target = (Token)arg;
				if(target.hasValue()) {
					context.setArgument(new Character(target.value));
					return new BaseCommand(this).evaluate(context);
				}
			}
			return this;
		} catch(Exception ex) {
			throw new CommandException(context.position);
		}
	}
}
