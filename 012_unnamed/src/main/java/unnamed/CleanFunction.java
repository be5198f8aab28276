package unnamed;

public final class CleanFunction extends GpsStartCommand {
 public CleanFunction() {
  super("clean()");
 }

 /**
  * Any failure, including from the alert, is caught here and rethrown as a CommandException
  * carrying the call text.
  */
 public final Function startGps(CommandCall callExpression)
         throws CommandException {
  try {
   CommandCall clean = (CommandCall) callExpression.getArgs();
   // Without arguments: show an alert and run the background task.
   // With arguments: flush the cache.
   if (!ScriptEngine.hasArgs(clean)) {
    new AlertFunction().evaluate(clean);
    BackgroundSaver saver = new BackgroundSaver(this);
    saver.start();
   } else {
    FocusState focusState = FocusState.getInstance();
    focusState.flush();
   }
   return new CommandResult();
  } catch (Exception e) {

  }
  throw new CommandException(callExpression.text);
 }

}
