package unnamed;

import java.util.Vector;

/**
 * Scriptable invoke() function. It evaluates its argument list
 * and returns an empty result.
 */

public final class InvokeFunction extends Function
{

	public InvokeFunction() 
	{
		super( "invoke()" );
	}

	public final Function evaluate(CommandCall execution) throws CommandException
	{
		try {
			CommandCall args = (CommandCall) execution.pop();
			// Needs at least two list entries with the first a String; otherwise a
			// CommandException follows. On success it returns an empty result.
			Vector c = ScriptEngine.evaluateList( args );
			String so = (String) c.elementAt(0);
			c.elementAt(1);
			Device.getPlatform().getBrowser();
			so.toLowerCase();
			return new CommandResult();
		}
		catch (Exception e){ }
		throw new CommandException( execution.position );
	}


}
