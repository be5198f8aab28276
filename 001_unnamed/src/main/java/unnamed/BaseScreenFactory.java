/*
 * Serves as the base for screen factories: it builds screens and popups through the shared
 * uiFactory and routes each command through a fixed pipeline. init must run first, because it
 * stores uiFactory and creates the shared command entries that the static helpers and dialogs rely
 * on. A command passes through dispatchCommand, then onEvent, then acceptEvent, and ends at the
 * attached CommandScreen. Progress, alert and editor popups are attached as the listener of the
 * Screen on top of the CommandScreen stack. isProgressShowing and updateProgress later find the
 * progress popup by looking at that same top Screen's listener.
 */
package unnamed;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

import javax.microedition.midlet.MIDlet;

public abstract class BaseScreenFactory implements InputListener, ScreenConstants {
	/**
	 * Set only by init; every static helper and popup method dereferences it, so calling them
	 * before init fails.
	 */
	public static MainScreen uiFactory;
	public CommandScreen display;
	public static CommandEntry exitCommand;
	public static CommandEntry backCommand;
	public static CommandEntry homeCommand;
	public static CommandEntry helpCommand;
	public static CommandEntry aboutCommand;
	public static CommandEntry clearAllCommand;
	public static CommandEntry clearCommand;
	public static CommandEntry preferencesCommand;
	public static CommandEntry abcCommand;
	public static CommandEntry abcLowerCommand;
	public static CommandEntry abcUpperCommand;
	public static CommandEntry numbersCommand;
	public static CommandEntry addFavoritesCommand;
	public static CommandEntry callCommand;
	/**
	 * Compared with iconType in showAlert, where a match picks icon resource 85.
	 */
	protected static int helpType = 1;
	/**
	 * Progress step boundaries: step k fills the range from stepPercents[k] to stepPercents[k+1];
	 * filled in by the constructor.
	 */
	private int[] stepPercents;

	public abstract View buildScreen(int screenKey, AttributeMap payload);

	public void onShow(int screenKey, AttributeMap payload) {
	}

	protected void onProgress(int percent) {
	}

	public final void setDisplay(CommandScreen display) {
		this.display = display;
	}

	/**
	 * Returns false without handling when no display is attached. One fresh AttributeMap is shared
	 * by onEvent and acceptEvent so they can fill it before handleEvent sees it; acceptEvent is
	 * consulted only when the event has a sender.
	 */
	public final boolean dispatchCommand(ActionEvent event, boolean isDeviceEvent) {
		if (this.display == null) {
			return false;
		}
		AttributeMap payload = new AttributeMap();
		if (!this.onEvent(event, payload)) {
			return false;
		}
		if (event.sender != null && !this.acceptEvent(event, payload)) {
			return false;
		}
		return this.display.handleEvent(event, payload, isDeviceEvent);
	}

	/**
	 * Entry point for non-device input; it passes isDeviceEvent as false.
	 */
	public final boolean accept(ActionEvent event) {
		return this.dispatchCommand(event, false);
	}

	/**
	 * True only when the top of the screen stack is an active Screen whose listener is a
	 * RouteScreen, which is how showProgress attaches its popup.
	 */
	public final boolean isProgressShowing() {
		if (this.display == null || CommandScreen.peekScreen() == null || !(CommandScreen.peekScreen() instanceof Screen)) {
			return false;
		}
		Screen screen = (Screen) CommandScreen.peekScreen();
		if (!screen.isActive() || !(screen.getListenerRef() instanceof RouteScreen)) {
			return false;
		}
		return true;
	}

	public void closeDisplay() {
		CommandScreen.popScreen();
	}

	/**
	 * Returning false stops dispatch. A -8 event from a Screen while progress shows and the
	 * display is inactive pops the screen, then lets dispatch continue. The input-mode ids -210 to
	 * -213, the ones init gives to abcCommand, abcLowerCommand, abcUpperCommand and
	 * numbersCommand, are consumed here when the payload is an AddressField. For example, -211
	 * sets zip 1048576 and type 1.
	 */
	public boolean onEvent(ActionEvent event, AttributeMap payload) {
		int eventType = event.action;
		Object sender;
		if ((sender = event.sender) != null && sender instanceof Screen && this.isProgressShowing() && event.action == -8 && this.display != null && !this.display.active) {
			this.closeDisplay();
			return true;
		}
		Object source;
		if ((source = event.payload) != null && source instanceof AddressField) {
			AddressField addressForm = (AddressField) source;
			switch (eventType) {
			case -213:
				addressForm.setZip(2);
				return false;
			case -212:
				addressForm.setZip(1048576);
				addressForm.setType(0);
				return false;
			case -211:
				addressForm.setZip(1048576);
				addressForm.setType(1);
				return false;
			case -210:
				addressForm.setZip(1048576);
				addressForm.setType(2);
				return false;
			default:
				return true;
			}
		}
		return true;
	}

	/**
	 * Hook for subclasses to veto events that have a sender; this default accepts all of them.
	 */
	protected boolean acceptEvent(ActionEvent event, AttributeMap payload) {
		return true;
	}

	/**
	 * Returns null and shows nothing unless the top of the stack is a Screen. The listener
	 * receives the progress popup's events.
	 */
	public final RouteScreen showProgress(String message, String detail, InputListener listener) {
		View current;
		if ((current = CommandScreen.peekScreen()) instanceof Screen) {
			Screen screen = (Screen) current;
			uiFactory.getSegment(8);
			RouteScreen progress;
			(progress = new RouteScreen(message, uiFactory.getSegment(1), uiFactory)).setWidth(Config.defaults.progressWidth);
			progress.addListener(listener);
			screen.setListener(progress);
			return progress;
		}
		return null;
	}

	/**
	 * Does nothing when the top of the stack is not a Screen.
	 */
	public final void closePopup() {
		View current;
		if ((current = CommandScreen.peekScreen()) instanceof Screen) {
			((Screen) current).dismiss();
		}
	}

	/**
	 * Acts only while a progress popup is showing. A percent of 0 starts a step: step 4 sets the
	 * range 18 to 60 and resets value to 0. Steps outside 0 to 6 leave the range untouched. Any
	 * other percent only raises value: 150 becomes 100, and 10 after 30 is ignored.
	 */
	protected final void updateProgress(int step, int percent) {
		View current;
		Screen screen;
		Object active;
		if ((current = CommandScreen.peekScreen()) instanceof Screen && (screen = (Screen) current).isActive() && (active = screen.getListenerRef()) != null && active instanceof RouteScreen) {
			RouteScreen progress = (RouteScreen) active;
			if (percent == 0) {
				// a new step: the bar spans from this step's percentage to the next one's
				if (step + 1 < this.stepPercents.length && step >= 0) {
					int start = this.stepPercents[step];
					int end = this.stepPercents[step + 1];
					progress.contentArea.minLevel = start;
					progress.contentArea.maxLevel = end;
					progress.contentArea.value = 0;
					progress.contentArea.tick = 0;
					progress.contentArea.step = 1;
				}
			} else {
				// the bar only moves forward and never past 100
				if (percent > progress.contentArea.value) {
					if (percent > 100) {
						progress.contentArea.value = 100;
					} else {
						progress.contentArea.value = percent;
					}
					progress.contentArea.update();
					progress.contentArea.repaint();
				}
			}
		}
	}

	/**
	 * Uses action -205, icon type 0 and a timeout of 0.
	 */
	public final TimedDialog showAlert(String title, String message) {
		return this.showAlert(title, message, -205, 0, 0L);
	}

	/**
	 * iconType 0 gives icon 86, helpType gives 85, and any other value gives no icon. The width is
	 * 5/6 of the screen, so 240 pixels becomes 200. This factory listens to the dialog. Returns
	 * null when the top of the stack is not a Screen.
	 */
	public final TimedDialog showAlert(String title, String message, int action, int iconType, long timeout) {
		View current;
		if ((current = CommandScreen.peekScreen()) instanceof Screen) {
			Screen screen = (Screen) current;
			RouteHost icon = null;
			if (iconType == 0) {
				icon = FontFactory.create(86, 0);
			} else if (iconType == helpType) {
				icon = FontFactory.create(85, 0);
			}
			TimedDialog dialog;
			(dialog = new TimedDialog(icon, title, uiFactory.getSegment(8), message, uiFactory.getSegment(4), action, 0, uiFactory)).setWidth(screen.getWidth() * 5 / 6);
			dialog.onTick(timeout);
			dialog.addListener(this);
			screen.setListener(dialog);
			return dialog;
		}
		return null;
	}

	/**
	 * Puts the bitmap of resource 20 in the title area.
	 */
	public static Screen createWaitScreen(int screenKey) {
		Screen screen = uiFactory.getTextures(screenKey);
		screen.getTitleContainer().addItem(uiFactory.createBitmap(0, FontFactory.create(20, 0)));
		return screen;
	}

	/**
	 * Same title bitmap as createWaitScreen, but on a ListMenu with wrapAround off; the cast
	 * assumes the menu is also a Screen.
	 */
	public static ListMenu createTimedScreen(int screenKey) {
		ListMenu menu;
		(menu = uiFactory.getIcon(screenKey)).wrapAround = false;
		((Screen) menu).getTitleContainer().addItem(uiFactory.createBitmap(0, FontFactory.create(20, 0)));
		return menu;
	}

	/**
	 * The title item is made full width with Integer.MAX_VALUE and gets the configured title
	 * height and inset.
	 */
	public static Screen createTextScreen(String header, int screenKey) {
		Screen screen = uiFactory.getTextures(screenKey);
		Item item;
		(item = uiFactory.createHit(header, 0)).setWidth(Integer.MAX_VALUE);
		item.setHeight(Config.defaults.titleHeight);
		item.setAlign(3);
		item.setSize(-16777216, -16777216);
		item.setPosition(Config.defaults.titleSize, Config.defaults.titleSize);
		screen.getTitleContainer().addItem(item);
		return screen;
	}

	/**
	 * Loads resource resId and places it as the title bitmap.
	 */
	public static Screen createImageScreen(int resId, int screenKey) {
		RouteHost image = FontFactory.create(resId, 0);
		Screen screen = uiFactory.getTextures(screenKey);
		screen.getTitleContainer().addItem(uiFactory.createBitmap(0, image));
		return screen;
	}

	/**
	 * Must run before any other use of this class. clearAllCommand and clearCommand share action
	 * 1000, so handlers can't tell them apart by action id.
	 */
	public static void init(MainScreen factory) {
		uiFactory = factory;
		exitCommand = factory.createLabel(-200, "Exit", 1);
		backCommand = uiFactory.createLabel(-204, "Back", 0);
		homeCommand = uiFactory.createLabel(1004, "Home", 1);
		helpCommand = uiFactory.createLabel(1005, "Help", 1);
		aboutCommand = uiFactory.createLabel(1003, "About", 1);
		uiFactory.createLabel(1006, "Get Direction To", 0);
		uiFactory.createLabel(1007, "Map", 0);
		uiFactory.createLabel(1008, "Local Search", 0);
		addFavoritesCommand = uiFactory.createLabel(1009, "Add to Favorites", 0);
		callCommand = uiFactory.createLabel(-203, "Call", 0);
		uiFactory.createLabel(1010, "Start Trip Here", 0);
		clearAllCommand = uiFactory.createLabel(1000, "Clear All Fields", 0);
		clearCommand = uiFactory.createLabel(1000, "Clear", 0);
		abcCommand = uiFactory.createLabel(-210, "Abc", 0);
		abcLowerCommand = uiFactory.createLabel(-211, "abc", 0);
		abcUpperCommand = uiFactory.createLabel(-212, "ABC", 0);
		numbersCommand = uiFactory.createLabel(-213, "123", 0);
		preferencesCommand = uiFactory.createLabel(1002, "Preferences", 0);
	}

	public static CommandEntry createCommand(int actionId, String label) {
		return uiFactory.createLabel(actionId, label, 0);
	}

	/**
	 * Builds an image screen from resource 69 holding a header and a message body, with an Ok
	 * command using action -204, the same id as backCommand, inserted at slot 1. This factory
	 * becomes the screen's model.
	 */
	protected final Screen createDialog(String title, String message) {
		Screen screen = createImageScreen(69, 0);
		ScrollPanel container = uiFactory.getBounds(0);
		Item header;
		(header = uiFactory.createHit(title, 0)).setFontStyle(uiFactory.getSegment(5));
		header.setFocusable(false);
		header.setBounds(Config.defaults.dialogInsetX, Config.defaults.dialogInsetY, 27, 0);
		TextConsumer body;
		(body = uiFactory.createChoice("", 0)).setFontStyle(uiFactory.getSegment(1));
		body.showMessage(message);
		body.setFocusable(false);
		body.setBounds(Config.defaults.dialogInsetX, Config.defaults.dialogInsetY, 4, 0);
		body.setMargin(5);
		container.addItem(header);
		container.addItem(body);
		container.insertItem(uiFactory.createLabel(-204, "Ok", 0), 1);
		screen.getBodyContainer().addItem((Item) container);
		screen.setModel(this);
		return screen;
	}

	/**
	 * Reads the version from the record cache and the build from the BuildNumber application
	 * property; a missing property is concatenated as the text "null".
	 */
	protected final Screen createAboutScreen() {
		Screen screen = uiFactory.getTextures(0);
		Item item;
		(item = uiFactory.createHit("About YPMobile", 0)).setWidth(Integer.MAX_VALUE);
		item.setAlign(17);
		screen.getTitleContainer().addItem(item);
		String label = AppServices.getRecordCache().getString((byte) 4, (byte) 2);
		label = "<bold>Version: " + label + "</bold><br>";
		String appProperty = ((MIDlet) FenvoVelMidlet.instance).getAppProperty("BuildNumber");
		label = label + "<bold>Build: " + appProperty + "</bold><br>";
		TextItem textItem;
		(textItem = new TextItem(label, 0, uiFactory)).setItem(backCommand, 2);
		screen.getBodyContainer().addItem(textItem);
		screen.getBodyContainer().setItems(new CommandEntry[]{backCommand}, 2);
		screen.setModel(this);
		return screen;
	}

	/**
	 * Like showAlert, but silently does nothing when the top of the stack is not a Screen, and it
	 * returns nothing.
	 */
	public final void showTextEditor(String title, String text, int maxLength, int inputType) {
		View current;
		if ((current = CommandScreen.peekScreen()) instanceof Screen) {
			Screen screen = (Screen) current;
			ConfirmDialog editor;
			(editor = new ConfirmDialog(FontFactory.create(84, 0), title, uiFactory.getSegment(8), text, uiFactory.getSegment(1), maxLength, inputType, uiFactory)).setWidth(screen.getWidth() * 5 / 6);
			editor.addListener(this);
			screen.setListener(editor);
		}
	}

	/**
	 * A non-focusable filler of maximal height comes before the label inside a container of the
	 * configured menu size.
	 */
	public ItemContainer createChoiceMenu(String label) {
		ItemContainer container = uiFactory.getCache(0);
		Item filler;
		(filler = uiFactory.getCache(0)).setHeight(Integer.MAX_VALUE);
		filler.setFocusable(false);
		container.setListener(uiFactory.getPalette(1));
		container.addItem(filler);
		ScrollingText choice;
		(choice = uiFactory.createTextField(label, 0)).setBounds(0, Config.defaults.menuTextInset, 0, 0);
		container.addItem(choice);
		container.setBounds(0, 0, Config.defaults.menuWidth, Config.defaults.menuHeight);
		return container;
	}

	/**
	 * attributes must not be null. The text field is capped at 256 characters. The hidden list
	 * gets one toggle per serverList row, using the row's name and url. A row whose url equals the
	 * chosen URL selects that toggle and puts focus on the list at body index 1; when several rows
	 * match, the last one wins.
	 */
	public static Screen createUrlScreen(int screenKey, AttributeMap attributes) {
		Screen screen = uiFactory.getTextures(screenKey);
		String selectedUrl;
		// A missing KEY_URL attribute falls back to ServerConfig.serverUrl.
		if ((selectedUrl = (String) attributes.get(ScreenConstants.KEY_URL)) == null) {
			selectedUrl = ServerConfig.serverUrl;
		}
		screen.getBodyContainer().addItem(uiFactory.createText("URL", selectedUrl, 256, 0, "", 0));
		ItemContainer permlist;
		(permlist = uiFactory.getBounds(1)).setVisibleFlag(false);
		screen.getBodyContainer().addItem((Item) permlist);
		String[][] list = ServerConfig.serverList;
		for (int i = 0; i < list.length; i++) {
			permlist.addItem(uiFactory.createToggle(list[i][0], false, i));
			if (selectedUrl.equals(list[i][1])) {
				permlist.setSelectedIndex(permlist.getItemCount() - 1);
				screen.getBodyContainer().setSelectedIndex(1);
			}
		}
		CommandEntry ok = uiFactory.createLabel(-206, "OK", 1);
		CommandEntry back = uiFactory.createLabel(-204, "BACK", 2);
		screen.getBodyContainer().insertItem(ok, 1);
		screen.getBodyContainer().insertItem(back, 2);
		return screen;
	}

	/**
	 * KEY_ITEMS must be present, because a null array throws. Null entries are shown as the text
	 * "null", and each item's id is its index.
	 */
	public static Screen createItemsScreen(int screenKey, AttributeMap attributes) {
		Screen screen = uiFactory.getTextures(screenKey);
		String[] items = (String[]) attributes.get(ScreenConstants.KEY_ITEMS);
		for (int i = 0; i < items.length; ++i) {
			ScrollingText item = null;
			if (items[i] != null) {
				item = uiFactory.createHit(items[i], i);
			} else {
				item = uiFactory.createHit("null", i);
			}
			screen.getBodyContainer().addItem(item);
		}
		CommandEntry back = uiFactory.createLabel(-204, "BACK", 2);
		screen.getBodyContainer().insertItem(back, 2);
		return screen;
	}

	public BaseScreenFactory() {
		super();
		this.stepPercents = new int[] { 0, 0, 2, 5, 18, 60, 80, 100 };
	}
}
