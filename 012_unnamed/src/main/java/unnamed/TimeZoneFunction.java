package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeZoneFunction extends NativeFunction {
	public TimeZoneFunction() {
		super("timeZone()");
	}

	public final NativeFunction evaluate(Tokenizer tokenizer)
			throws ScriptException {
		try {
			// Only an empty argument list returns the default time zone's ID; any arguments give
			// null.
			if (ScriptEngine.isEmptyCall((Tokenizer) tokenizer.nextToken())) {
				Calendar calendar = Calendar.getInstance();
				TimeZone timeZone = calendar.getTimeZone();
				return new StringValue(timeZone.getID());
			}

			return new NullValue();
		} catch (Exception exception) {
			throw new ScriptException(tokenizer.position);
		}
	}
}
