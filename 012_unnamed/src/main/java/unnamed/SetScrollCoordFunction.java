/*
 * Scrolls the main panel by storing the negated y as both its focus position and its scroll
 * offset, so setScrollCoord(40) sets both to -40, then repaints. Any exception becomes a
 * CommandException.
 */
package unnamed;

/**
 * setScrollCoord(y): scrolls the page to y pixels.
 */
public final class SetScrollCoordFunction extends Function {

	public SetScrollCoordFunction() {
		super("setScrollCoord()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			GameView view = Application.getInstance().view;
			view.mainPanel.focusPos = -((NumberValue) ScriptEngine.parseValue(args)).value;
			view.mainPanel.scrollOffset = view.mainPanel.focusPos;
			view.repaintView();
			return new CommandResult();
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
