/*
 * Implements screenHeight(): with an empty argument list it returns the current view's screen
 * height as a NumberValue, which is evaluated further so that a following operator applies.
 */
package unnamed;

/**
 * This class implements a scriptable screenHeight() function.
 */

public final class ScreenHeightFunction extends Function
{

	public ScreenHeightFunction() 
	{
		super( "screenHeight()" );
	}

	public final Function evaluate( CommandCall execution ) throws CommandException
	{
		try  {
			CommandCall args = (CommandCall) execution.pop();
			if ( ScriptEngine.isEmptyCall( args ) )
			{
				int score = Application.getCurrent().getView().getScreenHeight();
				return new NumberValue( score ).evaluate( execution );
			}
		} catch (Exception e)
		{ }
		throw new CommandException ( execution.position );
	}
}
