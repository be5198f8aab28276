package unnamed;

/**
 * save(key, value): keeps the value under the key in the store; load(key) reads it.
 */
public final class SaveFunction extends Function {

	public SaveFunction() {
		super("save()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			String key = ((BaseCommand) ScriptEngine.parseValue(args)).getValue().toString();
			String value = ((BaseCommand) ScriptEngine.parseValue(args)).getValue().toString();
			Device.getStorage().put(key, value.getBytes());
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
