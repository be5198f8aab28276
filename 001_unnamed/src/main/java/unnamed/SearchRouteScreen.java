/*
 * Builds screens by id and validates their commands. Id 0 yields a three-tab panel: a business
 * search with a location picker, a route tab whose map and directions views swap on commands 135
 * and 136, and a favorites list. Id 3 yields an about screen with update choices, ids 4 and 5 go
 * to inherited builders, and any other id yields null. The four pickers and searchField are
 * created only for id 0, yet onProgress, closeDisplay and acceptEvent use them, so screen 0 must
 * be built first. acceptEvent checks input for each command and copies results into context under
 * the same ScreenConstants keys that seeded the pickers.
 */
package unnamed;

public final class SearchRouteScreen extends BaseScreenFactory {

    private AddressField searchField;
    private AddressEditor locationPicker;
    /**
     * Address seeded from context key Q; acceptEvent restores it into locationPicker when the
     * location field is blank.
     */
    private ItemState defaultAddress;
    private AddressEditor mapPicker;
    private ListMenu mainPanel;
    private ImageItem searchPanel;
    private ImageItem routePanel;
    private ImageItem favoritesPanel;
    /**
     * Both live in routePanel. Commands 135 and 136 show one and hide the other, and
     * directionsView starts with setVisible(false).
     */
    private ItemContainer mapView;
    private ItemContainer directionsView;
    private AddressEditor startPicker;
    private AddressEditor endPicker;
    /**
     * Null until screen 0 is built, which is why onShow checks it.
     */
    private ScrollingText routeButton;

	public final View buildScreen(int screenId, AttributeMap context) {
		View screen = null;
        switch (screenId) {
            case 0:
                {
                    Item header;

                    // separator
                    (header = uiFactory.getCache(0)).setHeight(5);
                    header.setWidth(0x7fffffff);
                    header.setFocusable(false);

                    // init components
                    mainPanel = createTimedScreen(screenId);
                    searchPanel = uiFactory.createMarker(screenId, FontFactory.create(
                            161, 0));
                    routePanel = uiFactory.createMarker(screenId, FontFactory.create(
                            162, 0));
                    favoritesPanel = uiFactory.createMarker(screenId, FontFactory.create(
                            163, 0));
                    searchPanel.setListener(uiFactory.getPalette(2));
                    routePanel.setListener(uiFactory.getPalette(2));
                    favoritesPanel.setListener(uiFactory.getPalette(2));
                    
                    // add tabs
                    mainPanel.addItem(searchPanel);
                    mainPanel.addItem(routePanel);
                    mainPanel.addItem(favoritesPanel);

                    // tab 1: location search
                    searchPanel.addItem(header);
                    searchField = uiFactory.createText("Find", "", 100, 2097152,
                            "Business or Category", -1);
                    searchField.setType(2);
                    // Shared by the search field and the location group, so both show the same
                    // menu.
                    CommandEntry[] mainAndPreferences = new CommandEntry[] {
                            abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand, clearAllCommand, preferencesCommand, createCommand(
                                    303, "Check for Updates"), helpCommand, aboutCommand, exitCommand
                    };
                    searchField.setItems(mainAndPreferences, 0);
                    searchPanel.addItem(searchField);

                    // add handler to search field
                    AddressInputHandler autoCompleteField = new AutoCompleteField();
                    autoCompleteField.attach(searchField);

                    // location picker
                    defaultAddress = (ItemState) context
                            .get(ScreenConstants.Q);
                    locationPicker = new AddressEditor(display, uiFactory);
                    // build returns the picker's group item, which gets the same main menu as the
                    // search field.
                    Item group =
                            locationPicker.build(this, searchPanel, "Location",
                                            defaultAddress);
                    group.setItems(mainAndPreferences, 0);

                    // command panels
                    searchPanel.setItems(new CommandEntry[] {
                        createCommand(-200, "Back")
                    }, 2);
                    searchPanel.setItems(new CommandEntry[] {
                        createCommand(130, "Find")
                    }, 1);
                    searchPanel.setItems(new CommandEntry[] {
                            clearAllCommand, preferencesCommand,
                            createCommand(303, "Check for Updates"), helpCommand, aboutCommand, exitCommand
                    }, 0);

                    // tab 2: map search
                    mapView = uiFactory.getBounds(0);
                    mapView.setVisibleFlag(false);
                    mapView.addItem(header);
                    // Key R seeds the map picker and is overwritten with the resolved address by
                    // command 1007.
                    ItemState showAddress = (ItemState) context
                            .get(ScreenConstants.R);
                    this.mapPicker = new AddressEditor(display, uiFactory);
                    // Only the map picker has autoLocate set.
                    mapPicker.autoLocate = true;
                    mapPicker.build(this, mapView, "Map", showAddress)
                            .setItems(
                                    new CommandEntry[] {
                                            abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand,
                                            clearCommand, createCommand(303, "Check for Updates"),
                                            aboutCommand, exitCommand
                                    }, 0);

                    // Empty, non-focusable text item placed between the map picker and the switch
                    // link.
                    ScrollingText scrollingText = uiFactory.createHit("", -3);
                    scrollingText.setFocusable(false);
                    
                    mapView.addItem(scrollingText);
                    
                    // link to switch to directions
                    mapView.addItem(createSwitchMenu(true));

                    // command panels
                    mapView.setItems(new CommandEntry[] {
                        createCommand(-200, "Back")
                    }, 2);
                    mapView.setItems(new CommandEntry[] {
                        createCommand(1007, "Get")
                    }, 1);
                    mapView.setItems(
                            new CommandEntry[] {
                                    clearCommand,
                                    createCommand(303, "Check for Updates"),
                                    aboutCommand, exitCommand
                            }, 0);
                    routePanel.addItem(mapView);

                    // tab 2: directions view
                    directionsView = uiFactory.getBounds(1);
                    directionsView.setVisibleFlag(false);
                    // Command 602 on this menu swaps the start and end pickers without leaving the
                    // view.
                    Item menu = createChoiceMenu("Reverse");
                    directionsView.addItem(menu);
                    menu.setItems(new CommandEntry[] { createCommand(
                                    602, "Reverse") }, 1);
                    // Keys L and M seed the start and end pickers; command 601 writes the chosen
                    // addresses back to them.
                    ItemState fromAddress = (ItemState) context
                            .get(ScreenConstants.L);
                    ItemState toAddress = (ItemState) context
                            .get(ScreenConstants.M);
                    this.startPicker = new AddressEditor(display, uiFactory);
                    Item picker = startPicker.build(this,
                                    directionsView, "Start", fromAddress);
                    // The start picker's right border becomes 0 and the end picker's shrinks by 5;
                    // top, left and bottom keep their values.
                    picker.setBounds(picker.getBorderTop(), picker.getBorderLeft(), 0, picker
                            .getBorderBottom());
                    this.endPicker = new AddressEditor(display, uiFactory);
                    Item endItem = endPicker.build(this, directionsView, "End",
                                    toAddress);
                    endItem.setBounds(endItem
                            .getBorderTop(), endItem.getBorderLeft(), endItem
                            .getBorderRight() - 5, endItem.getBorderBottom());

                    // Both pickers share this one menu array.
                    CommandEntry[] commands;
                    commands = new CommandEntry[] {
                           abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand,
                            clearAllCommand, helpCommand, aboutCommand, exitCommand
                    };
                    
                    picker.setItems(commands, 0);
                    endItem.setItems(commands, 0);

                    // Cast to byte for modeName; onShow rebuilds the same label from key p each
                    // time screen 0 is shown.
                    int routeMode = context.getInt(ScreenConstants.p);
                    routeButton = uiFactory.createInputField(RouteOptions
                                    .modeName((byte) routeMode)
                                    + " Route (Change)", -1);
                    // acceptEvent does not handle command 606, so it reaches the default branch
                    // and returns true.
                    routeButton.setItems(new CommandEntry[] { uiFactory.createLabel(
                                    606, "Change", 0) }, 1);
                    directionsView.addItem(routeButton);
                    
                    /**For directions: Switch to Maps link*/
                    directionsView.addItem(createSwitchMenu(false));              
                    
                    
                    // command panels
                    directionsView.setItems(new CommandEntry[] { createCommand(
                                    -200, "Back") }, 2);
                    directionsView.setItems(new CommandEntry[] { createCommand(
                            601, "Get") }, 1);
                    directionsView.setItems(new CommandEntry[] { clearAllCommand, helpCommand, aboutCommand, exitCommand }, 0);
                    // Hidden at first so the map view shows; selection starts on item 1, the one
                    // after the Reverse menu.
                    directionsView.setVisible(false);
                    directionsView.setSelectedIndex(1);
                    routePanel.addItem(directionsView);

                    // tab 3: favorites
                    Item favoritesHeader;
                    (favoritesHeader = uiFactory.getCache(0)).setHeight(15);
                    favoritesHeader.setWidth(0x7fffffff);
                    favoritesHeader.setFocusable(false);
                    favoritesPanel.addItem(favoritesHeader);
                    // Three toggles with ids 1 to 3 issue commands 300, 301 and 302, which
                    // acceptEvent also leaves to its default branch.
                    ScrollingText item = uiFactory.createToggle("My Favorites", true,
                            1);
                    item.setItems(new CommandEntry[] { createCommand(
                            300, "Select") }, 1);
                    ScrollingText recent = uiFactory.createToggle("Recent Searches", true,
                            2);
                    recent.setItems(new CommandEntry[] { createCommand(
                            301, "Select") }, 1);
                    ScrollingText settings = uiFactory.createToggle("Preferences", true,
                            3);
                    settings.setItems(new CommandEntry[] { createCommand(
                            302, "Select") }, 1);
                    favoritesPanel.addItem(item);
                    favoritesPanel.addItem(recent);
                    favoritesPanel.addItem(settings);
                    // Back goes into slot 2 with insertItem here, rather than with setItems as in
                    // the other views.
                    favoritesPanel.insertItem(createCommand(-200, "Back"),
                            2);
                    // command panels
                    commands = new CommandEntry[] {
                            createCommand(303, "Check for Updates"), aboutCommand, exitCommand
                    };
                    favoritesPanel.setItems(commands, 0);

                    // show screen
                    screen = mainPanel;
                }
                break;
            case 3:
                // About screen: a body container with a logo, version text, and Update, Later and
                // Back choices that depend on context flags.
                Screen about = createImageScreen(72, screenId);
                screen = about;
                ItemContainer group = about.getBodyContainer();
                group.setBounds(Config.defaults.sizeAc, Config.defaults.sizeAd, Config.defaults.sizeAx, 0);
                group.setMargin(Config.defaults.sizeBN);
                // logo
                int resourceId = 0;
                RouteHost image = FontFactory.create(79, 0);
                TitledItem logo = uiFactory.createBitmap(resourceId, image);
                logo.setFocusable(false);
                group.addItem(logo);

                // version
                String version = context.getString(ScreenConstants.Y);
                ScrollingText version2;
                (version2 = uiFactory.createHit("Version : " + version, 0))
                        .setFocusable(false);
                version2.setFontStyle(uiFactory.getSegment(4));
                group.addItem(version2);
                // Key Z adds Back in slot 2, and key aa, when false, adds Later in slot 0; Update
                // is always put in slot 1.
                boolean softwareUpdate = context
                        .getBoolean(ScreenConstants.Z);
                boolean hideLater = context
                        .getBoolean(ScreenConstants.aa);
                if (softwareUpdate) {
                    group.insertItem(backCommand, 2);
                }
                if (!hideLater) {
                    group.insertItem(uiFactory.createLabel(137,
                                    "Later", 0), 0);
                }
                group.insertItem(uiFactory.createLabel(134,
                                "Update", 0), 1);

                break;
            case 4:
                screen = createUrlScreen(screenId, context);
                break;
            case 5:
                screen = createItemsScreen(screenId, context);
                break;
        }
		// Every built screen gets this factory as its model; ids without a case, such as 1 or 2,
		// return null.
		if (null != screen) {
			screen.setModel(this);
		}
		return screen;
	}

	/**
	 * Only screen 0 reacts: the route button label is rebuilt from key p so it follows the mode
	 * currently in context.
	 */
	public final void onShow(int screenId, AttributeMap context) {
		if (screenId == 0) {
			// reset route button
            if (routeButton != null) {
				byte routeMode = (byte) context.getInt(ScreenConstants.p);
				routeButton.setText(RouteOptions.modeName(routeMode)
						+ " Route (Change)");
			}
		}
	}

	/**
	 * Empties the search text and all four pickers; screen 0 must already be built, since these
	 * fields are assigned there.
	 */
	protected final void onProgress(int taskId) {
		searchField.setCity("");
		searchField.setStreet("");
		locationPicker.clear();
		mapPicker.clear();
		startPicker.clear();
		endPicker.clear();
	}

	/**
	 * The pickers are closed before the parent closes the display.
	 */
	public final void closeDisplay() {
		locationPicker.close();
		mapPicker.close();
		startPicker.close();
		endPicker.close();

		super.closeDisplay();
	}

	/**
	 * Returning false stops the command whenever input is missing or a picker must resolve first;
	 * every other path returns true, the default branch included.
	 */
	protected final boolean acceptEvent(ActionEvent e, AttributeMap context) {
		int cmd = e.action;

		AddressEditor picker = null;
		switch (cmd) {
			case 130:
				String city = searchField.getCity();
                // Blank or whitespace-only text fails: "   " trims to length 0 and shows the
                // alert.
                if (city == null || city.trim().length() == 0) {
					showAlert("", "Please enter Business or Category name.");
					return false;
				}

				// location
                picker = locationPicker;
				// Set before the checks, so every early return below leaves the picker holding
				// this event.
				picker.pendingEvent = e;
				String location = picker.getText();
				ItemState address = picker.getAddress();
				// When the location still reads as the current-location label and no address is
				// resolved, the picker asks for a fix and the command stops; the fix repeats it.
				if (CurrentLocation.enabled
						&& CurrentLocation.currentLocationLabel
								.equals(location) && address == null) {
					picker.submit(null);
					return false;
				}
				// For unresolved text, a blank field restores defaultAddress and stops. Anything
				// else is kept as free text under k, so "Boston" with no address gives k =
				// "Boston" and Q = null.
				if (address == null) {
					if (location.trim().length() == 0) {
						picker.setAddress(defaultAddress);
						return false;
					}
					context.put(ScreenConstants.k, location);
				}

				context.put(ScreenConstants.Q, address);
                context.put(ScreenConstants.j, city);
				// The picker object itself goes under S, alongside the search text under j.
				context.put(ScreenConstants.S, picker);
                break;
			case 1007:
				address = mapPicker.getAddress();
				picker = mapPicker;
				picker.pendingEvent = e;
				// The map command requires a resolved address; the picker resolves it and repeats it.
				if (address == null) {
					picker.submit(null);
					return false;
				}
				context.put(ScreenConstants.R, address);
                break;
			case 601:
				ItemState start = startPicker.getAddress();
				ItemState end = endPicker.getAddress();
				// Both pickers hold the event. The checks run start current-location, then start
				// missing, then end missing, so only the start picker can trigger a location fix.
				startPicker.pendingEvent = e;
				endPicker.pendingEvent = e;
				if (start == null && CurrentLocation.enabled && CurrentLocation.currentLocationLabel.equals(startPicker.getText())) {
					startPicker.submit(null);
					return false;
				}
				if (start == null) {
					startPicker.showStatus("Which locatin? [Start]");
					return false;
				}
                if (end == null) {
                    endPicker.showStatus("Which locatin? [End]");
                    return false;
                }
                context.put(ScreenConstants.L, start);
                context.put(ScreenConstants.M, end);
                break;
			case 602:
                AddressEditor.swapWith(startPicker, endPicker);
                // Returns false after the swap, so the Reverse command goes no further.
                return false;
			case 135:
                // Shows directions in place of the map, then refreshes mainPanel, which must be a
                // Screen for the cast to hold.
                mapView.setVisible(false);
				directionsView.setVisible(true);
				directionsView.moveNext();
				directionsView.isFocused();
				directionsView.pack();
				((Screen) mainPanel).refresh();
				break;
			case 136:
                // The reverse of 135: the map view comes back, directions are hidden, and the same
                // refresh runs.
                directionsView.setVisible(false);
				mapView.setVisible(true);
				mapView.moveNext();
				mapView.pack();
				((Screen) mainPanel).refresh();
				break;
			default:
                return true;
		}
		return true;
	}
	
	/**
	 * Builds a container holding exactly one link: "Switch to Directions" issuing 135 when
	 * showDirections is true, else "Switch to Maps" issuing 136.
	 */
	private ItemContainer createSwitchMenu(boolean showDirections) {
		ItemContainer cont = uiFactory.getCache(0);
		ScrollingText directionsLink = null;
		ScrollingText mapsLink = null;
                
		// command panels
		if(showDirections) {
			//Create the "Switch to Directions" link for map/search panel
			directionsLink = uiFactory.createInputField("Switch to Directions", 0);
			// The command goes into slot 1, the same slot the views' main actions use.
			directionsLink.insertItem(createCommand(135, "Change"), 1);
            directionsLink.setBounds(0, 0, 0, 0);
		}
		else {
			//Create the "Switch to Maps" link for directions panel
			mapsLink = uiFactory.createInputField("Switch to Maps", 0);
			mapsLink.insertItem(createCommand(136, "Change"), 1);
            mapsLink.setBounds(0, 0, 0, 0);
		}
					
        if(mapsLink!=null) {
        	cont.addItem(mapsLink);	
        }
        
        if(directionsLink!=null){
        	cont.addItem(directionsLink);      
        }
        
        // Uses the same listener as the tabs; sizeW sets the container's first bound.
        cont.setListener(uiFactory.getPalette(2));
        cont.setBounds(Config.defaults.sizeW, 0, 0, 0);
        
		return cont;
        
        
	}
}
