package unnamed;

/**
 * Shows a member's profile, read as a MenuEntry, and the commands available for it.
 */
public final class ProfileScreen extends FormScreen implements MessageListener
{
	private MenuEntry info;

	/**
	 * Builds the detail panel first, then adds the command keys that fit the entry's
	 * state.
	 */
	public ProfileScreen(String title, MenuEntry info) {
		super();
		this.info = info;

		// Setup commands.
		addDivider(ItemFactory.getCancelId(), 4, 1);

		// Set up the title.
		setTitle(title, Resources.getFont("Font.smallWhite"), true);

		// Set up the list.
		Panel panel = new Panel();
		panel.setBackground(new Spacer(2, 2, 2, 2));

		// Set up the icon.
		GlyphSheet image = info.icon;
		if (image != null) {
			IconItem iconItem = new IconItem(image, new ColorBorder(66, 1));
			panel.add(iconItem);
		}
		panel.add(new ParentRef(info.title, Resources.getFont("Font.smallWhite"), 0, true));
		panel.add(new SpacerItem(6, 6));

		// When the subtitle or the description is empty, its label and spacer are left out too;
		// neither string may be null.
		if (info.subtitle.length() > 0) {
			panel.add(ItemFactory.createLabel(206));
			panel.add(new ParentRef(info.subtitle, Resources.getFont("Font.smallWhite"), 0, true));
			panel.add(new SpacerItem(6, 6));
		}

		if (info.description.length() > 0) {
			panel.add(ItemFactory.createLabel(207));
			panel.add(new ParentRef(info.description, Resources.getFont("Font.smallWhite"), 0, true));
			panel.add(new SpacerItem(6, 6));
		}

		panel.add(ItemFactory.createTextItem(208, Integer.toString(info.order)));

		// Assemble the item list.
		ScrollPanel scrollPanel = new ScrollPanel(panel, 0);
		scrollPanel.setBackground(new Spacer(1, 1, 1, 1));
		add(scrollPanel, new ValueFlag(0, true));
		setFocus(scrollPanel);

		// AppBase.instance must be the AppController here and in the handlers below.
		AppController state = (AppController) AppBase.instance;
		boolean selected = state.selection.isIndex(info.id);

		// Commands that depend on the entry's state.
		if (!selected) {
			removeCommandKey(179, 65664);
		}
		if (!info.checked) {
			removeCommandKey(156, 65665);
		}

		addCommandKey(13, 65543);

		int count = state.getCount();
		// With a count of one or less, the 65666 command is offered.
		if (count <= 1) {
			removeCommandKey(159, 65666);
		}
		if (!selected) {
			// The visible flag picks which of the two texts names the command.
			removeCommandKey(info.visible? 178: 177, 65667);
		}
	}

	public final void onMessage(int type, TokenReader token) {
		switch (type) {
			case 46:
			{
				String msg = token.readString();
				NoticeScreen.showNotice(msg);
				break;
			}
			case 13:
			{
				// The entry id becomes the section kind, so an id of -1 would read choice entries.
				MenuSection section = new MenuSection(info.id, token);
				Display.show(new SectionScreen(info.title, section, false, false));
				break;
			}
			case 48:
			{
				String msg = token.readString();
				// This screen is replaced before the notice is shown, and the selection is then
				// cleared.
				Display.replace(this, false);
				NoticeScreen.showNotice(msg);
				AppController state = (AppController) AppBase.instance;
				state.clearSelection();
				break;
			}
			case 55:
			{
				String msg = token.readString();
				MessageLog.showWithListener(msg, this, 65668, 65547, 65547);
				break;
			}
		}
	}

	public final boolean handleCommand(int commandKey, Object source) {
		switch (commandKey) {
			case 65543:
			{
				// The selection is cleared before going back, so no stale selection outlives this
				// screen.
				AppController state = (AppController) AppBase.instance;
				state.clearSelection();
				Display.back(this);
				return true;
			}
			case 65664:
			{
				AppController state = (AppController) AppBase.instance;
				// Nothing happens unless check(121) passes; selectable or disabled entries get a
				// message instead of the reply screen.
				if (state.check(121)) {
					if (this.info.selectable) {
						MessageLog.showMessage(109);
					} else if (!this.info.enabled) {
						MessageLog.showMessage(108);
					} else {
						String title = AppUtil.getPropertyById(179);
						String body = AppUtil.getPropertyById(110);
						// The ^0 placeholder in the body text is filled with the entry title.
						body = AppUtil.replaceAll(body, "^0", this.info.title);

						ReplyScreen form = new ReplyScreen(null, this.info.id, true, title, body);
						Display.show(form);
					}
				}
				return true;
			}
			case 65665:
			{
				AppController state = (AppController) AppBase.instance;
				state.check(0);
				return true;
			}
			case 65666:
			{
				RequestFactory.requestProfileList(info.id, 0, false, this, null);
				return true;
			}
			case 65667:
			{
				AppController state = (AppController) AppBase.instance;
				if (state.check(122)) {
					// A visible entry sends action 4 and a hidden one action 5.
					int action = this.info.visible ? 4 : 5;
					RequestFactory.requestPixStats(action, this);
				}
				return true;
			}
			case 65668:
			{
				RequestFactory.requestItemInfo(info.id, this);
				return true;
			}
			default:
				return false;
		}
	}

}
