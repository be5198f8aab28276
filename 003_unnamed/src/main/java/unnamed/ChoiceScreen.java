package unnamed;

/**
 * Shows a choice with an optional image and the commands for it.
 */
public final class ChoiceScreen extends FormScreen implements MessageListener
{
	private int choiceId;

	public ChoiceScreen(String title, int choiceId, boolean undoable, GlyphSheet icon, String text) {
		super();
		this.choiceId = choiceId;

		// Setup commands.
		addDivider(ItemFactory.getCancelId(), 4, 1);

		// Set up the title.
		setTitle(title, Resources.getFont("Font.smallWhite"), true);

		// Set up the image.
		if (icon != null) {
			addImage(icon, 1, text, 0);
		} else {
			addHeading(text);
		}

		// The 65645 command is offered only for choices that are not undoable.
		if (!undoable) {
			removeCommandKey(154, 65645);
		}
		removeCommandKey(174, 65669);

		addCommandKey(13, 65543);
	}

	public final boolean handleCommand(int commandKey, Object source) {
		switch (commandKey) {
			case 65543:
			{
				Display.back(this);
				return true;
			}
			case 65645:
			{
				RequestFactory.requestPixBrowse(-1, this.choiceId, true, this);
				return true;
			}
			case 65669:
			{
				RequestFactory.requestPixStats(3, this);
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * Type 55 carries an error text and every other type a frame. Only the frame case replaces
	 * this screen, so the error screen returns here.
	 */
	public final void onMessage(int type, TokenReader token) {
		FormScreen screen;
		if (type == 55) {
			String msg = token.readString();
			screen = new ErrorScreen(msg);
		} else {
			Frame frame = new Frame(token);
			ItemScreen itemScreen = new ItemScreen(frame.image, frame.height, frame.width, true);
			Display.replace(this, false);
			screen = itemScreen;
		}
		Display.show(screen);
	}

}
