package unnamed;

/**
 * This class wraps a reference to a Device as a value inside a parsed
 * command stream.
 */

public final class ContextHolder extends BaseCommand
{ 
	public Device context;
	
	public ContextHolder( Device c )
	{
		context = c;
	}
	
	/**
	 * Yields the holder's string form, not the Device itself.
	 */
	public final Object getValue()
	{
		return this.toString();
	}
	
	/**
	 * Evaluating the holder returns it unchanged.
	 */
	public final Function evaluate( CommandCall execution )
	{
		return this;
	}
}
