/*
 * Registers event triggers from comma-separated pairs in the call's arguments: each event name is
 * evaluated as an expression, and the following token is passed as a function id to the current
 * view's command set.
 */
package unnamed;

public final class AddTriggerFunction extends Function {

 public AddTriggerFunction() {
  super("addTrigger()");
 }

 public final Function evaluate(CommandCall call) throws CommandException {
  try {
   CommandCall parameters = (CommandCall) call.getArgs();
   FocusState tokens = new FocusState(parameters.text, ",");
   Device commandSet = Application.current().getView().commandSet;
   while (tokens.hasMoreElements()) {
    String eventName = ScriptEngine.evaluateString(new CommandCall(tokens
            .nextToken()));
    String functionId = tokens.nextToken();
    commandSet.addTrigger(eventName, functionId);
   }
   return new CommandResult();
  } catch (Exception e) {
   // Any failure while evaluating or registering becomes a CommandException carrying the call
   // text; pairs registered before the failure stay registered.
   throw new CommandException(call.text);
  }
 }
}
