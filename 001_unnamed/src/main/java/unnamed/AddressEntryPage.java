package unnamed;

import java.util.Vector;

/*
 * Builds the address entry, airport and saved address screens.
 */
public final class AddressEntryPage extends BaseScreenFactory {
    /** the group of address entry fields. */
    private TextCompletion fieldGroup = new TextCompletion();
    /**
     * These fields are reassigned on every buildAddressEntry call. The crossed form sets only the
     * two cross street fields and the plain form sets only the street field. City, state and zip
     * are set by both forms.
     */
    private AddressField streetField, crossStreet1Field, crossStreet2Field,
                         cityField, stateField, zipField;
    private AutoCompletePanel resultsPage;
    private Vector savedItems;

    /**
     * Creates and returns the screen indicated by the <code>actionCode</code>.
     * The newly created screen has this factory set on it. If there is no screen
     * associated with the <code>actionCode</code> this method returns <code>null</code>.
     *
     * @param actionCode action code indicating screen to be created.
     * @param parameters parameters provided to construct the screen, null if none.
     * @return the screen requested.
     */
    public final View buildScreen(int actionCode, AttributeMap parameters) {
    	// Stays null for action codes not listed below, and null is then returned.
    	View screen = null;

        switch (actionCode) {
            case 100:
                screen = buildAddressEntry(actionCode, false);
                break;

            case 101:
                screen = buildAddressEntry(actionCode, true);
                break;

            case 102:
                // Action 102 needs non-null parameters holding a Vector under AIRPORT_LIST.
                Vector airports = (Vector)parameters.get(ScreenConstants.AIRPORT_LIST);
                resultsPage = uiFactory.createPanel(actionCode);
                resultsPage.setEntries(airports);
                ((Screen)resultsPage).getBodyContainer().insertItem(backCommand, 2);
                ((Screen)resultsPage).getBodyContainer().insertItem(uiFactory.createLabel
                    (202, "Ok", 0), 1);
                ((Screen)resultsPage).getBodyContainer().setItems(new CommandEntry[] {homeCommand, helpCommand},
                                                  0);
                screen = resultsPage;
                break;

            case 103:
                // The addresses are copied into a new Vector. Later changes to the passed list
                // then cannot shift the indices that acceptEvent case 203 reads.
                savedItems = new Vector();
                Vector addresses = (Vector)parameters.get(ScreenConstants.ADDRESS_LIST);
                parameters.get(ScreenConstants.LIST_TYPE);
                for (int i = 0; i < addresses.size(); i ++) {
                    savedItems.addElement(addresses.elementAt(i));
                }
                screen = buildSavedList(actionCode, savedItems);
                break;
            default:
                break;
        }
        // The factory is set only on a screen that was actually built.
        if (screen != null) {
            screen.setModel(this);
        }
        return screen;
    }

    /**
     * Clears all address fields.
     *
     * @param screenType event type.
     */
    protected final void onProgress(int screenType) {
        // Only one street form has been built, so the street fields may be null. City, state and
        // zip are cleared without a check, so buildAddressEntry must have run at least once.
        if (crossStreet1Field != null) {
            crossStreet1Field.setCity("");
            crossStreet1Field.setStreet(null);
        }
        if (crossStreet2Field != null) {
            crossStreet2Field.setCity("");
            crossStreet2Field.setStreet(null);
        }
        if (streetField != null) {
            streetField.setCity("");
            streetField.setStreet(null);
        }
        cityField.setCity("");
        cityField.setStreet(null);
        stateField.setCity("");
        stateField.setStreet(null);
        zipField.setCity("");
        zipField.setStreet(null);
    }

    /**
     * Collects the entered values for the given event into the parameters.
     *
     * @param event The event to handle.
     * @param parameters Receives the entered values.
     * @return false if the event is not accepted.
     */
    protected final boolean acceptEvent(ActionEvent event, AttributeMap parameters) {
        Object parent = null;
        int eventType = event.action;
        Screen screen = (Screen)event.sender;
        int selectedIndex = 0;
        String city, state, zip, location;

        switch (eventType) {
            case 200:
                // An event the field group consumes as a back step is rejected, and no values are
                // collected.
                if (fieldGroup.onBack()) {
                    return false;
                }
                // Indices follow the order fields were added in buildAddressEntry. The plain form
                // has street 0, city 1, state 2 and zip 3.
                String street = getFieldText(screen, 0);
                city = getFieldText(screen, 1);
                state = getFieldText(screen, 2);
                zip = getFieldText(screen, 3);
                parameters.put(ScreenConstants.STREET, street);
                parameters.put(ScreenConstants.CITY, city);
                parameters.put(ScreenConstants.STATE, state);
                parameters.put(ScreenConstants.ZIP, zip);
                break;

            case 201:
                if (fieldGroup.onBack()) {
                    return false;
                }
                // The crossed form puts its two cross streets first, which moves city to 2, state
                // to 3 and zip to 4.
                String crossStrt1 = getFieldText(screen, 0);
                String crossStrt2 = getFieldText(screen, 1);
                city = getFieldText(screen, 2);
                state = getFieldText(screen, 3);
                zip = getFieldText(screen, 4);
                parameters.put(ScreenConstants.CROSS_STREET1, crossStrt1);
                parameters.put(ScreenConstants.CROSS_STREET2, crossStrt2);
                parameters.put(ScreenConstants.CITY, city);
                parameters.put(ScreenConstants.STATE, state);
                parameters.put(ScreenConstants.ZIP, zip);
                break;

            case 202:
                // A negative index means no entry is selected, so the typed search text is used
                // instead.
                selectedIndex =((AutoCompletePanel)screen).getSelectedIndex();
                if (selectedIndex >= 0) {
                    location = ((AutoCompletePanel)screen).getSelectedEntry();
                } else {
                    location = ((AutoCompletePanel)screen).getSearchText();
                }
                // Fewer than 3 characters, or no text, shows a message and rejects the event. For
                // example "JF" is refused and AIRPORT is not set.
                if (location == null || location.length() < 3) {
                    showAlert
                        ("", "Airport code should contain at least 3 letters");
                    return false;
                }
                parameters.put(ScreenConstants.AIRPORT, location);
                break;

            case 203:
                Item selectedItem = screen.getBodyContainer().getCurrent();
                // If focus is not on the list, no SELECTED_ADDRESS is put, but the event is still
                // accepted.
                if ( selectedItem instanceof ScrollPanel) {
                    selectedIndex = ((ScrollPanel)selectedItem).getSelectedIndex();
                    // This relies on buildSavedList adding one toggle per savedItems element, in
                    // the same order.
                    parameters.put(ScreenConstants.SELECTED_ADDRESS, savedItems.elementAt(selectedIndex));
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Gets the address panel field as string.
     *
     * @param screen The screen to get the field from.
     * @param index The index of the field to get.
     * @return String of the address fields text.
     */
    private static String getFieldText(Screen screen, int index) {
        // Content item 0 must be the panel added in buildAddressEntry. Every field, street fields
        // included, is read through getCity.
        return ((AddressField)((ScrollPanel)screen.getBodyContainer().
            getItem(0)).getItem(index)).getCity();
    }

    /**
     * Sets the commands and bounds of an address field.
     *
     * @param field The field to configure.
     * @param okAction The action to take when done.
     */
    private static void configureField(AddressField field, int okAction) {
        // Slot 2 holds Back, slot 1 holds Ok, and slot 0 holds the input mode, clear and help
        // menu. The other screens here use the slots the same way.
        field.setItems(new CommandEntry[]{uiFactory.createLabel(-204, "Back", 0)},
                       2);
        field.setItems(new CommandEntry[]{uiFactory.createLabel(okAction, "Ok", 0)},
                       1);
        field.setItems(new CommandEntry[]{abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand,
                       clearAllCommand, helpCommand}, 0);
        // The field's own border values are passed back, with the third one reduced by 5.
        field.setBounds(field.getBorderTop(), field.getBorderLeft(), field.getBorderRight() - 5,
                        field.getBorderBottom());
    }

    /**
     * Creates the address entry screen.
     *
     * @param screenId The control id for the screen.
     * @param crossed Is it a cross street address.
     * @return the address entry screen.
     */
    private Screen buildAddressEntry(int screenId, boolean crossed) {
        ItemContainer panel = BaseScreenFactory.uiFactory.getBounds(0);
        // The Ok action picks the acceptEvent branch: 201 reads five fields and 200 reads four.
        int addressAction = crossed ? 201 : 200;
		Screen screen;
        if (crossed) {
        	screen = createImageScreen(95, screenId);
            crossStreet1Field = BaseScreenFactory.uiFactory.createText
                ("1st Cross Street", "", 200, 1048576,
                 "enter street name", 104);
            crossStreet1Field.setType(2);
            configureField(crossStreet1Field, addressAction);
            panel.addItem(crossStreet1Field);
            crossStreet2Field = BaseScreenFactory.uiFactory.createText
                ("2nd Cross Street", "", 200, 1048576,
                 "enter street name", 105);
            crossStreet2Field.setType(2);
            configureField(crossStreet2Field, addressAction);
            panel.addItem(crossStreet2Field);
            // Fields join the group in the same order they are added to the panel.
            fieldGroup.attach(crossStreet1Field);
            fieldGroup.attach(crossStreet2Field);
        } else {
        	screen = createImageScreen(76, screenId);
            streetField = BaseScreenFactory.uiFactory.createText
                ("Street", "", 200, 2,
                 "enter number & name", 100);
            configureField(streetField, addressAction);
            panel.addItem(streetField);
            fieldGroup.attach(streetField);
        }
        // City, state and zip come after the street fields, so their indices depend on the form.
        cityField = BaseScreenFactory.uiFactory.createText
            ("City", "", 100, 1048576, "enter city", 101);
        cityField.setType(2);
        configureField(cityField, addressAction);
        panel.addItem(cityField);
        stateField = BaseScreenFactory.uiFactory.createText
            ("State", "", 2, 1048576, "enter state", 102);
        stateField.setType(0);
        configureField(stateField, addressAction);
        panel.addItem(stateField);
        zipField = BaseScreenFactory.uiFactory.createText
            ("Zip Code", "", 6, 2, "enter zip code", 103);
        configureField(zipField, addressAction);
        panel.addItem(zipField);
        screen.getBodyContainer().addItem(panel);
        fieldGroup.attach(cityField);
        fieldGroup.attach(stateField);
        fieldGroup.attach(zipField);

        // Only the crossed form overrides the bounds, giving all five fields the same values. The
        // plain form keeps the bounds from configureField.
        if (crossed) {
            crossStreet1Field.setBounds(Config.defaults.leftOffset,
                                        Config.defaults.topOffset, 10, 0);
            crossStreet2Field.setBounds(Config.defaults.leftOffset,
                                        Config.defaults.topOffset, 10, 0);
            cityField.setBounds(Config.defaults.leftOffset,
                                Config.defaults.topOffset, 10, 0);
            stateField.setBounds(Config.defaults.leftOffset,
                                 Config.defaults.topOffset, 10, 0);
            zipField.setBounds(Config.defaults.leftOffset, Config.defaults.topOffset,
                               10, 0);
        }

        return screen;
    }

    /**
     * Creates a list of saved addresses.
     *
     * @param screenId Id of the screen.
     * @param savedItems Vector of saved ErrorRecord items.
     * @return Screen the screen.
     */
    private Screen buildSavedList(int screenId, Vector savedItems) {
        ItemContainer panel;
        Screen screen = createImageScreen(77, screenId);
        panel = screen.getBodyContainer();
        ScrollPanel list = uiFactory.getBounds(0);

        for(int i=0; i < savedItems.size(); i++) {
            // Every element must be an ErrorRecord, or the cast throws ClassCastException.
            ErrorRecord address = (ErrorRecord)savedItems.elementAt(i);
             list.addItem(BaseScreenFactory.uiFactory.createToggle
                 (PoiUtil.formatFullAddress(address), false, 0));
        }
        list.setItems(new CommandEntry[] {backCommand}, 2);
        list.setItems(new CommandEntry[]
            {createCommand(203, "OK")}, 1);
        list.setItems(new CommandEntry[] {homeCommand, helpCommand},
                                          0);
        panel.addItem(list);
        return screen;
    }

}
