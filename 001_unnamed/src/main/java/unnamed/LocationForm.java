/*
 * Builds a detail screen for one place: a title bar above a container holding name, address and
 * phone lines, a level graphic, a three-entry action list, and headed sections for categories,
 * payment and description. The constructor creates and orders every item once. setDetails then
 * fills them in, shows each optional section only when it has content, and repaints. accept
 * consumes up and down keys at certain action-list positions. gameContext must also be a
 * MainScreen and the factory a Window, since both are cast.
 */
package unnamed;

public final class LocationForm extends FixedContentScreen implements InputListener, Viewport {

	private TextLayoutSource titleFont;
	private TextLayoutSource bodyFont;

	public SetupForm titleBar;
	private ScrollingText nameField;
	private ScrollingText addressField;
	private TextConsumer paymentField;
	private ItemContainer categoryList;
	private ScrollPanel container;
	private ItemContainer actionList;
	private TextItem descriptionField;

	private ScrollingText hoursLabel;
	private ResultListScreen hoursSeparator;
	private ScrollingText paymentLabel;
	private ResultListScreen paymentSeparator;
	private ScrollingText descriptionLabel;
	private ResultListScreen descriptionSeparator;

	private LevelRenderer logo;
	private ScrollingText moreInfoLink;
	private ScrollingText phoneField;

	public LocationForm(int event_id, boolean hasImage, WidgetFactory factory) {
		super(event_id, new MenuView((Window) factory, factory.getStyle()), (Window) factory);
		this.titleFont = gameContext.getSegment(8);
		this.bodyFont = gameContext.getSegment(5);
		titleBar = new SetupForm("", titleFont, "", bodyFont, gameContext);
		titleBar.focusable = false;
		getSecondaryLayer().addItem(titleBar);

		this.container = gameContext.getBounds(0);
		container.setVisibleFlag(false);
		getSecondaryLayer().addItem((Item) container);

		// One inset from the defaults is the third setBounds argument of the name, address and
		// phone lines.
		int padding = Config.defaults.itemInset;
		// DISPLAY NAME
		{
			nameField = gameContext.createHit("", 0);
			nameField.setFocusable(false);
			nameField.setBounds(0, 0, padding, 0);
			container.addItem(nameField);
		}

		// DISPLAY ADDRESS
		{
			addressField = gameContext.createHit("", 0);
			addressField.setFocusable(false);
			addressField.setBounds(0, 0, padding, 0);
			container.addItem(addressField);
		}

		// DISPLAY PHONE ADDRESS
		phoneField = ((MainScreen) gameContext).createTextField("", 0);
		{
			phoneField.setFontStyle(gameContext.getSegment(8));
			phoneField.setSize(Config.defaults.linkWidth, Config.defaults.linkHeight);
			phoneField.setPosition(Config.defaults.linkX, Config.defaults.linkY);
			phoneField.setBounds(0, 0, padding, 0);
			phoneField.setItems(new CommandEntry[] { gameContext.createLabel(516,"CALL", 1) }, 1);
			container.addItem(phoneField);
		}

		// DISPLAY LEVEL
		{
			logo = new LevelRenderer(0, gameContext);
			container.addItem(logo);
		}

		// ACTION ITEMS
		{
			// Show on Map
			// Get Driving Directions
			// Search Nearby

			container.setBounds(Config.defaults.listInset, 0, 0, 0);

			// Each collectHandlers call makes a new separator, so the section separators below can
			// be shown and hidden one by one in setDetails; this first one is never toggled.
			ResultListScreen underline = collectHandlers();
			container.addItem(underline);
			this.actionList = gameContext.getCache(2);
			// The action list gets maximum width and near-maximum height; categoryList is given
			// the same values below.
			actionList.setWidth(Integer.MAX_VALUE);
			actionList.setHeight(Integer.MAX_VALUE - 1);

			Item action1 = ((MainScreen) gameContext).createInputField("Map", 3);
			action1.setBounds(0, 0, 0, 0);
			action1.setItems(new CommandEntry[] { gameContext.createLabel(507,"MAP", 1) }, 1);
			Item action2 = ((MainScreen) gameContext).createInputField("Get Driving Directions", 4);
			action2.setBounds(0, 0, 0, 0);
			action2.setItems(new CommandEntry[] { gameContext.createLabel(523,"Get", 1) }, 1);
			Item action3 = ((MainScreen) gameContext).createInputField("Search Nearby", 5);
			action3.setBounds(0, 0, 0, 0);
			action3.setItems(new CommandEntry[] { gameContext.createLabel(508,"FIND", 1) }, 1);

			actionList.addItem(action1);
			actionList.addItem(action2);
			actionList.addItem(action3);
			container.addItem((Item) actionList);

			moreInfoLink = ((MainScreen) gameContext).createInputField("More Info", 5);
			moreInfoLink.setBounds(0, 0, 0, 0);
		}

		// CATEGORIES HEADING
		{
			{
				// Each optional section starts with its own separator and label, so setDetails can
				// hide the heading parts together.
				this.hoursSeparator = collectHandlers();
				container.addItem(hoursSeparator);
				this.hoursLabel = gameContext.createHit("Hours of Operation", 0);
				hoursLabel.setFontStyle(gameContext.getSegment(5));
				hoursLabel.setFocusable(false);
				hoursLabel.setBounds(hoursLabel.getBorderTop(), hoursLabel.getBorderLeft(), hoursLabel.getBorderRight(), Config.defaults.labelBottomInset);
				container.addItem(hoursLabel);
			}

			this.categoryList = gameContext.getCache(7);
			categoryList.setFocusable(false);
			categoryList.setListener(gameContext.getPalette(2));
			categoryList.setHeight(Integer.MAX_VALUE - 1);
			categoryList.setWidth(Integer.MAX_VALUE);
			container.addItem((Item) categoryList);
		}

		// PAYMENT
		{

			// The payment parts are created first and added afterwards, in the same separator,
			// label, field order as the other sections.
			this.paymentSeparator = collectHandlers();
			this.paymentLabel = gameContext.createHit("Payment Method", 1);
			paymentLabel.setFontStyle(gameContext.getSegment(5));
			paymentLabel.setFocusable(false);
			paymentLabel.setBounds(paymentLabel.getBorderTop(), paymentLabel.getBorderLeft(), paymentLabel.getBorderRight(), Config.defaults.labelBottomInset);
			this.paymentField = ((MainScreen) gameContext).createChoice("", 1);
			paymentField.setFocusable(false);

			container.addItem(paymentSeparator);
			container.addItem(paymentLabel);
			container.addItem(paymentField);
		}

		// DESCRIPTION
		{

			this.descriptionSeparator = collectHandlers();
			container.addItem(descriptionSeparator);
			this.descriptionLabel = gameContext.createHit("DESCRIPTION", 5);
			descriptionLabel.setFocusable(false);
			descriptionLabel.setFontStyle(gameContext.getSegment(5));
			descriptionLabel.setBounds(descriptionLabel.getBorderTop(), descriptionLabel.getBorderLeft(), descriptionLabel.getBorderRight(),
					Config.defaults.labelBottomInset);
			container.addItem(descriptionLabel);
			this.descriptionField = new TextItem("", 6, gameContext);
			descriptionField.setFontStyle(gameContext.getSegment(1));
			container.addItem(descriptionField);
		}

	}

	/**
	 * Makes a full-width separator whose height is its right border plus its bottom border plus
	 * one; if both getters return an inset of 2, the height is 5. The doubled plus is a unary plus
	 * and changes nothing.
	 */
	private ResultListScreen collectHandlers() {
		ResultListScreen underline = gameContext.getSprite(0);
		underline.setWidth(Integer.MAX_VALUE);
		underline.setBounds(0, 0, Config.defaults.separatorInset, Config.defaults.separatorInset);
		underline.setHeight(underline.getBorderRight() + +underline.getBorderBottom() + 1);
		return underline;
	}

	/**
	 * Only events whose payload is the action list and whose value is 2 are handled. Up on the
	 * first action sets flag 2, and down on any action after the first sets flag 1; both return
	 * true. Every other event returns false.
	 */
	public final boolean accept(ActionEvent e) {
		if (e.payload == actionList && e.value == 2) {
			if (e.action == gameContext.getTimer().getUpKey()) {
				if (actionList.getSelectedIndex() == 0) {
					actionList.setFlag(2, true);
					return true;
				}
			} else if (e.action == gameContext.getTimer().getDownKey()) {
				if (actionList.getSelectedIndex() > 0) {
					actionList.setFlag(1, true);
					return true;
				}
			}
		}
		return false;
	}

	public final void setDetails(String name, String dist, int level, String addr, String phone, String catList, String[] details, String readingLevel,
			String descr, boolean hasImage, boolean canShowMore) { // checks if
																	// more
																	// info
																	// available

		titleBar.setContent(name, titleFont, dist, bodyFont, hasImage);

		logo.setLevel(level);
		nameField.setText(addr);
		addressField.setText(phone);
		String myPhone = TextUtil.formatPhone(catList);
		phoneField.setText(myPhone);

		if (canShowMore) {
			moreInfoLink.setVisible(true);
		} else {
			moreInfoLink.setVisible(false);
		}

		// Null or blank text hides the description with its label and separator; otherwise the
		// trimmed text is shown.
		if (descr != null && descr.trim().length() > 0) {

			String fdescription = descr.trim();
			descriptionField.showMessage(fdescription);
			descriptionField.setVisible(true);
			descriptionLabel.setVisible(true);
			descriptionSeparator.setVisible(true);
		} else {
			descriptionField.setVisible(false);
			descriptionLabel.setVisible(false);
			descriptionSeparator.setVisible(false);
		}

		// The list is emptied first so that repeated calls do not stack labels; each detail
		// becomes one label created with its array index.
		categoryList.clearItems2();
		if (details != null) {
			for (int i = 0; i < details.length; ++i) {
				ScrollingText label = gameContext.createHit(details[i], i);
				label.setFontStyle(gameContext.getSegment(1));
				categoryList.addItem(label);
			}
		}

		// The hours heading follows the rebuilt list and is hidden when details is null or empty.
		if (categoryList.getItemCount() > 0) {
			hoursLabel.setVisible(true);
			hoursSeparator.setVisible(true);
		} else {
			hoursLabel.setVisible(false);
			hoursSeparator.setVisible(false);
		}

		// readingLevel is checked after trimming but shown untrimmed.
		if (readingLevel != null && readingLevel.trim().length() > 0) {
			paymentField.showMessage(readingLevel);
			paymentField.setVisible(true);
			paymentSeparator.setVisible(true);
			paymentLabel.setVisible(true);

		} else {
			paymentField.setVisible(false);
			paymentSeparator.setVisible(false);
			paymentLabel.setVisible(false);
		}

		// Called last, after every text and visibility change has been made.
		onResume();
		repaint();
	}

}
