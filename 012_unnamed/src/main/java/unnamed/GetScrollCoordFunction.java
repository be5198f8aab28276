/*
 * Script function getScrollCoord: returns how far the main panel is scrolled, as a positive pixel
 * count.
 */
package unnamed;

/**
 * getScrollCoord(): how far the page is scrolled, in pixels.
 */
public final class GetScrollCoordFunction extends Function {

	public GetScrollCoordFunction() {
		super("getScrollCoord()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			// focusPos is 0 or negative as the page scrolls down, so negating it turns -120 into
			// 120.
			return new NumberValue(-Application.getInstance().view.mainPanel.focusPos);
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
