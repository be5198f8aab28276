/*
 * Wraps a string value in the script evaluator and handles '+' concatenation and the string
 * methods length, substring, charAt, indexOf, trim and startsWith. evaluate looks at the operand
 * that follows: an operator goes to a BaseCommand chain, and a call token pops the method name and
 * its arguments.
 */
package unnamed;

/**
 * This code is responsible for scriptable methods on String objects.
 */


public final class StringValue extends BaseCommand
{
	public String text;
	public StringValue( String value ) 
	{
		text = value;
	}
	
	public final Object getValue() 
	{
		return text;
	}

	public final BaseCommand applyOperator( BaseCommand left, Token op )
	{
		// process simple operations with other values:
		Object right = left.getValue();
		if ( op.isOperator() && op.symbol == '+' )
		{
			if ( right instanceof String )
			{
				return  new StringValue( this.text + "" + (String) right );
			}
			if ( right instanceof Integer )
			{
				return  new StringValue( this.text + "" + ((Integer) right).intValue() );
			}
		}
		return null;
	}

	public static boolean isStringLiteral( String text )
	{
		// Both ends must carry the same kind of quote, so 'x" is rejected; a single quote
		// character alone passes, since it both starts and ends the text.
		if ( (text.startsWith("'") && text.endsWith("'")) ||
			 (text.startsWith("\"")&& text.endsWith("\"")))
		{
			return true;
		} 
		return false;  
	}
	
	public final Function evaluate( CommandCall execution ) throws CommandException
	{
		// first check: expression ends after string literal?
		try 
		{
			Function next = ScriptEngine.parseOperand( execution );
			if ( next instanceof Token ) 
			// only possibilities: operator or method call
			{
				Token token = (Token) next;
				if ( token.isOperator() ) // int / string arithmetic
				{
					execution.push( new Character( token.symbol ) );
					return new BaseCommand( this ).evaluate( execution );
				}
				if ( token.isCall() )
				{
					// The method name and then its argument call are popped, in that order.
					String call = (String) execution.pop();
					CommandCall args = (CommandCall) execution.pop();
					if ( call.equals( "length()") && ScriptEngine.isEmptyCall( args ) )
					{
						// Most results are evaluated again, so a following operator or call
						// applies to them; startsWith returns its BooleanOption directly.
						return new NumberValue( this.text.length() ).evaluate( execution );
					}
					if ( call.equals( "substring()") )
					{
						int start = ((NumberValue) ScriptEngine.parseValue( 
								ScriptEngine.splitArgs(args, 
									 ','))).value;
						int endIndex = ((NumberValue) ScriptEngine.parseValue( 
									args )).value;
						return new StringValue( this.text.substring( start, endIndex ) ).evaluate( execution );
					}
					if ( call.equals( "charAt()") )
					{
						int index = ((NumberValue) ScriptEngine.parseValue( args )).value;
						return new StringValue( "" + this.text.charAt( index ) ).evaluate( execution );
					}
					if ( call.equals( "indexOf()") )
					{
						String pattern = ScriptEngine.evaluateString( args );
						return new NumberValue( this.text.indexOf( pattern ) ).evaluate( execution );
					}
					if ( call.equals( "trim()") && ScriptEngine.isEmptyCall( args ) )
					{
						return new StringValue( this.text.trim() ).evaluate( execution );
					}
					if ( call.equals( "startsWith()") )
					{
						String pattern = ScriptEngine.evaluateString( args );
						return new BooleanOption( this.text.startsWith(pattern) );
					}
					// An unknown method, an index out of range or a wrong argument type all end in
					// the catch below as a CommandException at the call position.
					throw new Exception();
				}
			} 
			// A null text with nothing following yields an empty result instead of this value.
			if ( this.text == null ) return new CommandResult();
		}
		catch ( Exception e ) 
		{
			throw new CommandException( execution.position );
		} // end of try-catch
		
		return this;
	}
}
