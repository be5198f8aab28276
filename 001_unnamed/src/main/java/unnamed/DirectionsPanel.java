/*
 * Builds a detail screen for one place. It has a header message, followed by a group holding two
 * text lines, an entry labelled CALL, a level icon, a row of three actions, and optional hours,
 * payment and description sections, each with its own separator. The constructor creates and adds
 * each item once. update fills the items in, shows or hides each optional section depending on
 * whether its input is empty, then calls onResume and repaint. accept moves focus out of the
 * action row at its ends.
 */
package unnamed;

public final class DirectionsPanel extends FixedContentScreen implements InputListener {
	private MessageDialog areaTextField;
	private LevelRenderer iconItem;
	private ScrollingText addressLabel;
	private ScrollingText phoneLabel;
	private ScrollingText websiteLabel;
	private ItemContainer menulineChoiceGroup;
	private ScrollingText detailsButton;
	private TextItem descriptionLabel;
	private ScrollingText infoLabel;
	private ScrollingText hoursLabel;
	private ItemContainer hoursGroup;
	/**
	 * The same font is used when the header is built and again in update's setMessage.
	 */
	private TextLayoutSource headerFont;
	private ScrollPanel attributeFormPair;
	private TextConsumer paymentField;
	private ScrollingText paymentLabel;
	private ResultListScreen hoursSeparator;
	private ResultListScreen paymentSeparator;
	private ResultListScreen descriptionSeparator;

	public DirectionsPanel(int type, boolean fromHistory, WidgetFactory screenManager) {
		super(806, new MenuView((Window) screenManager, screenManager.getStyle()), (Window) screenManager);

		headerFont = gameContext.getSegment(8);

		areaTextField = new MessageDialog("", headerFont, gameContext);
		// The header is for display only and cannot take focus.
		areaTextField.focusable = false;
		getSecondaryLayer().addItem(areaTextField);

		attributeFormPair = gameContext.getBounds(0);
		attributeFormPair.setVisibleFlag(false);
		// Every later item is added to this group in the order it should appear.
		getSecondaryLayer().addItem((Item) attributeFormPair);

		addressLabel = gameContext.createHit("", 0);
		addressLabel.setFocusable(false);
		addressLabel.setBounds(0, 0, Config.defaults.gap, 0);
		attributeFormPair.addItem(addressLabel);

		phoneLabel = gameContext.createHit("", 0);
		phoneLabel.setFocusable(false);
		phoneLabel.setBounds(0, 0, Config.defaults.gap, 0);
		attributeFormPair.addItem(phoneLabel);

		websiteLabel = ((MainScreen) gameContext).createTextField("", 0);
		websiteLabel.setFontStyle(gameContext.getSegment(8));
		websiteLabel.setSize(Config.defaults.linkWidth, Config.defaults.linkHeight);
		websiteLabel.setPosition(Config.defaults.linkX, Config.defaults.linkY);
		websiteLabel.setBounds(0, 0, Config.defaults.gap, 0);
		// Carries a single command entry with code 516; update fills this item with the url
		// argument formatted by TextUtil.formatPhone.
		websiteLabel.setItems(new CommandEntry[]{gameContext.createLabel(516, "CALL", 1)}, 1);
		attributeFormPair.addItem(websiteLabel);

		iconItem = new LevelRenderer(0, gameContext);
		attributeFormPair.addItem(iconItem);

		attributeFormPair.setBounds(Config.defaults.alignTop, 0, 0, 0);

		// The separator between the contact lines and the action row.
		ResultListScreen sepLine = collectHandlers();
		attributeFormPair.addItem(sepLine);

		menulineChoiceGroup = gameContext.getCache(2);
		menulineChoiceGroup.setWidth(Integer.MAX_VALUE);
		menulineChoiceGroup.setHeight(Integer.MAX_VALUE - 1);

		Item menuChoiceGroup = ((MainScreen) gameContext).createInputField("Map", 3);
		menuChoiceGroup.setBounds(0, 0, 0, 0);
		menuChoiceGroup.setItems(new CommandEntry[]{gameContext.createLabel(507, "MAP", 1)}, 1);

		Item directionsChoice = ((MainScreen) gameContext).createInputField("Get Driving Directions", 4);
		directionsChoice.setBounds(0, 0, 0, 0);
		directionsChoice.setItems(new CommandEntry[]{gameContext.createLabel(523, "Get", 1)}, 1);

		Item nearbyChoice = ((MainScreen) gameContext).createInputField("Search Nearby", 5);
		nearbyChoice.setBounds(0, 0, 0, 0);
		nearbyChoice.setItems(new CommandEntry[]{gameContext.createLabel(508, "FIND", 1)}, 1);

		// The action row holds MAP, Get and FIND, in that order, so index 0 is MAP, which accept
		// relies on.
		menulineChoiceGroup.addItem(menuChoiceGroup);
		menulineChoiceGroup.addItem(directionsChoice);
		menulineChoiceGroup.addItem(nearbyChoice);

		attributeFormPair.addItem((Item) menulineChoiceGroup);

		detailsButton = ((MainScreen) gameContext).createInputField("More Info", 5);
		detailsButton.setBounds(0, 0, 0, 0);

		// Separators are kept as fields so update can hide each one together with its section.
		hoursSeparator = collectHandlers();
		attributeFormPair.addItem(hoursSeparator);

		hoursLabel = gameContext.createHit("Hours of Operation", 0);
		hoursLabel.setFontStyle(gameContext.getSegment(5));
		hoursLabel.setFocusable(false);
		hoursLabel.setBounds(hoursLabel.getBorderTop(), hoursLabel.getBorderLeft(), hoursLabel.getBorderRight(), Config.defaults.itemGap);
		attributeFormPair.addItem(hoursLabel);

		// Holds one text item per hours line; update empties and refills it.
		hoursGroup = gameContext.getCache(7);
		hoursGroup.setFocusable(false);
		hoursGroup.setListener(gameContext.getPalette(2));
		hoursGroup.setHeight(Integer.MAX_VALUE - 1);
		hoursGroup.setWidth(Integer.MAX_VALUE);
		attributeFormPair.addItem((Item) hoursGroup);

		paymentSeparator = collectHandlers();
		paymentLabel = gameContext.createHit("Payment Method", 1);
		paymentLabel.setFontStyle(gameContext.getSegment(5));
		paymentLabel.setFocusable(false);
		paymentLabel.setBounds(paymentLabel.getBorderTop(), paymentLabel.getBorderLeft(), paymentLabel.getBorderRight(), Config.defaults.itemGap);

		paymentField = ((MainScreen) gameContext).createChoice("", 1);
		paymentField.setFocusable(false);

		// The payment items are added only here, after all three have been built, in the order
		// separator, label, field.
		attributeFormPair.addItem(paymentSeparator);
		attributeFormPair.addItem(paymentLabel);
		attributeFormPair.addItem(paymentField);

		descriptionSeparator = collectHandlers();
		attributeFormPair.addItem(descriptionSeparator);

		infoLabel = gameContext.createHit("DESCRIPTION", 5);
		infoLabel.setFocusable(false);
		infoLabel.setFontStyle(gameContext.getSegment(5));
		infoLabel.setBounds(infoLabel.getBorderTop(), infoLabel.getBorderLeft(), infoLabel.getBorderRight(), Config.defaults.itemGap);
		attributeFormPair.addItem(infoLabel);

		descriptionLabel = new TextItem("", 6, gameContext);
		descriptionLabel.setFontStyle(gameContext.getSegment(1));
		attributeFormPair.addItem(descriptionLabel);
	}

	// builds a one-pixel separator line spanning the full width
	private ResultListScreen collectHandlers() {
		ResultListScreen sprite = gameContext.getSprite(0);
		sprite.setWidth(Integer.MAX_VALUE);
		sprite.setBounds(0, 0, Config.defaults.fullSize, Config.defaults.fullSize);
		sprite.setHeight(1 + (sprite.getBorderRight() + sprite.getBorderBottom()));
		return sprite;
	}

	/**
	 * A negative level hides the icon. A null or blank url hides the CALL entry. Description and
	 * payment text are tested after trimming, but only the description is shown trimmed. format is
	 * passed to setMessage for the header.
	 */
	public final void update(String title, int level, String line1, String line2, String url, String[] hours, String paymentOptions, String description, boolean format) {
		areaTextField.setMessage(title, headerFont, format);
		if (level < 0) {
			iconItem.setVisible(false);
		} else {
			iconItem.setVisible(true);
			iconItem.setLevel(level);
		}
		addressLabel.setText(line1);

		phoneLabel.setText(line2);

		if (url != null && url.trim().length() > 0) {
			websiteLabel.setVisible(true);
			websiteLabel.setText(TextUtil.formatPhone(url));
		} else {
			websiteLabel.setVisible(false);
		}
		detailsButton.setVisible(false);

		if (description != null && description.trim().length() > 0) {
			descriptionLabel.showMessage(description.trim());
			descriptionLabel.setVisible(true);
			infoLabel.setVisible(true);
			descriptionSeparator.setVisible(true);
		} else {
			descriptionLabel.setVisible(false);
			infoLabel.setVisible(false);
			descriptionSeparator.setVisible(false);
		}
		// Cleared first so that repeated updates do not pile up old hours lines; each new line
		// takes its array index as its id.
		hoursGroup.clearItems2();
		if (hours != null) {
			for (int i = 0; i < hours.length; i++) {
				ScrollingText item = gameContext.createHit(hours[i], i);
				item.setFontStyle(gameContext.getSegment(1));
				hoursGroup.addItem(item);
			}
		}

		// Visibility depends on the item count rather than the text, so an array of empty strings
		// still shows the section. An empty array hides the label and the separator.
		if (hoursGroup.getItemCount() > 0) {
			hoursLabel.setVisible(true);
			hoursSeparator.setVisible(true);
		} else {
			hoursLabel.setVisible(false);
			hoursSeparator.setVisible(false);
		}
		if (paymentOptions != null && paymentOptions.trim().length() > 0) {
			paymentField.showMessage(paymentOptions);
			paymentField.setVisible(true);
			paymentSeparator.setVisible(true);
			paymentLabel.setVisible(true);
		} else {
			paymentField.setVisible(false);
			paymentSeparator.setVisible(false);
			paymentLabel.setVisible(false);
		}

		// Runs onResume after every change so the screen picks up the new visibility before
		// repainting.
		onResume();
		repaint();
	}

	/**
	 * Handles only value-2 events from the action row. Up on the first entry sets flag 2 on the
	 * row, and down on any later entry sets flag 1; both consume the event. Every other case
	 * returns false, leaving the event unhandled here.
	 */
	public final boolean accept(ActionEvent event) {
		if (event.payload == menulineChoiceGroup && event.value == 2) {
			if (event.action == gameContext.getTimer().getUpKey()) {
				if (menulineChoiceGroup.getSelectedIndex() == 0) {
					menulineChoiceGroup.setFlag(2, true);
					return true;
				}
			} else if (event.action == gameContext.getTimer().getDownKey() && menulineChoiceGroup.getSelectedIndex() > 0) {
				menulineChoiceGroup.setFlag(1, true);
				return true;
			}
		}
		return false;
	}
}
