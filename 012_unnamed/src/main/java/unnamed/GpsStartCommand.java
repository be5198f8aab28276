/*
 * Script command gpsStart() runs only under the application's locale or the default one. It
 * evaluates its argument to text, parses it as an integer and sets that as the GPS interval.
 */
package unnamed;

/**
 * 
 * implements gpsStart() command.
 *
 */
public class GpsStartCommand extends Function {
	
	public GpsStartCommand(String signature) {
		super(signature);
	}

	public GpsStartCommand() {
		this("gpsStart()");
	}
	
	public final Function evaluate(CommandCall execution) throws CommandException {
		//only allowed for the application's locale or the default one
		if (!LocaleInfo.getCurrentLocale().equals(Application.localeCode) &&
				!LocaleInfo.getCurrentLocale().equals("default")) {
			throw new CommandException(execution.position);
		}
		else
			return startGps(execution);
	}

	public Function startGps(CommandCall execution) throws CommandException {
		try {
			String s = ScriptEngine.evaluateString(execution);
			// Text such as "30" becomes 30, and non-numeric text throws NumberFormatException,
			// which is reported as a CommandException.
			int t = Integer.parseInt(s);
			Device.getInstance().getGps().setInterval(t);
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
