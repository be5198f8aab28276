/*
 * Builds and drives the business search screens. buildScreen turns a screen id and an AttributeMap
 * into a search form, a category picker, a results list or a single-result detail form, and sets
 * this factory as the screen's model. acceptEvent then reads user actions from those screens: it
 * checks the typed search text and writes the search term, location or selected index back into
 * the AttributeMap. The findField and locationPicker fields are shared by the builders and the
 * event handler, so an event that reads them needs the matching screen to have been built first.
 * Command arrays are installed in slots 0, 1 and 2, using shared commands from the base class.
 */
package unnamed;

import java.util.Vector;

public final class BusinessSearchScreen extends BaseScreenFactory
{

    public BusinessSearchScreen()
    {
    }

    /**
     * Only ids 200, 201, 202 and 203 produce a screen, and each one gets this factory as its model
     * before it is returned.
     */
    public final View buildScreen(int screenId, AttributeMap attributemap)
    {
        Screen screen = null;
        switch(screenId)
        {
        // Results list: a header naming the term and place, then a panel with one row per entry in
        // RESULTS, optional previous and more buttons, and the sort, map, call and navigation
        // commands.
        case 200:
            {
                Screen screen2 = createWaitScreen(screenId);
                screen2.getTitleContainer().clearItems2();
                resultsHeader = new HeaderLabel(uiFactory);
                resultsHeader.setFocusable(false);
                screen2.getBodyContainer().addItem(resultsHeader);
                String searchTerm = attributemap.getString(AttributeKeys.SEARCH_TERM);
                ErrorRecord errorrecord = PoiUtil.toRecord((ItemState)attributemap.get(AttributeKeys.LOCATION));
                int distance = attributemap.getInt(AttributeKeys.DISTANCE);
                boolean sortByDistance = attributemap.getBoolean(AttributeKeys.SORT_BY_DISTANCE);
                boolean hasMore = attributemap.getBoolean(AttributeKeys.HAS_MORE);
                boolean metricUnits = attributemap.getBoolean(AttributeKeys.METRIC_UNITS);
                PoiUtil.formatDistance(distance, true, false);
                String locationText = null;
                // The place text prefers provider and source joined by a comma, falls back to
                // message, and stays null when both provider and message are null; for example,
                // provider A and source B give "A, B".
                if(errorrecord.provider != null)
                {
                    locationText = (new StringBuffer()).append(errorrecord.provider).append(", ").append(errorrecord.source).toString();
                } else
                if(errorrecord.message != null)
                {
                    locationText = errorrecord.message;
                }
                // The term is quoted and wrapped in bold markup, and a bold near clause is
                // appended when there is a place, so pizza near "A, B" becomes
                // <bold>"pizza"</bold> near <bold>A, B</bold>.
                String header = (new StringBuffer()).append("<bold>\"").append(searchTerm).append("\"</bold>").toString();
                if(locationText != null)
                {
                    String s4 = (new StringBuffer()).append(header).append(" near <bold>").toString();
                    String s5 = (new StringBuffer()).append(s4).append(locationText).toString();
                    header = (new StringBuffer()).append(s5).append("</bold>").toString();
                }
                resultsHeader.text = header;
                resultsHeader.refresh();
                Vector results = (Vector)attributemap.get(AttributeKeys.RESULTS);
                int firstResult = attributemap.getInt(AttributeKeys.FIRST_RESULT);
                int lastResult = attributemap.getInt(AttributeKeys.LAST_RESULT);
                // The sort command offers the opposite of the current order: while sorted by
                // distance it is action 513 labelled Sort by Rating, otherwise action 514 labelled
                // Sort by Distance.
                CommandEntry sortCommand = createCommand(sortByDistance ? 513 : 514, sortByDistance ? "Sort by Rating" : "Sort by Distance");
                CommandEntry mapAllCommands[] = {
                    sortCommand, homeCommand, helpCommand, exitCommand
                };
                // Unlike mapAllCommands, this set includes MAP and is given to the previous and more
                // buttons.
                CommandEntry buttonCommands[] = {
                    createCommand(515, "MAP"), sortCommand, homeCommand, helpCommand, exitCommand
                };
                ItemContainer itemcontainer = screen2.getBodyContainer();
                // The unit label for the first column header follows METRIC_UNITS.
                String unitLabel = metricUnits ? "km" : "mi";
                ResultsPanel resultspanel = new ResultsPanel(new int[] {
                    Config.defaults.distanceColumnWidth, 70
                }, 1, true, -1, uiFactory);
                resultspanel.rowListener = new PlaceRenderer(uiFactory);
                // The Map All entry carries action 515 in slot 1 and the menu set without MAP in
                // slot 0; it is handed to setColumnHeaders below rather than added to the body
                // directly.
                ScrollingText scrollingtext = uiFactory.createInputField("Map All", 0);
                scrollingtext.setFontStyle(uiFactory.getSegment(5));
                scrollingtext.setItems(new CommandEntry[] {
                    createCommand(515, "MAP")
                }, 1);
                scrollingtext.setItems(mapAllCommands, 0);
                scrollingtext.setBounds(0, 1, 0, 0);
                // Headers show the unit and the range on display, so FIRST_RESULT 11 and
                // LAST_RESULT 20 give "Results 11-20".
                resultspanel.setColumnHeaders(new String[] {
                    unitLabel, (new StringBuffer()).append("Results ").append(firstResult).append("-").append(lastResult).toString()
                }, new int[] {
                    0, Config.defaults.detailIndent
                }, new int[] {
                    3, 6
                }, scrollingtext);
                // A first result past 1 means earlier results exist. The previous button is placed
                // at item 0 unless it is already there, and is then given the button command set;
                // the null check guards only that command step.
                if(firstResult > 1)
                {
                    if(resultspanel.getItem(0) != resultspanel.previousButton)
                    {
                        resultspanel.contents.setItem(0, resultspanel.previousButton);
                    }
                    if(resultspanel.previousButton != null)
                    {
                        resultspanel.previousButton.setItems(buttonCommands, 0);
                    }
                }
                // Each result becomes a two-cell row: a focusable title item holding the formatted
                // distance, and an InfoItem with the subtitle, display text, street line, width
                // value and advertised flag. An empty RESULTS vector adds no rows.
                for(int j2 = 0; j2 < results.size(); j2++)
                {
                    ParsedRecord parsedrecord = (ParsedRecord)results.elementAt(j2);
                    boolean advertised = false;
                    // isAdvertised counts only when it is a Boolean; a missing value or any other
                    // type leaves the row unadvertised.
                    Object property = parsedrecord.getProperty("isAdvertised");
                    if(property != null && (property instanceof Boolean))
                    {
                        advertised = ((Boolean)property).booleanValue();
                    }
                    String distanceText = PoiUtil.formatDistance(parsedrecord.style, true);
                    TextLayoutSource titlestyle = uiFactory.getSegment(5);
                    String subtitle = parsedrecord.subtitle;
                    TextLayoutSource detailstyle = uiFactory.getSegment(5);
                    // Display text and street line both come from the record's image and are null
                    // when it has none.
                    String displayText = parsedrecord.image != null ? parsedrecord.image.getDisplayText() : null;
                    String streetLine = parsedrecord.image != null ? PoiUtil.formatStreetLine(parsedrecord.image) : null;
                    TextLayoutSource selectedstyle = uiFactory.getSelected();
                    Item item = uiFactory.createHit(distanceText, 0);
                    item.setFocusable(true);
                    item.setFontStyle(titlestyle);
                    item.setBorder(17);
                    item.setBounds(Config.defaults.titlePaddingLeft, 0, Config.defaults.titlePaddingRight, 0);
                    item.setPosition(16777215, 16777215);
                    item.setSize(-16777216, -16777216);
                    InfoItem alertbox = new InfoItem(subtitle, detailstyle, displayText, streetLine, selectedstyle, parsedrecord.width, advertised, uiFactory);
                    alertbox.setBounds(Config.defaults.detailIndent, 0, Config.defaults.detailPaddingRight, 0);
                    // The result of addRow is treated as a WeightedLayout so that its pinned value
                    // can be set.
                    Item row = resultspanel.addRow(new Item[] {
                        item, alertbox
                    });
                    ((WeightedLayout)row).pinned = FontFactory.create(51, 0);
                    row.setSize(-1, -16777216);
                }

                // When more results are available, the more button is appended after the last row
                // unless it is already the last item, and it gets the same button commands as the
                // previous button.
                if(hasMore)
                {
                    if(resultspanel.getItem(resultspanel.getItemCount() - 1) != resultspanel.moreButton)
                    {
                        resultspanel.contents.addItem(resultspanel.moreButton);
                    }
                    if(resultspanel.moreButton != null)
                    {
                        resultspanel.moreButton.setItems(buttonCommands, 0);
                    }
                }
                // Panel commands: back in slot 2, SELECT (501) in slot 1, and call, Map All (515),
                // sort and navigation in slot 0. acceptEvent maps 501 and 515 from this panel to a
                // selected index or a page action.
                resultspanel.setItems(new CommandEntry[] {
                    backCommand
                }, 2);
                resultspanel.setItems(new CommandEntry[] {
                    createCommand(501, "SELECT")
                }, 1);
                resultspanel.setItems(new CommandEntry[] {
                    callCommand, createCommand(515, "Map All"), sortCommand, homeCommand, helpCommand, exitCommand
                }, 0);
                // The panel is added after the header so that it sits at body index 1, which is
                // where acceptEvent looks it up.
                itemcontainer.addItem((Item)resultspanel);
                screen = screen2;
                break;
            }

        // Search form: the find field, a Location editor with text-entry commands, and a FIND
        // command with action 504, which acceptEvent checks against both fields.
        case 202:
            {
                Screen screen1 = createImageScreen(80, screenId);
                ItemContainer itemcontainer = screen1.getBodyContainer();
                addSearchField(itemcontainer, false);
                ItemState itemstate = (ItemState)attributemap.get(AttributeKeys.LOCATION);
                // Each build of this screen replaces any earlier picker, and onProgress and
                // closeDisplay close whichever one is current.
                locationPicker = new AddressEditor(display, uiFactory);
                locationPicker.build(this, itemcontainer, "Location", itemstate).setItems(new CommandEntry[] {
                    abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand, clearAllCommand, homeCommand, helpCommand, exitCommand
                }, 0);
                addFindCommands(itemcontainer, 504);
                screen = screen1;
                break;
            }

        case 203:
            screen = buildCategoryScreen(screenId);
            break;

        // Detail form for SELECTED_RESULT; the record must be present, because its properties are
        // read directly.
        case 201:
            {
                LocationForm locationform = new LocationForm(screenId, true, uiFactory);
                ParsedRecord parsedrecord = (ParsedRecord)attributemap.get(AttributeKeys.SELECTED_RESULT);
                boolean showLeftIcon = attributemap.getBoolean(AttributeKeys.SHOW_LEFT_ICON);
                boolean showRightIcon = attributemap.getBoolean(AttributeKeys.SHOW_RIGHT_ICON);
                // Two refreshes run: the first with only the left flag, the second after the right
                // flag is OR-ed in, so dirty ends true when either flag is set.
                locationform.titleBar.dirty = showLeftIcon;
                locationform.titleBar.refresh();
                locationform.titleBar.dirty |= showRightIcon;
                locationform.titleBar.refresh();
                boolean advertised = false;
                Object property = parsedrecord.getProperty("isAdvertised");
                if(property != null && (property instanceof Boolean))
                {
                    advertised = ((Boolean)property).booleanValue();
                }
                // hasMoreInfo follows the same rule as isAdvertised: only a Boolean value is
                // honoured.
                boolean hasMoreInfo = false;
                property = parsedrecord.getProperty("hasMoreInfo");
                if(property != null && (property instanceof Boolean))
                {
                    hasMoreInfo = ((Boolean)property).booleanValue();
                }
                // This uses the three-argument formatDistance, unlike the two-argument form used
                // for list rows.
                String distanceText = PoiUtil.formatDistance(parsedrecord.style, true, true);
                String streetLine = null;
                String displayText = null;
                ErrorRecord errorrecord = parsedrecord.image;
                if(errorrecord != null)
                {
                    displayText = errorrecord.getDisplayText();
                    streetLine = PoiUtil.formatStreetLine(errorrecord);
                }
                // paymentMethods and generalInfo are cast to String, so a missing property passes
                // through as null while any other type throws ClassCastException.
                String openHours[] = PoiUtil.getOpenHours(parsedrecord);
                String paymentMethods = (String)parsedrecord.getProperty("paymentMethods");
                String generalInfo = (String)parsedrecord.getProperty("generalInfo");
                locationform.setDetails(parsedrecord.subtitle, distanceText, parsedrecord.width, displayText, streetLine, parsedrecord.description, openHours, paymentMethods, generalInfo, advertised, hasMoreInfo);
                // The detail form gets only back in slot 2 and favourites plus navigation in slot
                // 0; its softkey presses are turned into actions in acceptEvent.
                locationform.getSecondaryLayer().setItems(new CommandEntry[] {
                    backCommand
                }, 2);
                locationform.getSecondaryLayer().setItems(new CommandEntry[] {
                    addFavoritesCommand, homeCommand, exitCommand, helpCommand
                }, 0);
                screen = locationform;
                break;
            }

        default:
            break;
        }
        screen.setModel(this);
        return screen;
    }

    /**
     * Empties both values of the find field and closes the location picker if one exists;
     * findField must already have been set by a built search or category screen.
     */
    protected final void onProgress(int i)
    {
        findField.setCity("");
        findField.setStreet("");
        if(locationPicker != null)
        {
            locationPicker.close();
        }
    }

    /**
     * The picker is closed before the base class closes the display; it stays null until a search
     * form with a location has been built.
     */
    public final void closeDisplay()
    {
        if(locationPicker != null)
        {
            locationPicker.close();
        }
        super.closeDisplay();
    }

    /**
     * Handles value 1 events by action id, and value 2 softkey events on the detail screen. It
     * returns false on the paths that show the prompt, submit the picker or send a new event, and
     * true on every other path, including after attributes have been stored.
     */
    protected final boolean acceptEvent(ActionEvent actionevent, AttributeMap attributemap)
    {
        int i = actionevent.action;
        Screen screen = (Screen)actionevent.sender;
        if(actionevent.value == 1)
        {
            switch(i)
            {
            // SELECT and both map actions read the selected row of the results panel at body index
            // 1. Row -3 turns SELECT into action 502 and row -2 into 503, leaving SELECTED_INDEX
            // unset; for the map actions either of those rows stores index 0. Any other row is
            // stored as is, so row 4 gives SELECTED_INDEX 4. A null sender stores nothing.
            case 501:
            case 515:
            case -203:
                if(screen != null)
                {
                    ItemContainer itemcontainer = screen.getBodyContainer();
                    int j = ((ResultsPanel)itemcontainer.getItem(1)).getSelectedRow();
                    if(j == -3)
                    {
                        if(i == 501)
                        {
                            actionevent.action = 502;
                        } else
                        {
                            attributemap.putInt(AttributeKeys.SELECTED_INDEX, 0);
                        }
                    } else
                    if(j == -2)
                    {
                        if(i == 501)
                        {
                            actionevent.action = 503;
                        } else
                        {
                            attributemap.putInt(AttributeKeys.SELECTED_INDEX, 0);
                        }
                    } else
                    {
                        attributemap.putInt(AttributeKeys.SELECTED_INDEX, j);
                    }
                }
                break;

            // Category screen FIND: the text in the find field, read with getCity, becomes the
            // search term; blank or whitespace-only text shows the prompt instead.
            case 510:
                String term = findField.getCity();
                if(term != null && term.trim().length() != 0)
                {
                    attributemap.put(AttributeKeys.SEARCH_TERM, term);
                } else
                {
                    display.showMessage("", promptMessage);
                    return false;
                }
                break;

            // Location search FIND: the same blank check runs first, then the location is resolved
            // before any attributes are stored.
            case 504:
                String searchTerm = findField.getCity();
                if(searchTerm == null || searchTerm.trim().length() == 0)
                {
                    display.showMessage("", promptMessage);
                    return false;
                }
                ItemState itemstate = locationPicker.getAddress();
                String locationText = locationPicker.getText();
                // The picker is given this event before either submit call below.
                locationPicker.pendingEvent = actionevent;
                // When current location is enabled, the text equals its label and no address was
                // chosen, the picker is submitted with null and nothing is stored here.
                if(CurrentLocation.enabled && CurrentLocation.currentLocationLabel.equals(locationText) && itemstate == null)
                {
                    locationPicker.submit(null);
                    return false;
                }
                // Without a chosen address, blank location text also submits null; non-blank text
                // is kept under LOCATION_TEXT.
                if(itemstate == null)
                {
                    if(locationText.trim().length() == 0)
                    {
                        locationPicker.submit(null);
                        return false;
                    }
                    attributemap.put(AttributeKeys.LOCATION_TEXT, locationText);
                }
                // LOCATION is written even when it is null, together with the term and the picker
                // itself.
                attributemap.put(AttributeKeys.LOCATION, itemstate);
                attributemap.put(AttributeKeys.SEARCH_TERM, searchTerm);
                attributemap.put(AttributeKeys.ADDRESS_EDITOR, locationPicker);
                break;

            // The four category actions set fixed search terms. buildCategoryScreen wires them to
            // its labels, so 521 on the Gas Stations entry yields "gas station".
            case 519:
                attributemap.put(AttributeKeys.SEARCH_TERM, bankTerm);
                break;

            case 521:
                attributemap.put(AttributeKeys.SEARCH_TERM, gasStationTerm);
                break;

            case 520:
                attributemap.put(AttributeKeys.SEARCH_TERM, hotelTerm);
                break;

            case 522:
                attributemap.put(AttributeKeys.SEARCH_TERM, restaurantTerm);
                break;

            // Any other value 1 action is left untouched and true is returned.
            default:
                return true;
            }
        } else
        if(actionevent.value == 2 && screen != null && screen.getState() == 201 && (actionevent.action == GameScreenCanvas.RIGHT_SOFTKEY || actionevent.action == GameScreenCanvas.LEFT_SOFTKEY))
        {
            // On the detail screen (state 201), a value 2 press of the right softkey becomes
            // action 518 and the left softkey 517. The new action is sent as a fresh value 1 event
            // through the display, and the original event returns false.
            int k = actionevent.action != GameScreenCanvas.RIGHT_SOFTKEY ? 517 : 518;
            ActionEvent actionevent1 = uiFactory.createEvent(1, k, screen);
            display.processEvent(actionevent1, attributemap);
            return false;
        }
        return true;
    }

    /**
     * Creates a fresh find field, adds it to the container, attaches autocompletion and installs
     * the text-entry commands in slot 0. The category screen passes true to leave out
     * clearAllCommand; the location search screen passes false.
     */
    private void addSearchField(ItemContainer itemcontainer, boolean withoutClearAll)
    {
        findField = uiFactory.createText("Find", "", 100, 2097152, "Business or Category", -1);
        findField.setType(2);
        itemcontainer.addItem(findField);
        AutoCompleteField autocompletefield = new AutoCompleteField();
        autocompletefield.attach(findField);
        // When withoutClearAll is true, the command set leaves out clearAllCommand.
        if(withoutClearAll)
        {
            CommandEntry comds[] = {
                abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand, homeCommand, helpCommand, exitCommand
            };
            findField.setItems(comds, 0);
        } else
        {
            CommandEntry comds1[] = {
                abcCommand, abcLowerCommand, abcUpperCommand, numbersCommand, clearAllCommand, homeCommand, helpCommand, exitCommand
            };
            findField.setItems(comds1, 0);
        }
    }

    /**
     * Category form: the find field, a non-focusable "Or Select:" label, one entry per category
     * with its own FIND command in slot 1, and FIND action 510 for typed text.
     */
    private Screen buildCategoryScreen(int i)
    {
        Screen screen = createImageScreen(80, i);
        ItemContainer itemcontainer = screen.getBodyContainer();
        addSearchField(itemcontainer, true);
        Vector vector = new Vector();
        vector.addElement(restaurantsLabel);
        vector.addElement(gasStationsLabel);
        vector.addElement(banksLabel);
        vector.addElement(hotelsLabel);
        // Parallel to the label vector by index: restaurants 522, gas stations 521, banks 519,
        // hotels 520, matching the terms set in acceptEvent.
        int ai[] = {
            522, 521, 519, 520
        };
        Item label = uiFactory.createHit("Or Select:", 0);
        label.setFocusable(false);
        label.setBounds(Config.defaults.labelPaddingLeft, Config.defaults.labelPaddingTop, Config.defaults.labelPaddingRight, 0);
        itemcontainer.addItem(label);
        for(int j = 0; j < vector.size(); j++)
        {
            ScrollingText scrollingtext = uiFactory.createInputField((String)vector.elementAt(j), -1);
            scrollingtext.setItems(new CommandEntry[] {
                createCommand(ai[j], "FIND")
            }, 1);
            itemcontainer.addItem(scrollingtext);
        }

        addFindCommands(itemcontainer, 510);
        return screen;
    }

    /**
     * Footer commands: back in slot 2, FIND with the given action in slot 1 (504 for location
     * search, 510 for category), and Clear (1000) with navigation in slot 0.
     */
    private static void addFindCommands(ItemContainer itemcontainer, int i)
    {
        itemcontainer.setItems(new CommandEntry[] {
            backCommand
        }, 2);
        itemcontainer.setItems(new CommandEntry[] {
            createCommand(i, "FIND")
        }, 1);
        itemcontainer.setItems(new CommandEntry[] {
            createCommand(1000, "Clear"), homeCommand, helpCommand, exitCommand
        }, 0);
    }

    /**
     * Category labels in the order they are listed on the category screen.
     */
    private static String restaurantsLabel = "Restaurants";
    private static String gasStationsLabel = "Gas Stations";
    private static String banksLabel = "Banks/ATMs";
    private static String hotelsLabel = "Hotels";
    /**
     * Search terms written for the matching category actions.
     */
    private static String restaurantTerm = "restaurant";
    private static String gasStationTerm = "gas station";
    private static String bankTerm = "bank";
    private static String hotelTerm = "hotel";
    /**
     * Shown when the find field is blank on FIND.
     */
    private static String promptMessage = "Please enter Business or Category name.";
    /**
     * Created only for the location search screen, which is why it is null-checked before closing.
     */
    private AddressEditor locationPicker;
    /**
     * Replaced each time addSearchField runs; its city value holds the typed search text.
     */
    private AddressField findField;
    /**
     * Set only when the results screen is built.
     */
    private HeaderLabel resultsHeader;

}
