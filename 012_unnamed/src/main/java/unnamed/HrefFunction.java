package unnamed;

public final class HrefFunction extends Function {
	public final Function evaluate(CommandCall tokenizer)
	throws CommandException {
		try {
			// The argument must be a string; anything else, or a navigation failure, becomes a
			// CommandException.
			StringValue stringvalue = ((StringValue) (ScriptEngine
					.parseValue((CommandCall) (tokenizer.nextToken()))));
			String string = stringvalue.text;
			NavigationRequest metadata = new NavigationRequest(
					string, null, true, true, true);
			Application.getInstance().navigate(metadata);
			return new CommandResult();
		} catch (Exception exception) {
			throw new CommandException(tokenizer.position);
		}
	}

	public HrefFunction() {
		super("href()");
	}
}
