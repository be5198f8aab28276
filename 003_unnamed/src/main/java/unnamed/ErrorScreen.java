package unnamed;

/**
 * Displays an error message.
 */
public final class ErrorScreen extends FormScreen
{
	public ErrorScreen(String text) {
		super();

		// Setup commands.
		addDivider(ItemFactory.getCancelId(), 4, 1);

		// Set up the title.
		setTitle(AppUtil.getPropertyById(174), Resources.getFont("Font.smallWhite"), true);

		// Set up the message.
		addHeading(text);

		addCommandKey(13, 65548);
	}

	/**
	 * The FormScreen base handles nothing, so both the close key and 65543 reach the switch and go
	 * back.
	 */
	public final boolean handleCommand(int commandKey, Object source) {
		if (super.handleCommand(commandKey, source)) {
			// Command was handled in base class.
			return true;
		}

		switch (commandKey) {
			case 65548:
			case 65543:
			{
				Display.back(this);
				return true;
			}
		}
		return false;
	}

}
