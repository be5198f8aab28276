/*
 * Implements sleep(n), which pauses the calling thread for n milliseconds. A non-number argument
 * raises a CommandException; a failed or interrupted sleep still returns a CommandResult.
 */
package unnamed;

/**
 * This class implements a scriptable platform wait thread function call.  
 */

public final class SleepFunction extends Function
{

	public SleepFunction() 
	{
		super( "sleep()" );
	}
	
	public final Function evaluate(CommandCall execution) throws CommandException
	{
	
		try {
			CommandCall args = (CommandCall) execution.pop();
			NumberValue num = (NumberValue) ScriptEngine.parseValue( args );
			try 
			{
				Thread.sleep( (long) (num.value )  );
			} catch ( Exception e ) 
			{}
			return new CommandResult();
		}
		catch (Exception e)
		{ }
		throw new CommandException( execution.position );
	}


}
