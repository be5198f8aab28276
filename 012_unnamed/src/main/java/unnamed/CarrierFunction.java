package unnamed;

/**
 * carrier(): the network operator's name as the phone reports it, or "".
 */
public final class CarrierFunction extends Function {

	public CarrierFunction() {
		super("carrier()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			String carrier = System.getProperty("microedition.carrier");
			return new StringValue(carrier == null ? "" : carrier);
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
