/*
 * Looks up the element whose id is the argument, pushes its focus target onto the view and
 * repaints. Any exception, such as an unknown id or a target that is not a ListView, becomes a
 * CommandException at the call's position.
 */
package unnamed;

/**
 * setFocus(id): moves the focus to the element with that id.
 */
public final class SetFocusFunction extends Function {

	public SetFocusFunction() {
		super("setFocus()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			ListView list = (ListView) Application.getInstance().registry.findElement(ScriptEngine.evaluateString(args)).focusTarget;
			GameView view = Application.getInstance().view;
			view.pushCommand(list);
			view.repaintView();
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
