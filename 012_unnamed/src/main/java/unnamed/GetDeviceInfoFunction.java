/*
 * Script function getDeviceInfo: returns one string that joins the platform description, the
 * current locale and the canvas size.
 */
package unnamed;

/**
 * getDeviceInfo(): platform, locale and screen size, separated by ';'.
 */
public final class GetDeviceInfoFunction extends Function {

	public GetDeviceInfoFunction() {
		super("getDeviceInfo()");
	}

	public final Function evaluate(CommandCall execution) throws CommandException {
		try {
			CommandCall args = (CommandCall) execution.pop();
			GameView view = Application.getInstance().view;
			// With a 240 by 320 canvas the result ends in ";240x320", after the description and
			// the locale.
			return new StringValue(Application.description + ";" + LocaleInfo.getCurrentLocale() + ";"
					+ view.getCanvasWidth() + "x" + view.getCanvasHeight());
		} catch (Exception e) {
			throw new CommandException(execution.position);
		}
	}
}
