/*
 * Holds an integer value inside the script evaluator and implements integer arithmetic. When the
 * operand after the value is an operator, its symbol is pushed back and the expression is handed
 * to a BaseCommand wrapping this value; otherwise the value stands alone.
 */
package unnamed;

/**
 * This code is responsible for scriptable behaviour on numbers.
 */

public final class NumberValue extends BaseCommand 
{
	public int value = -1;

	public NumberValue( int score ) 
	{
		this.value = score;
	}

	public final Function evaluate( CommandCall execution ) throws CommandException
	{
		Function next = ScriptEngine.parseOperand( execution );
		if ( next instanceof Token ) 
		// operator
		{
			Token token = (Token) next;
			if ( token.isOperator() ) // int arithmetics
			{
				execution.push( new Character( token.symbol ) );
				return new BaseCommand( this ).evaluate( execution );
			}
		} 
		return this;
	}


	public final Object getValue() 
	{
		return new Integer( this.value );
	}

	public final BaseCommand applyOperator( BaseCommand left, Token op )
	{
		// For '+', a String on the other side concatenates with this number first: 3 and "x" give
		// "3x". The other operators cast the value to Integer, so a String there throws
		// ClassCastException. Division or remainder by zero throws ArithmeticException. An
		// unhandled symbol, or '+' with any other type, returns null.
		Object right = left.getValue();
		if ( op.isOperator() )
		{
			// process simple operations with other values:
			if ( op.symbol == '+' )
			{
				if ( right instanceof String )
				{
					return  new StringValue(  this.value + "" + (String) right );
				}
				if ( right instanceof Integer )
				{
					return  new NumberValue( this.value + ((Integer) right).intValue() );
				}
			}
			// process numeric operations:
			if ( op.symbol == '-' )
			{
				return  new NumberValue( this.value - ((Integer) right).intValue() );
			}
			if ( op.symbol == '*' )
			{
				return  new NumberValue( this.value * ((Integer) right).intValue() );
			}
			if ( op.symbol == '/' )
			{
				return  new NumberValue( this.value / ((Integer) right).intValue() );
			}
			if ( op.symbol == '%' )
			{
				return  new NumberValue( this.value % ((Integer) right).intValue() );
			}
		}
		return null;
	}
}
