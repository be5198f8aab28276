package unnamed;

/**
 * Loads the stored string for the key passed as function parameter.
 */
public final class LoadFunction extends Function {
 public LoadFunction() {
  super("load()");
 }

 /**
  * Any failure while evaluating the key or reading storage becomes a CommandException carrying the
  * call text.
  */
 public final Function evaluate(CommandCall execution)
         throws CommandException {
  try {
   String key = ScriptEngine.evaluateString(execution);
   String dataValue = Device.getStorage().readString(key);
   return new StringValue(dataValue);
  } catch (Exception e) {

  }
  throw new CommandException(execution.text);
 }
}
