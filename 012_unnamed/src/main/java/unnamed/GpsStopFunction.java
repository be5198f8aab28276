/*
 * Script function gpsStop: stops the device's GPS position updates and returns an empty command
 * result.
 */
package unnamed;

/**
 * gpsStop(): stops the position updates.
 */
public final class GpsStopFunction extends Function {

	public GpsStopFunction() {
		super("gpsStop()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			Device.getInstance().getGps().stop();
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
