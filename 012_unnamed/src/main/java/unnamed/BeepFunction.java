/*
 * The script function beep() takes its argument list off the stream, plays the ALARM alert sound
 * on the program's display and returns the empty result; any failure becomes a CommandException at
 * the stream position.
 */
package unnamed;

/**
 * beep(): plays the phone's alert sound.
 */
public final class BeepFunction extends Function {

	public BeepFunction() {
		super("beep()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			javax.microedition.lcdui.AlertType.ALARM.playSound(javax.microedition.lcdui.Display.getDisplay(Application.getInstance().midlet));
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
