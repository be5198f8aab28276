/*
 * Converts the evaluated argument string to a NumberValue; any failure, a NumberFormatException
 * included, becomes a CommandException carrying the call text.
 */
package unnamed;

public final class ParseIntFunction extends Function {

 public ParseIntFunction() {
  super("parseInt()");
 }

 public final Function evaluate(CommandCall call) throws CommandException {
  try {
   String intString = ScriptEngine.evaluateString(call);
   return new NumberValue(Integer.parseInt(intString));
  } catch (Exception e) {
   throw new CommandException(call.text);
  }
 }
}
