/*
 * Implements deviceDescription(): with an empty argument list it returns Application.description
 * as a StringValue; any arguments, or any failure while reading them, raise a CommandException at
 * the call's position.
 */
package unnamed;

/**
 * This class implements a scriptable deviceDescription() function.
 *
 */
public final class DeviceDescriptionFunction extends Function
{
	public final Function evaluate(CommandCall execution) throws CommandException
	{
		try  {
			CommandCall args = (CommandCall) execution.pop();
			if ( ScriptEngine.isEmptyCall( args ) )
			{
				return new StringValue( Application.description );
			}
		} catch (Exception e)
		{ }
		throw new CommandException ( execution.position );
	}

	public DeviceDescriptionFunction() {
		super( "deviceDescription()");
	}
}
