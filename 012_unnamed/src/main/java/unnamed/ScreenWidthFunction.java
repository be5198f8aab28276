package unnamed;

/**
 * screenWidth(): the width of the screen in pixels.
 */
public final class ScreenWidthFunction extends Function {

	public ScreenWidthFunction() {
		super("screenWidth()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			return new NumberValue(Application.getInstance().view.getCanvasWidth());
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
