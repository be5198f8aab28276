/*
 * Script function timeZone() that returns the default calendar's time zone ID as a string when
 * called with empty arguments, and an empty result otherwise; any failure becomes a
 * CommandException.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeZoneFunction extends Function {
	public TimeZoneFunction() {
		super("timeZone()");
	}

	public final Function evaluate(CommandCall tokenizer)
			throws CommandException {
		try {
			if (ScriptEngine.isEmptyCall((CommandCall) tokenizer.nextToken())) {
				Calendar calendar = Calendar.getInstance();
				TimeZone timeZone = calendar.getTimeZone();
				return new StringValue(timeZone.getID());
			}

			return new CommandResult();
		} catch (Exception exception) {
			throw new CommandException(tokenizer.position);
		}
	}
}
