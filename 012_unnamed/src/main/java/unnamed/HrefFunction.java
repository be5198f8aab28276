package unnamed;

public final class HrefFunction extends NativeFunction {
	public final NativeFunction evaluate(Tokenizer tokenizer)
	throws ScriptException {
		try {
			// The argument must be a string; anything else, or a navigation failure, becomes a
			// ScriptException.
			StringValue stringvalue = ((StringValue) (ScriptEngine
					.parseValue((Tokenizer) (tokenizer.nextToken()))));
			String string = stringvalue.text;
			NavigationRequest metadata = new NavigationRequest(
					string, null, true, true, true);
			AppContext.getApp().navigate(metadata);
			return new NullValue();
		} catch (Exception exception) {
			throw new ScriptException(tokenizer.position);
		}
	}

	public HrefFunction() {
		super("href()");
	}
}
