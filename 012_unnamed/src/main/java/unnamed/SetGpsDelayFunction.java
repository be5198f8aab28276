package unnamed;

public final class SetGpsDelayFunction extends NativeFunction {
	public final NativeFunction evaluate(Tokenizer tokenizer)
			throws ScriptException {
		try {
			// The argument must be a number; a non-number or a failure while setting the delay
			// becomes a ScriptException.
			NumberValue delayValue = (NumberValue) ScriptEngine.parseValue((Tokenizer) tokenizer.nextToken());
			int delay = delayValue.value;
			ScriptEngine.getSystem().getGps().setDelay(delay);
			return new NullValue();
		} catch (Exception ex) {
			throw new ScriptException(tokenizer.position);
		}
	}

	public SetGpsDelayFunction() {
		super("setGpsDelay()");
	}
}
