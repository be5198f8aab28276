package unnamed;

/**
 * Lets the user pick one of the configured symbol characters.
 */
public final class CharacterPickerScreen extends MessageLog
{
	private EventHandler listener;
	private int index;
	private Panel grid;

	/**
	 * Adds one button per character of the symbols property to a grid with 3 and 2 as its layout
	 * arguments; the first button gets focus.
	 */
	public CharacterPickerScreen(EventHandler listener, int index) {
		// Create internal data.
		this.listener = listener;
		this.index = index;

		// Set up the list component's grid.
		this.grid = new Panel(new GridLayout(3, 2));
		this.grid.focusHandler = new FocusHandler(3);
		this.grid.setBackground(new Spacer(2, 2, 2, 2));

		Highlighter border = new ColorHighlighter(51, 52, 2);

		// Add one button per symbol character.
		String symbols = AppUtil.getProperty("symbols");
		for (int i = 0; i < symbols.length(); i++) {
			char c = symbols.charAt(i);
			String name;
			// Space and line feed would show as nothing, so they get the names SP and LF.
			if (c == ' ') {
				name = "SP";
			} else if (c == '\n') {
				name = "LF";
			} else {
				name = "" + c;
			}

			ParentRef label = new ParentRef(name, Resources.getFont("Font.small3"), 1, false);
			DefaultDialog item = new DefaultDialog(label, false);
			item.value = new Character(c);

			item.setPadding(new Insets(2, 2, 2, 2));
			item.fillColor = Resources.getColor(53);
			item.border = border;

			this.grid.add(item);

			if (i == 0) {
				this.grid.setFocus(item);
			}
		}

		// Connect the panel to this screen.
		setContent(this.grid);

		removeCommandKey(17, 65545);
	}

	public final boolean handleCommand(int commandKey, Object source) {
		switch (commandKey) {
			case 65545:
			{
				// Pass the chosen character to the listener.
				DefaultDialog item = (DefaultDialog) this.grid.focused;
				Character c = (Character) item.value;
				this.listener.handleEvent(this.index, c);
				Display.back(this);
				return true;
			}
			case 65543:
			{
				Display.back(this);
				return true;
			}
		}
		return false;
	}

}
