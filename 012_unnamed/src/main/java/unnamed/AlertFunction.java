package unnamed;

public final class AlertFunction extends NativeFunction {
	public final NativeFunction evaluate(Tokenizer tokenizer)
			throws ScriptException {
		try {
			// Any failure, including a missing page, is printed and rethrown as a ScriptException
			// at the current position.
			String string = ScriptEngine.evaluateString(tokenizer);
			PageView pageview = AppContext.getApp().getPage();
			pageview.showAlert(string);
			return new NullValue();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ScriptException(tokenizer.position);
		}
	}

	public AlertFunction() {
		super("alert()");
	}
}
