/*
 * Implements time(): with empty arguments it returns the current time as epoch milliseconds in
 * string form, and with other arguments an empty CommandResult; failures raise CommandException.
 */
package unnamed;

import java.util.Calendar;

/**
 * This class implements a scriptable time() function.
 *
 */
public final class TimeFunction extends Function
{
	public final Function evaluate( CommandCall execution ) throws CommandException
	{
		try {
			CommandCall args = (CommandCall) execution.pop();
			if ( ScriptEngine.isEmptyCall( args ) ) 
			{
				Calendar c = Calendar.getInstance();
				return new StringValue( "" + c.getTime().getTime() );
			}
			return new CommandResult();
		}
		catch (Exception e)
		{ 

		}
		throw new CommandException( execution.position );
	}

	public TimeFunction() {
		super( "time()");
	}
}
