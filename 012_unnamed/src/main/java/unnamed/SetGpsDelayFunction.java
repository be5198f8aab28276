package unnamed;

public final class SetGpsDelayFunction extends Function {
	public final Function evaluate(CommandCall tokenizer)
			throws CommandException {
		try {
			// The argument must be a number; a non-number or a failure while setting the delay
			// becomes a CommandException.
			NumberValue delayValue = (NumberValue) ScriptEngine.parseValue((CommandCall) tokenizer.nextToken());
			int delay = delayValue.value;
			Device.getInstance().getGps().setDelay(delay);
			return new CommandResult();
		} catch (Exception ex) {
			throw new CommandException(tokenizer.position);
		}
	}

	public SetGpsDelayFunction() {
		super("setGpsDelay()");
	}
}
