package unnamed;

/**
 * This is a command that allows to call functions scripted in this language.
 * These calls have the syntax of a method call, therefore they are names with
 * a trailing pair of brackets.
 */

public class Function 
{ 

	public String functionName;
	
	public Function ()
	{
		
	}
	
	/**
	 * The flag is ignored; this always builds a function named "platformRequest()".
	 */
	public Function ( boolean v )
	{
		this ( "platformRequest()");
	}
	
	public Function ( String name )
	{
		this ();
		this.functionName = name;
	}
	
	public Function evaluate( CommandCall execution ) throws CommandException
	{
			 String url = ScriptEngine.evaluateString( execution );
			 try {
				 url = url.trim();
				 if ( !url.startsWith("http://") && !url.startsWith("https://") )
				 {
					 url = "http://" + url;
				 }
				 Device.getPlatform().getBrowser().platformRequest( url );
				 return new CommandResult();
			 } catch ( Exception e ) {
			 }
			 throw new CommandException( execution.position );
	}

	/**
	 * Any token ending in "()" counts, including "()" alone.
	 */
	public static boolean isCallName(String token) 
	{
		if ( !token.endsWith("()") ) return false;
		return true;
	}
}
