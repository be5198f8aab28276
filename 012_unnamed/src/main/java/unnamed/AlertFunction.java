package unnamed;

public final class AlertFunction extends Function {
	public final Function evaluate(CommandCall tokenizer)
			throws CommandException {
		try {
			// Any failure, including a missing page, is printed and rethrown as a CommandException
			// at the current position.
			String string = ScriptEngine.evaluateString(tokenizer);
			GameView pageview = Application.getInstance().getPage();
			pageview.showAlert(string);
			return new CommandResult();
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(tokenizer.position);
		}
	}

	public AlertFunction() {
		super("alert()");
	}
}
