/*
 * Drives a multi-step place picker for route planning: addresses, intersections, cities, airports,
 * favorites, history and search results. open() chooses the first step from the mode. createScreen
 * builds one list, form or call screen per screen id and stores that id in the screen's commandId,
 * which onScreenCommand reads to route each user command. Typed values and results go into the
 * per-instance session store under the shared static key objects. Asynchronous answers come back
 * through onSessionEvent (session and geocoding), onDialogResult (child pages and voice search),
 * updateLocations (suggestion threads) and onLocationFound. A finished pick either starts a
 * RouteRunner in openRoute or is reported to the parent page as result 219 with selectedPlace and
 * selectedFavorite set.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * One instance covers a single pick for one mode; child RouteScreens are created for editing
 * origin or destination.
 */
public final class RouteScreen extends BasePage implements CommandListener, TickListener, LocationListener, LifecycleListener {
    /**
     * Codes accepted by isStateCode, compared with case-sensitive equals, so "tx" or " TX" is
     * rejected while "TX" passes.
     */
    public static String[] stateCodes = {"AB", "BC", "MB", "NB", "NL", "NT", "NS", "NU",
            "ON", "PE", "QC", "SK", "YT", "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE",
            "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD",
            "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC",
            "ND", "OH", "OK", "OR", "PA", "PR", "RI", "SC", "SD", "TN", "TX", "UT", "VI",
            "VT", "VA", "WA", "WV", "WI", "WY"};
    /**
     * First index into DeviceHelper.menuLabels for the start menu, indexed by mode. Mode 0 starts
     * at 2, so the first two menu entries are left out. Only modes 0 to 6 have an entry, so the
     * start menu can only be built for those modes.
     */
    private byte[] startIndexes = {2, 1, 1, 0, 1, 1, 1};
    /**
     * Label of the primary action button on detail screens, indexed by mode (0 to 7). actionIds
     * holds the matching command id at the same index.
     */
    public String[] actionLabels = {"Drive To", "Drive From", "Search Near", "Drive To", "Maps & Traffic", "Save to Favorites",
            "Select Address", "Drive To"};
    /**
     * Parallel to actionLabels: for example mode 1 ("Drive From") gives 210, which the detail
     * handlers treat as "set as origin"; mode 2 gives 219, "return this place to the parent".
     */
    public int[] actionIds = {207, 210, 219, 207, 209, 226, 219, 207};
    /**
     * Session keys are bare Objects, so a lookup matches only by reference; every instance shares
     * the same keys, created once in the static block.
     */
    public static Object addressKey;
    public static Object airportCodeKey;
    public static Object resultsKey;
    public static Object reservedKey;
    public static Object routeStyleKey;
    public static Object originKey;
    public static Object destinationKey;
    public static Object originFavoriteKey;
    public static Object destinationFavoriteKey;
    public static Object listingKey;
    public static Object listingsKey;
    public static Object listingIndexKey;
    public static Object listingCountKey;
    public static Object phoneKey;
    public static Object messageKey;
    public static Object cityQueryKey;
    public static Object stateQueryKey;
    public static Object multipleCitiesKey;
    public static Object streetKey;
    public static Object cityFieldKey;
    public static Object stateFieldKey;
    public static Object zipFieldKey;
    public static Object cityEnabledKey;
    public static Object stateEnabledKey;
    public static Object zipEnabledKey;
    public static Object doneShownKey;
    public static Object street1Key;
    public static Object street2Key;
    public static Object crossCityKey;
    public static Object crossStateKey;
    public static Object crossZipKey;
    public static Object crossCityEnabledKey;
    public static Object crossStateEnabledKey;
    public static Object crossZipEnabledKey;
    public static Object crossDoneShownKey;
    public static Object cityKey;
    public static Object stateKey;
    public static Object airportTextKey;
    public static Object focusIndexKey;
    public static Object favoriteKey;
    public static Object recentKey;
    public static Object pickedFavoriteKey;
    public static Object searchChoiceKey;
    /**
     * Favorites page from the last favorite pick; after a favorite is edited it is navigated back
     * to so it can redraw, and a confirmed delete reports to it.
     */
    public FavoritesScreen favoritesScreen;
    /**
     * Places pushed when the history page returns option 0. While it is not empty, the detail
     * screen shows the top entry as "Cursor Address" and ignores listing data. Back from screen 27
     * pops one entry.
     */
    private Stack cursorStack = new Stack();
    /**
     * fromCache, searchOrigin, sorted and sourceList are copied from the AddressSearch or
     * HistoryScreen that supplied the listings, so the map list (command 209) can reopen with the
     * same context.
     */
    public boolean fromCache = false;
    public PlaceRecord searchOrigin;
    public boolean sorted = false;
    public ListSource sourceList;
    /**
     * Created in the constructor for this instance; it holds all form values and picks, and its
     * events arrive at onSessionEvent.
     */
    public AirportSearch session;
    /**
     * True when the current place came from a SearchResult under listingKey rather than a plain
     * PlaceRecord under addressKey; refreshForm and handleDetailCommand read details from the
     * listing only in that case.
     */
    private boolean fromListing = false;
    /**
     * Set once in the constructor from mode 11. It hides the primary action on detail screens and
     * sends favorite picks straight to openDetails.
     */
    private boolean historyMode = false;
    /**
     * Entry purpose used as an index into actionLabels, actionIds and startIndexes. From the
     * handlers: 0 sets the destination and routes, 1 sets the origin, 2, 4 and 6 return result
     * 219, 5 returns a favorite with result 0, and 9 is switched to 10 by open().
     */
    public int mode;
    /**
     * Vector shown by the last result list (screens 18, 19, 33); a row's command id minus 100
     * indexes into it.
     */
    private Vector resultList;
    /**
     * Current list screen; onScreenCommand, onSessionEvent and handleSelection reassign it from
     * the event source or the visible screen before using it.
     */
    public ListScreen screen;
    /**
     * Latest suggestions from updateLocations. For city prompts the elements are PlaceRecords, for
     * state prompts Strings; handleSelection indexes it with the popup's selectedIndex.
     */
    public Vector suggestions;
    /**
     * Background suggestion thread. It is reused across prompts and is cancelled and nulled before
     * any submit, so late results do not overwrite a finished form.
     */
    private SearchThread searchThread;
    private SuggestionList suggestionList;
    public int entryType;
    public RouteRunner routeRunner;
    public HistoryScreen historyScreen;
    public AddressSearch addressSearch;
    public static Command cancelCommand;
    public static Command dialCommand;
    /**
     * Set together with selectedFavorite just before result 219 is sent to the parent.
     */
    public PlaceRecord selectedPlace = null;
    public SavedPlace selectedFavorite = null;
    /**
     * Tracks whether the street field's type was already switched after a space appeared, so
     * setType runs only when the state changes.
     */
    private boolean streetHasSpace;
    /**
     * Chosen in captureField; decides whether the prompt built in showTextPrompt is titled "City"
     * or "Address".
     */
    private boolean cityPrompt;
    /**
     * Editable flag and caret position captured from the form field in captureField and reapplied
     * to the prompt's text field.
     */
    private boolean allowSpace;
    /**
     * Last whole-second value shown by onTick, so the button label is rebuilt only once per
     * second.
     */
    private int lastSecond;
    /**
     * Last text seen in a prompt or airport field; a -100 edit with the same text is ignored so no
     * duplicate query starts.
     */
    private String lastQuery;
    /**
     * True once a city was taken from a suggestion or the city results list; it is passed to
     * setSelectionPending on submit and reset when the user edits or types a city.
     */
    private boolean cityChosen = false;
    public static String phoneNumber;
    private int cursorPosition;
    /**
     * Previous and current text lengths; completion runs only when the text grew by exactly one
     * character, so deleting or pasting never triggers it.
     */
    private int lastStreetLength;
    private int streetLength;
    private int lastCrossLength;
    private int crossLength;
    /**
     * True after an airport suggestion was picked; the submit then searches by code instead of
     * nearest match. Typing again clears it.
     */
    private boolean airportPicked = false;
    private GeocodeTask geocodeTask;
    private DataLoader dataLoader;
    /**
     * Selects title and buttons in refreshForm and the place and favorite in handleDetailCommand.
     * Values used: 0 search listing with prev/next, 1 favorite, 2 recent, 3 airport or address, 4
     * and 5 cursor with or without a city, 6 current location.
     */
    public int detailSource = 3;
    public VoiceSearchController voiceSearch;
    /**
     * True when the form was opened with voice-recognised text. It lets isFormReadyLoose skip the
     * cross-street check and makes handleAddress offer the pick to the running voice search first.
     */
    private boolean voiceInput = false;
    /**
     * Strict readiness of the intersection form (both streets filled), updated by
     * updateFieldButtons and read by handleAddress.
     */
    private boolean intersectionReady = false;

    static {
        // Each key is a distinct Object; their identities, not their values, tell the session
        // entries apart.
        addressKey = new Object();
        airportCodeKey = new Object();
        resultsKey = new Object();
        reservedKey = new Object();
        new Object();
        routeStyleKey = new Object();
        originKey = new Object();
        destinationKey = new Object();
        originFavoriteKey = new Object();
        destinationFavoriteKey = new Object();
        listingKey = new Object();
        listingsKey = new Object();
        listingIndexKey = new Object();
        listingCountKey = new Object();
        phoneKey = new Object();
        new Object();
        messageKey = new Object();
        cityQueryKey = new Object();
        stateQueryKey = new Object();
        multipleCitiesKey = new Object();
        streetKey = new Object();
        cityFieldKey = new Object();
        stateFieldKey = new Object();
        zipFieldKey = new Object();
        cityEnabledKey = new Object();
        stateEnabledKey = new Object();
        zipEnabledKey = new Object();
        doneShownKey = new Object();
        street1Key = new Object();
        street2Key = new Object();
        crossCityKey = new Object();
        crossStateKey = new Object();
        crossZipKey = new Object();
        crossCityEnabledKey = new Object();
        crossStateEnabledKey = new Object();
        crossZipEnabledKey = new Object();
        crossDoneShownKey = new Object();
        cityKey = new Object();
        stateKey = new Object();
        airportTextKey = new Object();
        focusIndexKey = new Object();
        favoriteKey = new Object();
        recentKey = new Object();
        pickedFavoriteKey = new Object();
        searchChoiceKey = new Object();
        // Shared by every instance; commandAction matches them by reference.
        cancelCommand = Resources.command(2);
        dialCommand = Resources.itemCommand(34);
        phoneNumber = null;
    }

    /**
     * Registers itself on DisplayStack right away, but shows nothing; open() must be called after
     * construction.
     */
    public RouteScreen(BasePage basePage, int mode) {
        super(basePage);
        // The session is created before mode is set, so callers can put values into it between
        // construction and open(), as the edit-route path does.
        this.session = new AirportSearch(this);
        this.mode = mode;
        this.historyMode = (mode == 11);
        DisplayStack.push(this);
    }

    /**
     * Chooses the first step from mode. Modes 8 and 7 use settings and the session, 3 goes through
     * the search entry, 9, 10 and 11 open favorites or history, and every other mode shows the
     * start menu (-110).
     */
    public final void open() {
        if (this.mode == 8) {
            // The location arrives later in onLocationFound, which reverse-geocodes it while
            // dataLoader is still set.
            BasePage.showMessage(4, "Getting data, wait..", DataLoader.waitTitle);
            this.dataLoader = new DataLoader(this, 1, false);
            this.dataLoader.load();
        } else if (this.mode == 7) {
            int typeInt;
            // settings[12] chooses the path: 2 lookup, 1 voice or typed search. Any other value
            // defers to searchChoiceKey, which must then hold an Integer (0 lookup, 1 search), or
            // the unboxing fails.
            if ((typeInt = IdTables.settings[12]) == 2) {
                startLookup();
            } else if (typeInt == 1) {
                openSearch();
            } else {
                int choice;
                if ((choice = ((Integer) this.session.get(searchChoiceKey)).intValue()) == 0) {
                    startLookup();
                } else if (choice == 1) {
                    openSearch();
                }
            }
        } else if (this.mode == 3) {
            openByMode(11);
        } else if (this.mode == 9) {
            // Switched to 10 before the favorites page opens, so the favorite pick is handled by
            // the mode-10 branch of onDialogResult, which opens the detail screen.
            this.mode = 10;
            new FavoritesScreen(this).changeState(4, null);
        } else if (this.mode == 10) {
            new FavoritesScreen(this).changeState(5, null);
        } else if (this.mode == 11) {
            new HistoryScreen(this, HistoryScreen.MODE_BROWSE).showList();
        } else {
            goTo(-110);
        }
    }

    /**
     * Opens an AddressSearch in its mode 7, handing over any stored pick and address so the search
     * starts from the current route context.
     */
    private void startLookup() {
        this.entryType = 7;
        AddressSearch search = new AddressSearch(this, 3);
        Integer pick;
        if ((pick = (Integer) this.session.get(AddressSearch.pickKey)) != null) {
            search.params.put(AddressSearch.pickKey, pick);
        }
        PlaceRecord place;
        if ((place = (PlaceRecord) this.session.get(AddressSearch.addressKey)) != null) {
            search.params.put(AddressSearch.addressKey, place);
        }
        search.params.put(AddressSearch.modeKey, new Integer(7));
        search.open();
    }

    /**
     * With settings[10] equal to 1 it shows screen 13. Otherwise it starts a voice search and
     * seeds it with a Place first, or else the stored address.
     */
    private void openSearch() {
        this.entryType = 7;
        if (IdTables.settings[10] == 1) {
            goTo(13);
        } else {
            ensureLocation();
            this.voiceSearch = new VoiceSearchController(this, 41, 16, 27);
            if (this.session.get(AddressSearch.placeKey) instanceof Place) {
                this.voiceSearch.storeItemForMode(14, (Place) this.session.get(AddressSearch.placeKey));
                // The Place entry is removed after use so a later search does not reuse it; the
                // PlaceRecord under addressKey stays.
                this.session.remove(AddressSearch.placeKey);
            } else if (this.session.get(AddressSearch.addressKey) instanceof PlaceRecord)
                this.voiceSearch.storeItemForMode(14, (PlaceRecord) this.session.get(AddressSearch.addressKey));
            this.voiceSearch.submitSearch();
        }
    }

    /**
     * Starts location tracking at most once per run, through the static locationAsked flag, and
     * only when no fix exists yet.
     */
    private static void ensureLocation() {
        if (!LocationService.instance().isFixed() && !VoiceSearchController.locationAsked) {
            LocationService.instance().startTracking(20L, null);
            VoiceSearchController.locationAsked = true;
        }
    }

    // ===== createScreen: build and return a screen for the given screen id =====

    public final Displayable createScreen(int commandId) {
        // Builds a fresh ListScreen on each call and tags it with the screen id; that id comes
        // back as source.commandId in onScreenCommand and decides which handler runs. Screens 4,
        // 7, 10, 13, 16 and 35 return a Form instead.
        this.screen = new ListScreen();
        this.screen.owner = this;
        this.screen.commandId = commandId;
        // Only the start menu in mode 4 gets kind 26; every other screen uses kind 2.
        if (commandId == -110 && this.mode == 4) {
            this.screen.setKind(26);
        } else {
            this.screen.setKind(2);
        }

        this.screen.setSelected(4);

        switch (commandId) {
            case Integer.MIN_VALUE: { // route summary
                this.screen.setTitle("Directions");
                // Route summary: the style comes from the session, or else the default setting,
                // which is then stored so later steps keep the same style.
                PlaceRecord fromPlace = (PlaceRecord) this.session.get(originKey);
                PlaceRecord toPlace = (PlaceRecord) this.session.get(destinationKey);
                Integer styleInt = (Integer) this.session.get(routeStyleKey);
                int styleKey;
                if (styleInt != null) {
                    styleKey = styleInt.intValue();
                } else {
                    styleKey = IdTables.settings[0];
                    this.session.put(routeStyleKey, new Integer(styleKey));
                }
                this.screen.addLine("Origin:", ConfigProvider.format(fromPlace), 31, 212);
                String destinationText;
                // The destination text is also published to RouteRunner.lastDestination.
                // Geocode.hint is set only when the destination has a non-blank subtitle and is
                // cleared otherwise, so an older hint does not carry over.
                RouteRunner.lastDestination = destinationText = ConfigProvider.format(toPlace);
                if (toPlace.subtitle != null && toPlace.subtitle.trim().length() > 0)
                    Geocode.hint = destinationText;
                else Geocode.hint = null;
                this.screen.addLine("Destination:", destinationText, 31, 213);
                this.screen.addLine("Route:", DeviceHelper.routeText(IdTables.ids[0], styleKey), 31, 214);
                this.screen.addItem("Get Route", 4, 211);
                this.screen.addItem("Edit Route", 31, 233);
                // Rows 0 to 2 are the origin, destination and route lines, so index 3 focuses "Get
                // Route", the item onTick relabels with a countdown.
                this.screen.setIndex(3);
                ConfigProvider.showTip(6, "Select Traffic Optimized route style to minimize delays.", this.screen);
                break;
            }

            case -110: { // start menu
                // The start menu lists menu entries from startIndexes[mode] onward with ids 100
                // plus the entry's menu id; onScreenCommand handles 101 to 108. Entry 7 is left
                // out in mode 2 and entry 2 in mode 6.
                Indicator.instance().hide();
                ListScreen currentScreen = this.screen;
                int currentMode = this.mode;
                currentScreen.hasHeader = true;
                this.screen.setTitle(this.actionLabels[currentMode]);
                for (byte startIndex = this.startIndexes[currentMode]; startIndex < DeviceHelper.menuLabels.length; startIndex++) {
                    if (!(currentMode == 2 && startIndex == 7)
                            && !(currentMode == 6 && startIndex == 2))
                        this.screen.addItem(DeviceHelper.menuLabels[startIndex], 4, 100 + DeviceHelper.menuIds[startIndex]);
                }
                ConfigProvider.showHelp(this.screen);
                break;
            }

            case 2:
            case 5:
            case 8:
            case 14: // type it or speak it
                // Type-or-speak choice for screens 2, 5, 8 and 14: 204 opens the typed form and
                // 205 goes through openTypeOrSpeak.
                this.screen.setTitle("Address");
                this.screen.addItem("Type It", 4, 204);
                this.screen.addItem("Speak It", 4, 205);
                ConfigProvider.showTip(19, "You can disable the prompt to speak in or type in under preferences", this.screen);
                break;

            case 3: // street form
                // Street form layout: street 0, no cross street (-1), city 1, state 2, zip 3, Done
                // 4. The same indexes are used by the handlers and by the back-save code.
                this.screen = buildForm(3, 0, -1, 1, 2, 3, 4);
                break;

            case 4:
                // Screens 4, 7, 10, 13 and 16 are call forms from callFormFor; the title text
                // passed in becomes phoneNumber, which dialCommand dials.
                return callFormFor(DeviceHelper.titleFor(0));

            case 6: // intersection form
                // Intersection form layout: street 1 at 0, street 2 at 1, city 2, state 3, zip 4,
                // Done 5.
                this.screen = buildForm(6, 0, 1, 2, 3, 4, 5);
                break;

            case 7:
                return callFormFor(DeviceHelper.titleFor(1));

            case 9: { // city/state form
                // Prefilled from cityKey and stateKey, which the back handler and the voice
                // fallback write.
                String cityValue = (String) this.session.get(cityKey);
                String stateValue = (String) this.session.get(stateKey);
                this.screen.setTitle("City");
                this.screen.addField("City", cityValue, 3, -1);
                this.screen.addField("State/Province", stateValue, 3, 2);
                this.screen.item(0).editor.mandatory = true;
                this.screen.item(1).editor.mandatory = true;
                this.screen.addItem("Done", 4, 203);
                this.screen.item(0).setHint("enter city");
                this.screen.item(1).setHint("enter state");
                this.screen.item(0).required = true;
                this.screen.item(1).required = true;
                break;
            }

            case 10:
                return callFormFor(DeviceHelper.titleFor(4));

            case 11: // search source
                this.screen.setTitle("Search");
                this.screen.addItem("Type It", 4, 204);
                this.screen.addItem("Speak It", 4, 205);
                ConfigProvider.showTip(20, "You can disable the prompt to speak in or type in under preferences", this.screen);
                break;

            case 13:
                return callFormFor(DeviceHelper.titleFor(3));

            case 15: { // airport text entry
                // airportTextKey holds recognised speech passed on by voice mode 45; it is removed
                // after one use so reopening starts from what was typed.
                InputMode.apply(this, 1);
                String queryValue = "";
                Object value;
                if ((value = this.session.get(airportTextKey)) != null) {
                    queryValue = (String) value;
                    this.session.remove(airportTextKey);
                }
                this.screen.setTitle("Airport");
                this.screen.addTextField("3-Letter Code or Name:", queryValue, 4, -1, true, 1001);
                this.screen.item(0).setLocked(true);
                this.screen.item(0).editor.mandatory = true;
                // Editable only when allowSpace, captured earlier by captureField, permits it.
                this.screen.item(0).setEditable(this.allowSpace);
                this.screen.focus(0);
                this.lastQuery = this.screen.textOf(0);
                // lastQuery and suggestionList are set before any edit, so the first -100 compares
                // against the prefilled text.
                this.suggestionList = this.screen.currentInput();
                this.suggestionList.autoShow = true;
                this.screen.addItem("Done", 4, 203);
                // Starts the suggestion thread in mode 4 with an empty query; updateLocations mode
                // 4 then fills the popup while the screen is not busy.
                startSearchThread("", 4);
                break;
            }

            case 16:
                return callFormFor(DeviceHelper.titleFor(2));

            case 18: { // airport results list
                this.resultList = (Vector) this.session.get(resultsKey);
                this.screen.layout = 6;
                this.screen.setTitle("Airport");
                // Rows per page come from the layout. For example a screen height of 320, a title
                // of 40 and a line of 20 give (320-40)/20 = 14 rows.
                int listRows = (Resources.layout.screenHeight - Resources.layout.titleHeight) / Resources.layout.lineHeight;
                this.screen.setRows(listRows);
                this.screen.hasHeader = true;
                String distanceText = "";
                LocationFix currentFix = DeviceHelper.currentFix();
                // Each row id is 100 plus its index, so the handler recovers the element with
                // commandId-100. Without a fix distanceText stays "", and the row starts with a
                // bare space.
                for (int i1 = 0; i1 < this.resultList.size(); i1++) {
                    PlaceRecord airportPlace = (PlaceRecord) this.resultList.elementAt(i1);
                    if (currentFix != null) {
                        int distance = Geometry.distance(airportPlace.latitude, airportPlace.longitude, currentFix.latitude, currentFix.longitude);
                        distanceText = DisplayFormat.formatDistance((long) distance);
                    }
                    this.screen.appendItem(new StringBuffer().append(distanceText).append(" ").append(ConfigProvider.format(airportPlace)).toString(), 4, 100 + i1);
                }
                break;
            }

            case 19: { // address results list
                this.screen.layout = 5;
                this.screen.setTitle("Address");
                int addrRows = (Resources.layout.screenHeight - Resources.layout.titleHeight) / Resources.layout.lineHeight;
                this.screen.setRows(addrRows);
                this.screen.hasHeader = true;
                this.resultList = (Vector) this.session.get(resultsKey);
                for (int i1 = 0; i1 < this.resultList.size(); i1++) {
                    PlaceRecord addrPlace = (PlaceRecord) this.resultList.elementAt(i1);
                    this.screen.appendItem(ConfigProvider.format(addrPlace), 4, 100 + i1);
                }
                break;
            }

            // Item 0 is the address summary, disabled and marked not showing, so focus starts on
            // the first button at index 1. The primary action is left out in history mode, and
            // "Save To Favorites" in mode 0.
            case 20: { // address detail screen
                this.screen.setTitle("Address");
                PlaceRecord detailPlace = (PlaceRecord) this.session.get(addressKey);
                this.screen.addSummary(null, ConfigProvider.format(detailPlace), 4, -1);
                if (!this.historyMode)
                    this.screen.addItem(this.actionLabels[this.mode], 4, this.actionIds[this.mode]);
                this.screen.addItem("View Map", 4, 209);
                if (this.mode != 0)
                    this.screen.addItem("Save To Favorites", 4, 208);
                this.screen.item(0).setEnabled(false);
                ((FormField) this.screen.item(0)).showing = false;
                this.screen.setIndex(1);
                break;
            }

            case 21: { // route style list
                this.screen.setTitle("Route Style");
                // The default row is the one whose style key equals settings[0]; with no match row
                // 0 is focused. A null names array leaves the list empty.
                String[] routeStyleNames = DeviceHelper.styleNames(IdTables.ids[0]);
                int[] routeStyleKeys = DeviceHelper.styleKeys(IdTables.ids[0]);
                int preferredStyle = IdTables.settings[0];
                int defaultIndex = 0;
                for (int i1 = 0; routeStyleNames != null && i1 < routeStyleNames.length; i1++) {
                    this.screen.addItem(routeStyleNames[i1], 4, 100 + i1);
                    if (preferredStyle == routeStyleKeys[i1]) defaultIndex = i1;
                }
                this.screen.setIndex(defaultIndex);
                break;
            }

            case 27: // place detail screen
                refreshForm();
                break;

            case 32: // city field prompt
                // Opens the city prompt with the text, editable flag and caret saved by
                // captureField; mode 1 is the city suggestion mode of the search thread.
                showTextPrompt("City", (String) this.session.get(cityQueryKey), this.allowSpace, this.cursorPosition, 1);
                break;

            case 33: { // city search results
                this.screen.setTitle("Cities");
                this.resultList = (Vector) this.session.get(resultsKey);
                for (int i1 = 0; i1 < this.resultList.size(); i1++) {
                    // Each city row id is 100 plus its index; case 33 of onScreenCommand maps it
                    // back through resultList.
                    PlaceRecord cityPlace = (PlaceRecord) this.resultList.elementAt(i1);
                    this.screen.addSummaryChoice(null, ConfigProvider.format(cityPlace), 4, 100 + i1);
                }
                break;
            }

            case 34: // state field prompt
                // State prompt; search thread mode 5, whose results updateLocations passes to the
                // popup unchanged.
                showTextPrompt("State", (String) this.session.get(stateQueryKey), this.allowSpace, this.cursorPosition, 5);
                break;

            case 35: { // call confirmation
                // The number was stored under phoneKey by refreshForm when it added the "Call"
                // button (command 218).
                String phone = (String) this.session.get(phoneKey);
                Form form;
                (form = callForm(phone)).setCommandListener(this);
                return form;
            }

            default:
                break;
        }
        return this.screen;
    }

    /**
     * Static so the number survives in phoneNumber until commandAction dials it. The prompt text
     * does not contain the number.
     */
    public static Form callForm(String phone) {
        phoneNumber = phone;
        StringBuffer stringBuffer;
        (stringBuffer = new StringBuffer("Press CALL to call ")).append("or BACK to cancel.")
                .append(" After call, relaunch Drive Assist.");
        Form form;
        (form = new Form("Call")).append(stringBuffer.toString());
        form.addCommand(cancelCommand);
        form.addCommand(dialCommand);
        return form;
    }

    /**
     * Commands are checked in a fixed order: voice shortcuts, cancel and back, route control,
     * edit-route menu, origin, destination and style edits, and only then the per-screen switch on
     * the source's screen id. A command handled earlier never reaches the switch.
     */
    public final void onScreenCommand(PageScreen source, int commandId) {
        super.onScreenCommand(source, commandId);

        if (commandId == -132 && this.routeRunner != null)
            this.routeRunner.onScreenCommand(source, commandId);

        // 1035 uses the current location: a PlaceRecord of type 6 is stored as the mode-14 item,
        // and the voice search moves to stage 16.
        if (commandId == 1035) {
            PlaceRecord currentLocation;
            (currentLocation = new PlaceRecord()).type = 6;
            this.voiceSearch.storeItemForMode(14, currentLocation);
            this.voiceSearch.setStage(16, false);
            this.voiceSearch.submitSearch();
            return;
        }

        if (commandId == 1036) {
            this.voiceSearch.setStage(14, false);
            this.voiceSearch.submitSearch();
            return;
        }

        // command is the screen id the source was built with; commandId is the action taken on it.
        int command = source.commandId;
        if (source instanceof ListScreen) this.screen = (ListScreen) source;

        // Cancel (26) on the start menu closes this page and reports -4, which parents treat as
        // cancel.
        if (commandId == 26 && command == -110) {
            popScreen();
            this.parent.onDialogResult(this, -4);
            return;
        }

        if (commandId == 2 && command == 21 && this.mode == 7) {
            this.parent.onDialogResult(this, -4);
            return;
        }

        if (commandId == 36 && (command == 11 || command == -110)) {
            PageScreen visibleScreen;
            if ((visibleScreen = (PageScreen) DisplayStack.top()) != null) visibleScreen.activate();
            return;
        }

        // Back (2) from any screen except the city and state prompts, which handleSelection
        // handles. The form fields, their enabled flags and the Done visibility are saved so
        // buildForm can rebuild the form as it was. Back from screen 27 drops one cursor entry.
        if (commandId == 2 && command != 32 && command != 34) {
            if (this.searchThread != null) {
                this.searchThread.cancel();
                this.searchThread = null;
            }

            if (command == 3) {
                this.session.put(streetKey, this.screen.item(0).getValue());
                this.session.put(cityFieldKey, this.screen.item(1).getValue());
                this.session.put(stateFieldKey, this.screen.item(2).getValue());
                this.session.put(zipFieldKey, this.screen.item(3).getValue());
                this.session.put(cityEnabledKey, new Boolean(((FormField) this.screen.item(1)).enabled));
                this.session.put(stateEnabledKey, new Boolean(((FormField) this.screen.item(2)).enabled));
                this.session.put(zipEnabledKey, new Boolean(((FormField) this.screen.item(3)).enabled));
                this.session.put(doneShownKey, new Boolean(((FormField) this.screen.item(4)).selected));
            } else if (command == 6) {
                this.session.put(street1Key, this.screen.item(0).getValue());
                this.session.put(street2Key, this.screen.item(1).getValue());
                this.session.put(crossCityKey, this.screen.item(2).getValue());
                this.session.put(crossStateKey, this.screen.item(3).getValue());
                this.session.put(crossZipKey, this.screen.item(4).getValue());
                this.session.put(crossCityEnabledKey, new Boolean(((FormField) this.screen.item(2)).enabled));
                this.session.put(crossStateEnabledKey, new Boolean(((FormField) this.screen.item(3)).enabled));
                this.session.put(crossZipEnabledKey, new Boolean(((FormField) this.screen.item(4)).enabled));
                this.session.put(crossDoneShownKey, new Boolean(((FormField) this.screen.item(5)).selected));
            } else if (command == 9) {
                this.session.put(cityKey, this.screen.item(0).getValue());
                this.session.put(stateKey, this.screen.item(1).getValue());
            } else if (command == 27 && this.cursorStack.size() > 0) {
                this.cursorStack.pop();
            }

            refresh();
            Displayable displayable;
            PageScreen topScreen;
            // If the screen now on top belongs to a FavoritesScreen, that page gets -2 so it can
            // respond to the return.
            if ((displayable = DisplayStack.top()) instanceof PageScreen && (topScreen = (PageScreen) displayable).owner != null
                    && topScreen.owner instanceof FavoritesScreen)
                ((FavoritesScreen) topScreen.owner).onDialogResult(this, -2);
            return;
        }

        // 67 stops the running route and any pending location load; only in mode 7 is the parent
        // told to close.
        if (commandId == 67) {
            if (this.routeRunner != null) this.routeRunner.onDone(this.screen, 3);
            if (this.dataLoader != null) {
                this.dataLoader.cancelled = true;
                this.dataLoader = null;
            }
            if (this.mode == 7)
                this.parent.onDialogResult(this, -4);
            return;
        }

        // 3 ends the whole flow: route, loader and geocoding are stopped, the session is cleared
        // and navigation history is dropped.
        if (commandId == 3) {
            if (this.routeRunner != null) this.routeRunner.onDone(this.screen, 3);
            if (this.dataLoader != null) {
                this.dataLoader.cancelled = true;
                this.dataLoader = null;
            }
            if (this.geocodeTask != null) this.geocodeTask.cancel();
            this.session.reset();
            BasePage.clearHistory();
            return;
        } else if (commandId == 66 || commandId == 233) {
            if (this.routeRunner != null) {
                this.routeRunner.stop();
                this.routeRunner = null;
            }
            if (this.dataLoader != null) {
                this.dataLoader.cancelled = true;
                this.dataLoader = null;
            }
            BasePage.clearHistory();
            PageScreen topScreen;
            (topScreen = (PageScreen) DisplayStack.top()).menu = new PopupMenu("Edit Route");
            String[] menuLabels = {"Origin", "Destination", "Route Style"};
            int[] menuIds = {212, 213, 214};
            if (this.mode == 7) {
                menuLabels = new String[]{"Route Style"};
                menuIds = new int[]{214};
            }
            topScreen.menu.setLeftCommand(70);
            topScreen.menu.setRightCommand(69);
            topScreen.menu.setItems(menuLabels, menuIds);
            topScreen.menu.owner = topScreen;
            topScreen.menu.show();
            return;
        } else if (commandId == 69) {
            PageScreen currentScreen = this.screen;
            if (currentScreen == null) currentScreen = (PageScreen) DisplayStack.top();
            if (currentScreen != null && currentScreen.menu != null) currentScreen.menu.dismiss();
            if (this.mode == 7) this.parent.onDialogResult(this, -4);
            return;
        } else if (commandId == 70) {
            PageScreen currentScreen = this.screen;
            if (currentScreen == null) currentScreen = (PageScreen) DisplayStack.top();
            if (currentScreen != null && currentScreen.menu != null) {
                String menuValue = currentScreen.menu.getLabel();
                if (menuValue.equals("Origin")) commandId = 212;
                else if (menuValue.equals("Destination")) commandId = 213;
                else if (menuValue.equals("Route Style")) commandId = 214;
            }
        }

        // Editing origin (212) or destination (213) opens a child RouteScreen in mode 1 or 0, or
        // mode 7 when this one is mode 7. The child has a new session, so the route endpoints,
        // favorites, style and, in mode 7, the search picks are copied into it.
        if (commandId == 212 || commandId == 213) {
            DisplayStack.replaceTop(this);
            int destinationMode = (commandId == 213) ? 0 : 1;
            if (this.mode == 7) destinationMode = 7;
            RouteScreen editRoute = new RouteScreen(this, destinationMode);
            if (this.mode == 7) {
                Integer pick;
                if ((pick = (Integer) this.session.get(AddressSearch.pickKey)) != null)
                    editRoute.session.put(AddressSearch.pickKey, pick);
                PlaceRecord place;
                if ((place = (PlaceRecord) this.session.get(AddressSearch.addressKey)) != null)
                    editRoute.session.put(AddressSearch.addressKey, place);
                Integer choice;
                if ((choice = (Integer) this.session.get(searchChoiceKey)) != null)
                    editRoute.session.put(searchChoiceKey, choice);
            }
            editRoute.session.put(originKey, this.session.get(originKey));
            editRoute.session.put(destinationKey, this.session.get(destinationKey));
            editRoute.session.put(originFavoriteKey, this.session.get(originFavoriteKey));
            editRoute.session.put(destinationFavoriteKey, this.session.get(destinationFavoriteKey));
            editRoute.session.put(routeStyleKey, this.session.get(routeStyleKey));
            editRoute.open();
            return;
        } else if (commandId == 214) {
            goTo(21);
            return;
        }

        switch (command) {
            case Integer.MIN_VALUE: // route summary
                handleSpecial(commandId);
                return;

            case -110: // start menu
                switch (commandId) {
                    // "Current location" entry: modes 4 and 6 fetch a fix through DataLoader
                    // (handled in onLocationFound), mode 2 returns 219 with no place, mode 1
                    // clears the origin and shows the route summary, and mode 5 reports 1 to the
                    // parent.
                    case 101:
                        this.entryType = 0;
                        if (this.mode == 4) {
                            this.selectedPlace = null;
                            DisplayStack.replaceTop(this);
                            BasePage.showMessage(4, "Getting data, wait..", DataLoader.waitTitle);
                            this.dataLoader = new DataLoader(this, 1, false);
                            this.dataLoader.load();
                        } else if (this.mode == 2) {
                            this.selectedPlace = null;
                            DisplayStack.replaceTop(this);
                            this.parent.onDialogResult(this, 219);
                        } else if (this.mode == 1) {
                            this.session.remove(originKey);
                            this.session.remove(originFavoriteKey);
                            removeFromStack();
                            goTo(Integer.MIN_VALUE);
                        } else if (this.mode == 6) {
                            this.dataLoader = new DataLoader(this, 1, false);
                            this.dataLoader.load();
                            this.screen.showBusy(4, "Getting data, wait..", DataLoader.waitTitle);
                        } else if (this.mode == 5) {
                            popScreen();
                            this.parent.onDialogResult(this, 1);
                        }
                        return;
                    case 102: {
                        new FavoritesScreen(this).changeState(0, null);
                        return;
                    }
                    case 103: {
                        new FavoritesScreen(this).changeState(1, null);
                        return;
                    }
                    // Each entry records entryType and opens its type-or-speak step: 2 address, 5
                    // intersection, 8 city, 11 search, 14 airport; openByMode may skip the choice
                    // screen depending on settings.
                    case 104:
                        this.entryType = 5;
                        openByMode(2);
                        return;
                    case 105:
                        this.entryType = 5;
                        openByMode(5);
                        return;
                    case 106:
                        this.entryType = 3;
                        openByMode(8);
                        return;
                    case 107:
                        openByMode(11);
                        return;
                    case 108:
                        this.entryType = 2;
                        openByMode(14);
                        return;
                    default:
                        return;
                }

            case 2: // address entry choice
                if (commandId == 204) {
                    this.voiceInput = false;
                    goTo(3);
                } else if (commandId == 205) {
                    openTypeOrSpeak(2);
                }
                return;

            case 3: // street form
                // Submits on 4 only when Done is visible, and on 203 or -106. -117 applies pending
                // completions, -118 clears city, state and zip, and -104 on city or state drops
                // cityChosen. Edits (-100, 1008) open the city or state prompt, or autocomplete
                // the street.
                if (commandId == 4 && ((FormField) this.screen.item(4)).selected) {
                    validateAndSubmit(0, -1, 1, 2, 3, this.cityChosen);
                } else if (commandId != 203 && commandId != -106) {
                    if (commandId == -117 && this.screen.getIndex() == 0) {
                        normalizeFields(3, 1, 2, 3, 4);
                    } else if (commandId == -118 && this.screen.getIndex() == 0) {
                        updateButtons(1, 2, 3);
                        clearFields(1, 2, 3);
                    } else if (commandId != -100 && commandId != 1008) {
                        if (commandId == -104 && (this.screen.getIndex() == 1 || this.screen.getIndex() == 2)) {
                            this.cityChosen = false;
                            updateFieldButtons(3);
                            updateButtons(1, 2, 3);
                        }
                    } else if (this.screen.getIndex() == 1) {
                        captureField(1, cityQueryKey, 32, commandId, false);
                    } else {
                        if (this.screen.getIndex() == 0) {
                            boolean isCompleted = false;
                            String streetBuffer = this.screen.textOf(0);
                            this.streetLength = streetBuffer.length();
                            String streetValue = "";
                            Vector completionResults = null;
                            // Completion runs only after exactly one new character. completeInput
                            // returns [street, city, state, zip]. With no full match, the text
                            // after the first space is completed instead; for example "12 Mai"
                            // asks suggestCompletion for "Mai".
                            if (this.streetLength == this.lastStreetLength + 1) {
                                completionResults = this.session.completeInput(streetBuffer);
                                streetValue = (String) completionResults.elementAt(0);
                                int spaceIndex = streetBuffer.indexOf(32);
                                if ((streetValue == null || streetValue.length() == 0) && spaceIndex > 0) {
                                    streetValue = this.session.suggestCompletion(streetBuffer.substring(spaceIndex + 1));
                                } else if (streetValue != null && streetValue.length() > 0) isCompleted = true;
                            }
                            this.lastStreetLength = this.streetLength;
                            if (streetBuffer != null && streetBuffer.length() > 0) {
                                // Once the text contains a space after its first character the
                                // field type is switched, and it is switched back when the space
                                // is gone; streetHasSpace limits setType to those changes.
                                if (streetBuffer.indexOf(" ") > 0 && !this.streetHasSpace) {
                                    this.screen.item(0).setType(3);
                                    this.streetHasSpace = true;
                                } else if (streetBuffer.indexOf(" ") < 0 && this.streetHasSpace) {
                                    this.screen.item(0).setType(1);
                                    this.streetHasSpace = false;
                                }
                            }
                            if (streetValue != null && streetValue.length() > 0) {
                                this.screen.item(0).setValue(streetValue);
                                if (isCompleted) {
                                    String cityValue = (String) completionResults.elementAt(1);
                                    String stateValue = (String) completionResults.elementAt(2);
                                    String zipValue = (String) completionResults.elementAt(3);
                                    // With city enabled, the completed city and state are filled
                                    // in. With only zip enabled, a missing zip switches the form
                                    // back to city and state through setChecked, and otherwise the
                                    // zip is filled.
                                    if (((FormField) this.screen.item(1)).enabled) {
                                        this.screen.item(1).editor.setText(cityValue);
                                        this.screen.item(2).editor.setText(stateValue);
                                    } else if (((FormField) this.screen.item(3)).enabled) {
                                        if (zipValue == null || zipValue.length() == 0) {
                                            this.screen.item(1).editor.setText(cityValue);
                                            this.screen.item(2).editor.setText(stateValue);
                                            this.screen.item(1).setChecked(true);
                                            this.screen.item(2).setChecked(true);
                                            this.screen.item(3).setChecked(false);
                                        } else {
                                            this.screen.item(3).editor.setText(zipValue);
                                        }
                                    }
                                }
                            }
                        } else if (this.screen.getIndex() == 2) {
                            captureField(2, stateQueryKey, 34, commandId, false);
                            return;
                        }
                        // The Done visibility and the city-state versus zip exclusion are
                        // recalculated after every street edit.
                        updateFieldButtons(3);
                        updateButtons(1, 2, 3);
                    }
                } else {
                    validateAndSubmit(0, -1, 1, 2, 3, this.cityChosen);
                }
                return;

            case 5: // intersection entry choice
                if (commandId == 204) {
                    this.voiceInput = false;
                    goTo(6);
                } else if (commandId == 205) {
                    openTypeOrSpeak(5);
                }
                return;

            case 6: // intersection form
                // Same command handling as the street form, shifted one index for the second
                // street; street edits on either street field go through autoComplete.
                if (commandId == 4 && ((FormField) this.screen.item(5)).selected) {
                    validateAndSubmit(0, 1, 2, 3, 4, this.cityChosen);
                } else if (commandId != 203 && commandId != -106) {
                    if (commandId == -117 && (this.screen.getIndex() == 0 || this.screen.getIndex() == 1)) {
                        normalizeFields(6, 2, 3, 4, 5);
                    } else if (commandId == -118 && (this.screen.getIndex() == 0 || this.screen.getIndex() == 1)) {
                        clearFields(2, 3, 4);
                    } else if (commandId != -100 && commandId != 1008) {
                        if (commandId == -104 && (this.screen.getIndex() == 2 || this.screen.getIndex() == 3)) {
                            this.cityChosen = false;
                            updateFieldButtons(6);
                            updateButtons(2, 3, 4);
                        }
                    } else if (this.screen.getIndex() == 2) {
                        captureField(2, cityQueryKey, 32, commandId, false);
                    } else if (this.screen.getIndex() == 3) {
                        captureField(3, stateQueryKey, 34, commandId, false);
                    } else {
                        if (this.screen.getIndex() == 0 || this.screen.getIndex() == 1) {
                            autoComplete(this.screen.getIndex());
                        }
                        updateFieldButtons(6);
                        updateButtons(2, 3, 4);
                    }
                } else {
                    validateAndSubmit(0, 1, 2, 3, 4, this.cityChosen);
                }
                return;

            case 8: // city entry choice
                if (commandId == 204) {
                    this.voiceInput = false;
                    goTo(9);
                } else if (commandId == 205) {
                    openTypeOrSpeak(8);
                }
                return;

            case 9: // city/state form
                // Edits on the city or state row open the matching prompt. Submission needs both
                // fields non-blank and a valid state code; it then searches a type-5 place and
                // waits for onSessionEvent.
                if (commandId != 203 && commandId != -106) {
                    if (this.screen.getIndex() == 0 && (commandId == -100 || commandId == 1008)) {
                        captureField(0, cityQueryKey, 32, commandId, true);
                    } else if (this.screen.getIndex() == 1 && (commandId == -100 || commandId == 1008)) {
                        captureField(1, stateQueryKey, 34, commandId, false);
                    }
                    return;
                }
                if (this.screen.valueOf(0).trim().length() != 0 && this.screen.valueOf(1).trim().length() != 0) {
                    String stateCode;
                    if (!isStateCode(stateCode = this.screen.valueOf(1))) {
                        this.screen.setIndex(1);
                        // Focus moves to the state row before the message so the user can correct
                        // it there.
                        this.screen.showMessage(new StringBuffer().append("Your entry \"").append(stateCode).append("\" does not match any State.").toString());
                        return;
                    }
                    if (this.searchThread != null) {
                        this.searchThread.cancel();
                        this.searchThread = null;
                    }
                    PlaceRecord searchPlace = new PlaceRecord();
                    searchPlace.type = 5;
                    searchPlace.city = this.screen.valueOf(0);
                    searchPlace.region = this.screen.valueOf(1);
                    this.screen.setIndex(0);
                    this.session.put(addressKey, searchPlace);
                    this.screen.showWait("Getting Address");
                    this.session.confirmSelection();
                    return;
                }
                this.screen.setIndex(0);
                this.screen.showMessage("You must enter city and state.");
                return;

            case 11: // search source menu
                if (commandId == 204) {
                    this.voiceInput = false;
                    // Typed search opens an AddressSearch in its mode 2; its answer comes back
                    // through onDialogResult.
                    this.addressSearch = new AddressSearch(this, 2);
                    this.addressSearch.open();
                } else if (commandId == 205) {
                    openTypeOrSpeak(11);
                }
                return;

            case 14: // airport entry choice
                if (commandId == 204) {
                    this.voiceInput = false;
                    goTo(15);
                } else if (commandId == 205) {
                    openTypeOrSpeak(14);
                }
                return;

            case 15: // airport text entry
                // -101 is a suggestion pick: the text is locked in as picked, made required, and
                // focus moves to Done when present.
                if (commandId == -101) {
                    this.airportPicked = true;
                    this.lastQuery = this.screen.textOf(0);
                    this.screen.item(0).required = true;
                    if (this.screen.item(1) != null) {
                        this.screen.setIndex(1);
                        this.screen.item(0).setCursor(0);
                    }
                    return;
                }
                if (commandId == 203 || commandId == 1008 || commandId == -106) {
                    if (this.searchThread != null) {
                        this.searchThread.cancel();
                        this.searchThread = null;
                    }
                    this.screen.tipMessage = null;
                    // At least three non-blank characters are needed. A picked entry with ':' at
                    // index 3 is cut to its first three characters, for example "ABC: Name"
                    // becomes "ABC", and searched by code. Free text uses searchNearest.
                    if (this.screen.valueOf(0).trim().length() < 3) {
                        this.screen.showMessage("You must enter 3 or more letters.");
                        this.screen.setIndex(0);
                        return;
                    }
                    this.fromListing = false;
                    String airportQuery = this.screen.valueOf(0);
                    if (this.airportPicked) {
                        if (airportQuery != null && airportQuery.length() > 3 && airportQuery.indexOf(':') == 3)
                            this.session.put(airportCodeKey, airportQuery.substring(0, 3));
                        else this.session.put(airportCodeKey, airportQuery);
                        this.session.searchByCode();
                        return;
                    }
                    this.session.put(airportCodeKey, airportQuery);
                    this.screen.showWait("Getting Address");
                    this.session.searchNearest();
                    return;
                } else if (commandId == -100) {
                    String currentQuery;
                    // Text equal to the last query, ignoring case, starts nothing. New text clears
                    // the picked state and queries the suggestion thread, creating or restarting
                    // it if needed.
                    if ((currentQuery = this.screen.textOf(0)).equalsIgnoreCase(this.lastQuery)) return;
                    this.airportPicked = false;
                    this.screen.item(0).required = false;
                    this.lastQuery = currentQuery;
                    this.suggestionList = this.screen.currentInput();
                    if (this.searchThread == null) {
                        this.searchThread = new SearchThread(this, this.session, 4);
                        this.searchThread.running = true;
                        this.searchThread.start();
                        this.searchThread.query(currentQuery);
                    } else {
                        if (!this.searchThread.running) {
                            this.searchThread.running = true;
                            this.searchThread.mode = 4;
                            if (!this.searchThread.isAlive()) this.searchThread.start();
                        }
                        this.searchThread.query(currentQuery);
                    }
                    return;
                }
                return;

            case 18: // airport results list
                // Airport rows go through acceptAddress, which asks for the detail view.
                if (commandId >= 100 && commandId < 200) {
                    PlaceRecord selected = (PlaceRecord) this.resultList.elementAt(commandId - 100);
                    this.session.put(addressKey, selected);
                    acceptAddress(selected);
                }
                return;

            case 19: // address results list
                // Address rows go through selectAddress, which skips the detail view.
                if (commandId >= 100) {
                    PlaceRecord selected = (PlaceRecord) this.resultList.elementAt(commandId - 100);
                    this.session.put(addressKey, selected);
                    selectAddress(selected);
                }
                return;

            case 20: { // address detail
                PlaceRecord place;
                // Button ids come from actionIds and the fixed items of screen 20: 207 drive to,
                // 208 save, 209 map, 210 set as origin, 219 return to parent.
                SavedPlace savedPlace = FavoritesStorage.fromPlace(place = (PlaceRecord) this.session.get(addressKey), false);
                switch (commandId) {
                    case 207:
                        this.session.put(destinationKey, place);
                        this.session.put(destinationFavoriteKey, FavoritesStorage.fromPlace(place, false));
                        openRoute();
                        return;
                    case 208: {
                        FavoritesStorage.store(savedPlace);
                        new FavoritesScreen(this).changeState(2, place);
                        return;
                    }
                    case 209:
                        openPlaceDetails(place);
                        return;
                    case 210:
                        this.session.put(originKey, place);
                        this.session.put(originFavoriteKey, FavoritesStorage.fromPlace(place, false));
                        FavoritesStorage.store(savedPlace);
                        removeFromStack();
                        goTo(Integer.MIN_VALUE);
                        return;
                    case 219:
                        this.selectedPlace = place;
                        DisplayStack.replaceTop(this);
                        this.parent.onDialogResult(this, 219);
                        return;
                    default:
                        return;
                }
            }

            case 21: // route style list
                // The row index maps back to a style key. After going back, a route summary
                // underneath is rebuilt so its style line updates; otherwise the route is started
                // right away.
                if (commandId >= 100 && commandId < 200) {
                    int[] styleKeys = DeviceHelper.styleKeys(IdTables.ids[0]);
                    int styleKey = styleKeys[commandId - 100];
                    this.session.put(routeStyleKey, new Integer(styleKey));
                    back();
                    Displayable displayable;
                    if ((displayable = DisplayStack.top()) instanceof PageScreen && ((PageScreen) displayable).commandId == Integer.MIN_VALUE) {
                        back();
                        goTo(Integer.MIN_VALUE);
                        return;
                    }
                    BasePage.dismiss();
                    openRoute();
                }
                return;

            case 27: // place detail screen
                handleDetailCommand(commandId);
                return;

            case 32: // city field prompt
                handleSelection(32, commandId);
                return;

            case 33: { // city search results
                // Only rows (100 and up) or -106, which uses the focused row, are accepted. The
                // chosen city and region go into the pending address, and the session is asked to
                // continue with a confirmed city.
                if (commandId < 100 && commandId != -106) return;
                int row = (commandId == -106) ? this.screen.getIndex() : commandId - 100;
                PlaceRecord selected = (PlaceRecord) this.resultList.elementAt(row);
                PlaceRecord currentPlace = (PlaceRecord) this.session.get(addressKey);
                currentPlace.city = selected.city;
                currentPlace.region = selected.region;
                this.cityChosen = true;
                this.session.put(addressKey, currentPlace);
                this.screen.showWait("Getting Address");
                this.session.setSelectionPending(this.cityChosen);
                return;
            }

            case 34: // state field prompt
                handleSelection(34, commandId);
                return;

            default:
                return;
        }
    }

    /**
     * The visible screen's id tells which request this event answers. AirportSearch events: -6
     * failure, 6 error message, 10 several matches (open a list), 11 one match (use it directly).
     * GeocodeTask events 0 to 2 finish a location pick.
     */
    public final void onSessionEvent(SessionStore source, int eventCode) {
        Displayable currentScreen;
        if ((currentScreen = BasePage.current()) instanceof ListScreen)
            this.screen = (ListScreen) currentScreen;
        int commandId = this.screen.commandId;

        if (source instanceof AirportSearch) {
            switch (eventCode) {
                case -6:
                    if (this.screen != null)
                        this.screen.showFailure(this.session.pendingCode);
                    break;
                case 6: {
                    String errorMessage = (String) this.session.get(messageKey);
                    this.screen.showMessage(errorMessage);
                    return;
                }
                case 10:
                    switch (commandId) {
                        case 3:
                        case 6: {
                            // A street or intersection search with several candidate cities first
                            // shows the city list (33); otherwise it shows the address list (19).
                            Boolean isMultiResult = (Boolean) this.session.get(multipleCitiesKey);
                            boolean showList = false;
                            if (isMultiResult != null) showList = isMultiResult.booleanValue();
                            if (showList) {
                                goTo(33);
                                return;
                            }
                            goTo(19);
                            return;
                        }
                        case 9:
                            goTo(19);
                            return;
                        case 15:
                            goTo(18);
                            return;
                        default:
                            return;
                    }
                case 11: {
                    this.fromListing = false;
                    PlaceRecord place = (PlaceRecord) this.session.get(addressKey);
                    switch (commandId) {
                        case 3:
                        case 6:
                        case 9:
                            // A city search result becomes a type-5 place titled with its city
                            // name.
                            if (commandId == 9) {
                                place.type = 5;
                                place.title = place.city;
                            }
                            selectAddress(place);
                            return;
                        case 15:
                            place.type = 4;
                            acceptAddress(place);
                            return;
                        default:
                            return;
                    }
                }
                default:
                    break;
            }
            return;
        }

        if (source instanceof GeocodeTask) {
            switch (eventCode) {
                case 0:
                case 1:
                case 2: {
                    BasePage.clearHistory();
                    PlaceRecord geocodedPlace;
                    // Event 0 takes the geocoded place from the task. Events 1 and 2 keep the
                    // stored coordinate-only place and mark it type 3.
                    if (eventCode != 0) {
                        geocodedPlace = (PlaceRecord) this.session.get(addressKey);
                        geocodedPlace.type = 3;
                    } else {
                        geocodedPlace = (PlaceRecord) this.geocodeTask.get(GeocodeTask.resultKey);
                        this.session.put(addressKey, geocodedPlace);
                    }
                    // Modes 8 and 6 title the place with a timestamp. Mode 8 opens the favorites
                    // save flow, and mode 6 returns it with a matching favorite.
                    if (this.mode == 8 || this.mode == 6) {
                        geocodedPlace.title = FavoritesStorage.timestamp();
                        SavedPlace storedFavorite = FavoritesStorage.fromPlace(geocodedPlace, false);
                        storedFavorite.label = geocodedPlace.title;
                        if (this.mode == 8) {
                            new FavoritesScreen(this).changeState(2, geocodedPlace);
                            return;
                        }
                        if (this.mode == 6) {
                            this.selectedPlace = geocodedPlace;
                            this.selectedFavorite = storedFavorite;
                            this.parent.onDialogResult(this, 219);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Cancel (-4) from any child is passed on to this page's parent unchanged.
     */
    public final void onDialogResult(BasePage source, int optionValue) {
        if (optionValue == -4) {
            this.parent.onDialogResult(this, -4);
            return;
        }

        if (source instanceof FavoritesScreen) {
            FavoritesScreen favorites = (FavoritesScreen) source;
            // Only 0 (picked) and 3 (edited) are handled. After an edit the previous favorites
            // page is shown again; after a pick that page is remembered for later.
            if (optionValue != 0 && optionValue != 3) return;
            if (optionValue == 3) {
                back();
                // The list that the favorite was picked from shows its new label.
                if (this.favoritesScreen != null) Navigator.navigate(this.favoritesScreen, 0);
            } else this.favoritesScreen = favorites;

            this.fromListing = false;
            SavedPlace savedPlace;
            if (favorites.favoritesMode) {
                savedPlace = (SavedPlace) favorites.model.get(FavoritesScreen.favoriteSlot);
                this.session.put(favoriteKey, savedPlace);
            } else {
                savedPlace = (SavedPlace) favorites.model.get(FavoritesScreen.recentSlot);
                this.session.put(recentKey, savedPlace);
            }

            PlaceRecord place = null;
            // Kinds 0 and 2 carry a search listing, so the place comes from its details and
            // fromListing is set; kinds 1 and 3 carry a plain place. Any other kind leaves place
            // null.
            if (savedPlace.kind == 0 || savedPlace.kind == 2) {
                this.fromListing = true;
                this.session.put(listingKey, savedPlace.listing);
                place = savedPlace.listing.details.place;
            } else if (savedPlace.kind == 1 || savedPlace.kind == 3) {
                this.fromListing = false;
                this.session.put(addressKey, savedPlace.place);
                place = savedPlace.place;
            }

            if (this.historyMode) {
                openDetails(savedPlace, place);
                return;
            }

            switch (this.mode) {
                case 0:
                    this.session.put(destinationKey, place);
                    this.session.put(destinationFavoriteKey, savedPlace);
                    // With no default style the stored style is removed, so openRoute shows the
                    // style list first.
                    if (IdTables.settings[0] == Constants.NO_STYLE)
                        this.session.remove(routeStyleKey);
                    openRoute();
                    return;
                case 1:
                    this.session.put(originKey, place);
                    this.session.put(originFavoriteKey, savedPlace);
                    removeFromStack();
                    goTo(Integer.MIN_VALUE);
                    return;
                case 2:
                    DisplayStack.replaceTop(this);
                    this.entryType = 5;
                    this.selectedPlace = place;
                    this.parent.onDialogResult(this, 219);
                    return;
                case 4:
                    this.selectedPlace = place;
                    this.parent.onDialogResult(this, 219);
                    return;
                case 5:
                    // Mode 5 closes both pages before reporting 0 with the favorite under
                    // pickedFavoriteKey.
                    favorites.popScreen();
                    popScreen();
                    this.session.put(pickedFavoriteKey, savedPlace);
                    this.parent.onDialogResult(this, 0);
                    return;
                case 6:
                    this.selectedPlace = place;
                    this.selectedFavorite = FavoritesStorage.copy(savedPlace);
                    this.parent.onDialogResult(this, 219);
                    return;
                case 10:
                    this.session.put(addressKey, place);
                    this.detailSource = 1;
                    goTo(27);
                    return;
                default:
                    return;
            }
        }

        if (source instanceof AddressSearch) {
            AddressSearch search = (AddressSearch) source;
            this.fromListing = true;

            // 0 is one chosen listing, saved and shown in a redrawn detail screen. 1 is a list
            // with a chosen index; detailSource 0 turns on prev and next (229, 230) over the
            // stored listings.
            if (optionValue == 0) {
                SearchResult listing = (SearchResult) search.params.get(AddressSearch.resultKey);
                listing.selected = true;
                this.session.put(listingKey, listing);
                FavoritesStorage.saveResult(listing);
                reshow(1, 27);
            } else if (optionValue == 1) {
                Vector resultsVector = search.results;
                int resultsIndex = search.selectedIndex;
                this.fromCache = search.fromCache;
                this.searchOrigin = search.origin;
                this.sorted = search.sorted;
                this.sourceList = search.sourceList;

                SearchResult listing = (SearchResult) resultsVector.elementAt(resultsIndex);
                this.session.put(listingsKey, resultsVector);
                this.session.put(listingKey, listing);
                this.session.put(listingIndexKey, new Integer(resultsIndex));
                this.session.put(listingCountKey, new Integer(resultsVector.size()));
                this.detailSource = 0;
                goTo(27);
            }
            return;
        }

        if (source instanceof HistoryScreen) {
            HistoryScreen history = (HistoryScreen) source;

            // 0 pushes a cursor place for the detail screen. 2 returns to a listing from the map
            // list; an existing detail screen on top is closed first so the new one is not stacked
            // on it.
            if (optionValue == 1) {
                return;
            } else if (optionValue == 0) {
                PlaceRecord place = history.place;
                this.cursorStack.push(place);
                goTo(27);
            } else if (optionValue == 2) {
                this.fromListing = true;
                this.fromCache = history.fromSearch;
                this.searchOrigin = history.origin;
                this.sorted = history.sorted;
                this.sourceList = history.sourceList;
                Displayable topScreen;
                if ((topScreen = DisplayStack.top()) instanceof PageScreen && ((PageScreen) topScreen).commandId == 27)
                    back();
                this.session.put(listingIndexKey, new Integer(history.index));
                this.session.put(listingsKey, history.items);
                this.session.put(listingKey, history.items.elementAt(history.index));
                this.session.put(listingCountKey, new Integer(history.items.size()));
                this.detailSource = 0;
                goTo(27);
            }
            return;
        }

        if (source instanceof VoiceSearchController) {
            VoiceSearchController voiceController = (VoiceSearchController) source;

            // Options 1 to 4 read the place stored for stages 12, 15, 14 and 13. Option 2 also
            // stores it as the current address.
            if (optionValue == 1) {
                handleAddress((PlaceRecord) voiceController.getStoredItem(12), false, true);
            } else if (optionValue == 2) {
                PlaceRecord selectedAddress = (PlaceRecord) voiceController.getStoredItem(15);
                this.session.put(addressKey, selectedAddress);
                handleAddress(selectedAddress, false, true);
            } else if (optionValue == 3) {
                handleAddress((PlaceRecord) voiceController.getStoredItem(14), false, true);
            } else if (optionValue == 4) {
                handleAddress((PlaceRecord) voiceController.getStoredItem(13), false, true);
            } else if (optionValue == 5) {
                // Option 5 searches near the stored place with the quick result's label and time;
                // a current-location place (type 6) uses AddressSearch mode 0 instead of 3.
                AddressSearch search = new AddressSearch(this, 5, true);
                PlaceRecord searchPlace = (PlaceRecord) voiceController.getStoredItem(14);
                Vector quickResult = (Vector) voiceController.getStoredItem(16);
                String resultLabel = (String) quickResult.elementAt(0);
                Long resultTime = (Long) quickResult.elementAt(1);
                quickResult.elementAt(2);
                search.params.put(AddressSearch.addressKey, searchPlace);
                search.params.put(AddressSearch.queryKey, resultLabel);
                search.params.put(AddressSearch.labelKey, resultLabel);
                search.params.put(AddressSearch.textKey, resultLabel);
                search.params.put(AddressSearch.timeKey, resultTime);
                int searchMode = 3;
                if (searchPlace.type == 6) searchMode = 0;
                search.params.put(AddressSearch.modeKey, new Integer(searchMode));
                search.open();
            } else if (optionValue == 6) {
                this.entryType = 7;
                AddressSearch search = new AddressSearch(this, 6, true);
                Vector routeResults = (Vector) voiceController.getStoredItem(16);
                String confirmText = (String) routeResults.elementAt(0);
                Long confirmTime = (Long) routeResults.elementAt(1);
                Integer pick;
                if ((pick = (Integer) this.session.get(AddressSearch.pickKey)) != null)
                    search.params.put(AddressSearch.pickKey, pick);

                PlaceRecord placeRecord;
                Object searchResult;
                // Without a stored address, only the coordinates of a stored Place are passed to
                // the search.
                if ((placeRecord = (PlaceRecord) this.session.get(AddressSearch.addressKey)) == null
                        && (searchResult = voiceController.getStoredItem(14)) instanceof Place) {
                    Place locationPlace = (Place) searchResult;
                    (placeRecord = new PlaceRecord()).latitude = locationPlace.lat();
                    placeRecord.longitude = locationPlace.lon();
                }
                search.params.put(AddressSearch.addressKey, placeRecord);
                search.params.put(AddressSearch.queryKey, confirmText);
                search.params.put(AddressSearch.labelKey, confirmText);
                search.params.put(AddressSearch.textKey, confirmText);
                search.params.put(AddressSearch.timeKey, confirmTime);
                search.params.put(AddressSearch.modeKey, new Integer(7));
                search.open();
            } else if (optionValue == 7) {
                // Option 7 falls back to typed entry: the recognised text fills the matching form,
                // chosen by the voice mode and the stage it reached, and the form opens with
                // voiceInput set.
                this.voiceInput = true;
                String queryText = voiceController.queryText;
                switch (voiceController.searchMode) {
                    case 41:
                        if (voiceController.stage == 14) {
                            this.session.put(cityKey, queryText);
                            openNext(9);
                            BasePage.dismiss();
                        } else if (voiceController.stage == 16) {
                            if (voiceController.getStoredItem(14) instanceof PlaceRecord) {
                                PlaceRecord searchResponse = (PlaceRecord) voiceController.getStoredItem(14);
                                int searchMode = 2;
                                if (this.mode == 7) searchMode = 3;
                                AddressSearch search;
                                (search = new AddressSearch(this, searchMode, true)).params.put(AddressSearch.addressKey, searchResponse);
                                search.params.put(AddressSearch.textKey, voiceController.queryText);
                                search.params.put(AddressSearch.resolvedKey, new Boolean(true));
                                search.params.put(AddressSearch.modeKey, new Integer(5));
                                search.open();
                            } else if (voiceController.getStoredItem(14) instanceof Place) {
                                AddressSearch search;
                                (search = new AddressSearch(this, 3, true)).params.put(AddressSearch.textKey, voiceController.queryText);
                                search.params.put(AddressSearch.resolvedKey, new Boolean(true));
                                search.open();
                            }
                        }
                        break;
                    case 42:
                        if (voiceController.stage == 14) {
                            this.session.put(cityKey, queryText);
                            openNext(9);
                            BasePage.dismiss();
                        } else if (voiceController.stage == 12) {
                            this.session.put(streetKey, queryText);
                            PlaceRecord place = (PlaceRecord) voiceController.getStoredItem(14);
                            String city = place.city;
                            String state = place.region;
                            this.session.put(cityFieldKey, city);
                            this.session.put(stateFieldKey, state);
                            openNext(3);
                            BasePage.dismiss();
                        }
                        break;
                    case 43:
                        if (voiceController.stage == 14) {
                            this.session.put(cityKey, queryText);
                            openNext(9);
                            BasePage.dismiss();
                        } else if (voiceController.stage == 12) {
                            this.session.put(street1Key, queryText);
                            PlaceRecord place = (PlaceRecord) voiceController.getStoredItem(14);
                            String city = place.city;
                            String state = place.region;
                            this.session.put(crossCityKey, city);
                            this.session.put(crossStateKey, state);
                            openNext(6);
                            BasePage.dismiss();
                        } else if (voiceController.stage == 13) {
                            PlaceRecord place = (PlaceRecord) voiceController.getStoredItem(14);
                            String city = place.city;
                            String state = place.region;
                            PlaceRecord firstStreet = (PlaceRecord) voiceController.getStoredItem(12);
                            String street = "";
                            if (firstStreet != null) street = firstStreet.subtitle;
                            this.session.put(street1Key, street);
                            this.session.put(street2Key, queryText);
                            this.session.put(crossCityKey, city);
                            this.session.put(crossStateKey, state);
                            this.session.put(focusIndexKey, new Integer(1));
                            openNext(6);
                            BasePage.dismiss();
                        }
                        break;
                    case 44:
                        this.session.put(cityKey, queryText);
                        openNext(9);
                        BasePage.dismiss();
                        break;
                    case 45:
                        this.session.put(airportTextKey, queryText);
                        openNext(15);
                        BasePage.dismiss();
                        break;
                    default:
                        break;
                }
            }
            return;
        }

        switch (optionValue) {
            case -3:
                this.screen.finish();
                BasePage.dismiss();
                break;
            default:
                break;
        }
    }

    // Route service request

    private static void requestRoute(boolean clearOnly) {
        if (clearOnly) {
            AppContext.routes.clearCache();
            ConfigProvider.instance().sendCode(822);
            return;
        }
        int routeStyleKey = IdTables.settings[0];
        DataBuffer dataBuffer = AppContext.dataStore.load("6");
        RoutePoint[] routePoints = AppContext.routes.plan(dataBuffer, routeStyleKey);
        try {
            AppContext.routes.send(routePoints, ConfigProvider.instance().url());
        } catch (Exception e) {
            // a failed send is ignored
        }
    }

    /**
     * Final handling of a chosen address, by mode: 2, 4 and 6 return 219, 1 sets the origin, 0
     * shows details or starts the route, 5 returns a favorite, 11 shows place details.
     */
    private void handleAddress(PlaceRecord addr, boolean showDetails, boolean fromVoice) {
        // While a voice search is running, let it advance to its next step first
        if (this.voiceInput) {
            boolean onListScreen = false;
            PageScreen current;
            if ((current = (PageScreen) BasePage.current()) instanceof ListScreen) {
                // On a ready intersection form or the address list, the pick is treated as final
                // and is not fed to the voice steps.
                if (this.intersectionReady && (current.commandId == 6 || current.commandId == 19)) {
                    onListScreen = true;
                }
            }
            // If feedVoice started another voice step, this call ends here and the place waits in
            // the controller.
            if (!onListScreen && feedVoice(this.voiceSearch.searchMode, this.voiceSearch.stage, addr, false, this.voiceSearch)) return;
        }

        this.fromListing = false;

        SavedPlace favorite = FavoritesStorage.fromPlace(addr, false);
        if (this.mode == 2 || this.mode == 6 || this.mode == 4) {
            // selectedPlace normally comes from the session. A voice pick uses addr instead in
            // modes 2 and 4; mode 4 also clears every page and the route cache first.
            this.selectedPlace = (PlaceRecord) this.session.get(addressKey);
            if (fromVoice) {
                if (this.mode == 2)
                    this.selectedPlace = addr;
                else if (this.mode == 4) {
                    BasePage.popAll();
                    requestRoute(true);
                    this.selectedPlace = addr;
                }
            }
            this.selectedFavorite = favorite;
            FavoritesStorage.store(this.selectedFavorite);
            DisplayStack.replaceTop(this);
            this.parent.onDialogResult(this, 219);

        } else if (this.mode == 1) {
            this.session.put(originKey, addr);
            this.session.put(originFavoriteKey, FavoritesStorage.fromPlace(addr, false));
            removeFromStack();
            goTo(Integer.MIN_VALUE);

        } else if (this.mode == 0) {
            if (!showDetails) {
                // A single match from the session's controller opens the detail screen (20) with
                // that match as a notice instead of routing at once.
                if (this.session.controller.matches != null && this.session.controller.matches.size() == 1) {
                    this.detailSource = 3;
                    goTo(20);
                    BasePage.showNotice((String) this.session.controller.matches.elementAt(0), 2);
                } else {
                    this.session.put(destinationKey, addr);
                    this.session.put(destinationFavoriteKey, favorite);
                    BasePage.clearHistory();
                    if (fromVoice) requestRoute(false);
                    if (IdTables.settings[0] == Constants.NO_STYLE)
                        this.session.remove(routeStyleKey);
                    openRoute();
                }
            } else {
                this.detailSource = 3;
                goTo(27);
            }

        } else if (this.mode == 5) {
            FavoritesStorage.store(favorite);
            popScreen();
            this.session.put(pickedFavoriteKey, favorite);
            this.parent.onDialogResult(this, 0);

        } else if (this.mode == 11) {
            if (fromVoice) requestRoute(true);
            openPlaceDetails(addr);
        }
    }

    private void acceptAddress(PlaceRecord place) {
        handleAddress(place, true, false);
    }

    private void selectAddress(PlaceRecord place) {
        handleAddress(place, false, false);
    }

    /**
     * Synchronized because the search thread delivers results. Mode 4 (airports) skips the popup
     * while the screen is busy. Mode 1 (cities) shows "city,region" strings but keeps the records
     * in suggestions, so a picked index maps back to a PlaceRecord; for example city "Austin" and
     * region "TX" show as "Austin,TX".
     */
    public final synchronized void updateLocations(Vector results, int searchMode) {
        if (searchMode == 4) {
            this.suggestions = results;
            if (this.suggestionList != null && !this.screen.isBusy())
                this.suggestionList.update(results);
        } else if (searchMode == 5) {
            this.suggestions = results;
            if (this.suggestionList != null)
                this.suggestionList.update(results);
        } else if (searchMode == 1) {
            this.suggestions = results;
            Vector cached = new Vector();
            if (results != null && results.size() > 0) {
                for (int i = 0; i < results.size(); i++) {
                    String cityPart = ((PlaceRecord) results.elementAt(i)).city;
                    String statePart = ((PlaceRecord) results.elementAt(i)).region;
                    cached.addElement(new StringBuffer().append(cityPart).append(",").append(statePart).toString());
                }
            }
            if (this.suggestionList != null)
                this.suggestionList.update(cached);
        }
    }

    /**
     * Cancel goes back through the base handler; dial calls the number saved by the last callForm.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand)
            super.handleCommand(displayable);
        else if (command == dialCommand)
            AppContext.instance().dial(phoneNumber);
    }

    /**
     * Null or empty returns false; otherwise a linear search with exact, case-sensitive matching.
     */
    private static boolean isStateCode(String code) {
        if (code != null && code.length() != 0) {
            boolean found;
            found = false;
            for (int i = 0; i < stateCodes.length; i++) {
                if (stateCodes[i].equals(code)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
        return false;
    }

    /**
     * City and state exclude zip. With focus on city or state, or elsewhere, any city or state
     * text disables zip; with focus on zip, any zip text disables city and state. For example
     * typing "Dallas" disables zip, and clearing it enables zip again.
     */
    private void updateButtons(int cityIndex, int stateIndex, int zipIndex) {
        if (this.screen.getIndex() == cityIndex || this.screen.getIndex() == stateIndex) {
            if (this.screen.valueOf(stateIndex) != null && this.screen.valueOf(stateIndex).length() > 0
                    || this.screen.valueOf(cityIndex) != null && this.screen.valueOf(cityIndex).length() > 0)
                this.screen.item(zipIndex).setEnabled(false);
            else
                this.screen.item(zipIndex).setEnabled(true);
        } else if (this.screen.getIndex() == zipIndex) {
            if (this.screen.valueOf(zipIndex) != null && this.screen.valueOf(zipIndex).length() > 0) {
                this.screen.item(cityIndex).setEnabled(false);
                this.screen.item(stateIndex).setEnabled(false);
            } else {
                this.screen.item(cityIndex).setEnabled(true);
                this.screen.item(stateIndex).setEnabled(true);
            }
        } else {
            if (this.screen.valueOf(stateIndex) != null && this.screen.valueOf(stateIndex).length() > 0
                    || this.screen.valueOf(cityIndex) != null && this.screen.valueOf(cityIndex).length() > 0)
                this.screen.item(zipIndex).setEnabled(false);
            else
                this.screen.item(zipIndex).setEnabled(true);
        }
    }

    /**
     * Shows or hides Done only when readiness changes, with the selected action 4 when shown and
     * -1 when hidden. For the intersection form it also records strict readiness in
     * intersectionReady.
     */
    private void updateFieldButtons(int formType) {
        if (formType == 3) {
            if (isFormReadyLoose(0, -1, 1, 2, 3)) {
                if (this.screen.item(4) != null && !((FormField) this.screen.item(4)).selected) {
                    setItemEnabled(4, 4, true);
                }
            } else if (this.screen.item(4) != null && ((FormField) this.screen.item(4)).selected) {
                setItemEnabled(4, -1, false);
            }
        } else if (formType == 6) {
            this.intersectionReady = isFormReady(0, 1, 2, 3, 4);
            if (isFormReadyLoose(0, 1, 2, 3, 4)) {
                if (this.screen.item(5) != null && !((FormField) this.screen.item(5)).selected) {
                    setItemEnabled(5, 4, true);
                }
            } else if (this.screen.item(5) != null && ((FormField) this.screen.item(5)).selected) {
                setItemEnabled(5, -1, false);
            }
        }
    }

    private void setItemEnabled(int itemIndex, int action, boolean enabled) {
        this.screen.item(itemIndex).setVisible(enabled);
        ((FormField) this.screen.item(itemIndex)).showing = enabled;
        this.screen.setSelected(action);
    }

    /**
     * The street, and the cross street when its index is not -1, must be non-blank; then either
     * city and state are non-blank with the city field enabled, or the zip is non-blank with the
     * zip field enabled.
     */
    private boolean isFormReady(int streetIndex, int crossStreetIndex, int cityIndex, int stateIndex, int zipIndex) {
        if (this.screen.valueOf(streetIndex) == null || this.screen.valueOf(streetIndex).trim().length() == 0)
            return false;
        if (crossStreetIndex != -1) {
            if (this.screen.valueOf(crossStreetIndex) == null || this.screen.valueOf(crossStreetIndex).trim().length() == 0)
                return false;
        }
        return (this.screen.valueOf(cityIndex) != null && this.screen.valueOf(cityIndex).trim().length() > 0 &&
                this.screen.valueOf(stateIndex) != null && this.screen.valueOf(stateIndex).trim().length() > 0 &&
                ((FormField) this.screen.item(cityIndex)).enabled) ||
                (this.screen.valueOf(zipIndex) != null && this.screen.valueOf(zipIndex).trim().length() > 0 &&
                        ((FormField) this.screen.item(zipIndex)).enabled);
    }

    /**
     * Same as isFormReady, except that the cross-street check is skipped while voiceInput is set.
     */
    private boolean isFormReadyLoose(int streetIndex, int crossStreetIndex, int cityIndex, int stateIndex, int zipIndex) {
        if (this.screen.valueOf(streetIndex) == null || this.screen.valueOf(streetIndex).trim().length() == 0)
            return false;
        if (!this.voiceInput && crossStreetIndex != -1) {
            if (this.screen.valueOf(crossStreetIndex) == null || this.screen.valueOf(crossStreetIndex).trim().length() == 0)
                return false;
        }
        return (this.screen.valueOf(cityIndex) != null && this.screen.valueOf(cityIndex).trim().length() > 0 &&
                this.screen.valueOf(stateIndex) != null && this.screen.valueOf(stateIndex).trim().length() > 0 &&
                ((FormField) this.screen.item(cityIndex)).enabled) ||
                (this.screen.valueOf(zipIndex) != null && this.screen.valueOf(zipIndex).trim().length() > 0 &&
                        ((FormField) this.screen.item(zipIndex)).enabled);
    }

    /**
     * A listing is stored as a favorite entry only when no cursor place is active; otherwise the
     * place itself is stored before the place view opens.
     */
    private void openPlaceDetails(PlaceRecord place) {
        boolean hasCursor = this.cursorStack.size() > 0;
        SavedPlace favorite;
        if (this.fromListing && !hasCursor) {
            SearchResult listing = (SearchResult) this.session.get(listingKey);
            favorite = FavoritesStorage.fromResult(listing, false);
        } else {
            favorite = FavoritesStorage.fromPlace(place, false);
        }
        FavoritesStorage.store(favorite);
        this.historyScreen = new HistoryScreen(this, HistoryScreen.MODE_PLACE);
        this.historyScreen.showPlace(place);
    }

    private void openDetails(SavedPlace option, PlaceRecord place) {
        FavoritesStorage.store(option);
        this.historyScreen = new HistoryScreen(this, HistoryScreen.MODE_PLACE);
        this.historyScreen.showPlace(place);
    }

    /**
     * Showing this page starts the route with the current session values.
     */
    public final void onShow() throws Exception {
        openRoute();
    }

    public final void onTick(long remaining) throws Exception {
        int seconds;
        // remaining is in milliseconds; for example 4500 gives 4 and the label shows "<5>", so the
        // last second reads "<1>" rather than "<0>". Item 3 is the "Get Route" button of the route
        // summary.
        if ((seconds = (int) remaining / 1000) != this.lastSecond) {
            this.lastSecond = seconds;
            this.screen.item(3).setLabel(new StringBuffer().append("Get Route        <").append(seconds + 1).append(">").toString());
        }
    }

    /**
     * A style is required. With none stored and the default set to NO_STYLE, the style list opens,
     * and its choice calls openRoute again. start receives the destination before the origin.
     */
    private void openRoute() {
        Integer style = (Integer) this.session.get(routeStyleKey);
        if (style == null) {
            int defaultStyle;
            if ((defaultStyle = IdTables.settings[0]) == Constants.NO_STYLE) {
                goTo(21);
                return;
            }
            this.session.put(routeStyleKey, new Integer(defaultStyle));
        }

        ImageLoader.clear();
        AppContext.cache = null;
        AirportSearch.clearAirports();
        PlaceRecord place = (PlaceRecord) this.session.get(originKey);
        PlaceRecord place2 = (PlaceRecord) this.session.get(destinationKey);

        // In mode 7 under a running RouteRunner, that runner is stopped, this page takes over its
        // parent, skipping a RouteScreen in between, and the display stack is trimmed and
        // compacted.
        if (this.mode == 7 && this.parent instanceof RouteRunner) {
            RouteRunner runner = (RouteRunner) this.parent;
            BasePage runnerPage = runner;
            runner.stop();
            this.parent = runnerPage.parent;
            if (this.parent instanceof RouteScreen) this.parent = this.parent.parent;
            DisplayStack.remove(0, DisplayStack.indexOf(this) - 1);
            DisplayStack.compact();
        }

        this.routeRunner = new RouteRunner(this);
        this.routeRunner.start(place2, place, ((Integer) this.session.get(routeStyleKey)).intValue());
        RouteRunner.lastDestination = ConfigProvider.format(place2);

        SavedPlace favorite;
        // The destination's favorite entry, when present, is stored each time a route starts.
        if ((favorite = (SavedPlace) this.session.get(destinationFavoriteKey)) != null)
            FavoritesStorage.store(favorite);
    }

    /**
     * Rebuilds the street (3) or intersection (6) form from the values saved on back, defaulting
     * to enabled fields and a hidden Done; the index arguments must match the layout added below.
     */
    private ListScreen buildForm(int formMode, int streetIndex, int crossStreetIndex, int cityIndex, int stateIndex, int zipIndex, int doneIndex) {
        String street = "";
        String street1 = "";
        String street2 = "";
        String city = "";
        String state = "";
        String zip = "";
        boolean cityEnabled = true;
        boolean stateEnabled = true;
        boolean zipEnabled = true;
        boolean checked = false;

        if (formMode == 3) {
            street = (String) this.session.get(streetKey);
            city = (String) this.session.get(cityFieldKey);
            state = (String) this.session.get(stateFieldKey);
            zip = (String) this.session.get(zipFieldKey);

            Boolean cityEnabledObj = (Boolean) this.session.get(cityEnabledKey);
            if (cityEnabledObj != null) cityEnabled = cityEnabledObj.booleanValue();
            Boolean stateEnabledObj = (Boolean) this.session.get(stateEnabledKey);
            if (stateEnabledObj != null) stateEnabled = stateEnabledObj.booleanValue();
            Boolean zipEnabledObj = (Boolean) this.session.get(zipEnabledKey);
            if (zipEnabledObj != null) zipEnabled = zipEnabledObj.booleanValue();
            Boolean checkedObj = (Boolean) this.session.get(doneShownKey);
            if (checkedObj != null) checked = checkedObj.booleanValue();

        } else if (formMode == 6) {
            street1 = (String) this.session.get(street1Key);
            street2 = (String) this.session.get(street2Key);
            city = (String) this.session.get(crossCityKey);
            state = (String) this.session.get(crossStateKey);
            zip = (String) this.session.get(crossZipKey);

            Boolean cityEnabledObj = (Boolean) this.session.get(crossCityEnabledKey);
            if (cityEnabledObj != null) cityEnabled = cityEnabledObj.booleanValue();
            Boolean stateEnabledObj = (Boolean) this.session.get(crossStateEnabledKey);
            if (stateEnabledObj != null) stateEnabled = stateEnabledObj.booleanValue();
            Boolean zipEnabledObj = (Boolean) this.session.get(crossZipEnabledKey);
            if (zipEnabledObj != null) zipEnabled = zipEnabledObj.booleanValue();
            Boolean checkedObj = (Boolean) this.session.get(crossDoneShownKey);
            if (checkedObj != null) checked = checkedObj.booleanValue();
        }

        AddressForm form = new AddressForm();
        form.owner = this;
        form.commandId = formMode;
        form.setKind(2);
        form.setTitle("Address");

        if (formMode == 3) {
            form.addField("Street:", street, 4, 30);
            form.item(streetIndex).editor.mandatory = true;
            form.item(streetIndex).setType(1);
            form.item(streetIndex).setHint("enter number & name");
            form.item(streetIndex).setLocked(true);
            this.streetHasSpace = false;
        } else if (formMode == 6) {
            form.setTitle("Intersection");
            form.addField("Street 1", street1, 4, 30);
            form.addField("Street 2", street2, 4, 30);
            form.item(streetIndex).editor.mandatory = true;
            form.item(crossStreetIndex).editor.mandatory = true;
            form.item(streetIndex).setHint("example:  mary ave");
            form.item(crossStreetIndex).setHint("example: main st");
            form.item(streetIndex).setLocked(true);
            form.item(crossStreetIndex).setLocked(true);
        }

        form.addInput("City:  ", city, 4, -1);
        form.addInput("State/Province:  ", state, 3, 2);
        form.addInput("Or Zip/Postcode:", zip, 4, 7);
        form.addItem("Done", 4, 203);

        form.item(cityIndex).editor.mandatory = true;
        form.item(stateIndex).editor.mandatory = true;
        form.item(zipIndex).editor.mandatory = true;

        form.item(cityIndex).required = true;
        form.item(stateIndex).required = true;
        form.item(doneIndex).setVisible(checked);
        ((FormField) form.item(doneIndex)).showing = checked;
        form.item(cityIndex).setEnabled(cityEnabled);
        form.item(stateIndex).setEnabled(stateEnabled);
        form.item(zipIndex).setEnabled(zipEnabled);
        form.item(cityIndex).setHint("enter city");
        form.item(stateIndex).setHint("enter state");
        form.item(zipIndex).setHint("enter zip");

        // focusIndexKey is a one-shot focus request, set by the voice fallback, and is removed
        // after use.
        Object index;
        if ((index = this.session.get(focusIndexKey)) != null && index instanceof Integer) {
            form.setIndex(((Integer) index).intValue());
            this.session.remove(focusIndexKey);
        }

        ConfigProvider.showTip(1, Tips.addressHint, form);
        return form;
    }

    /**
     * Validates the address form fields, builds a PlaceRecord, and submits for geocoding.
     */
    private void validateAndSubmit(int streetIndex, int crossStreetIndex,
                                   int cityIndex, int stateIndex,
                                   int zipIndex, boolean manual) {
        // An enabled state field must hold a known code. Otherwise an enabled zip must be five
        // digits, or seven characters with a space at index 3: "12345" and "A1B 2C3" pass, "1234"
        // fails. The focus moves to the failing field.
        if (((FormField) this.screen.item(stateIndex)).enabled) {
            String stateCode;
            if (!isStateCode(stateCode = this.screen.valueOf(stateIndex))) {
                if (crossStreetIndex == -1)
                    this.screen.setIndex(2);
                else
                    this.screen.setIndex(3);

                this.screen.showMessage(new StringBuffer().append("Your entry \"")
                        .append(stateCode).append("\" does not match any State.").toString());
                return;
            }
        } else if (((FormField) this.screen.item(zipIndex)).enabled) {
            String zipCode;
            boolean valid;
            valid = false;

            if ((zipCode = this.screen.valueOf(zipIndex).trim()).trim().length() == 5) {
                valid = true;
                for (int i = 0; i < 5; i++) {
                    char ch;
                    if ((ch = zipCode.charAt(i)) < '0' || ch > '9') {
                        valid = false;
                        break;
                    }
                }
            } else if (zipCode.trim().length() == 7 && zipCode.charAt(3) == ' ')
                valid = true;

            if (!valid) {
                if (crossStreetIndex == -1)
                    this.screen.setIndex(3);
                else
                    this.screen.setIndex(4);

                this.screen.showMessage("Invalid Zip or Postal code.");
                return;
            }
        }

        if (this.searchThread != null) {
            this.searchThread.cancel();
            this.searchThread = null;
        }

        PlaceRecord place = new PlaceRecord();
        // An intersection subtitle joins the streets as "first AT second".
        if (crossStreetIndex == -1)
            place.subtitle = this.screen.valueOf(streetIndex);
        else
            place.subtitle = new StringBuffer().append(this.screen.valueOf(streetIndex))
                    .append(" AT ").append(this.screen.valueOf(crossStreetIndex)).toString();

        // Enabled city and state are sent; otherwise only the postcode.
        if (((FormField) this.screen.item(cityIndex)).enabled) {
            place.city = this.screen.valueOf(cityIndex);
            place.region = this.screen.valueOf(stateIndex);
        } else
            place.postcode = this.screen.valueOf(zipIndex);

        if (crossStreetIndex == -1)
            this.screen.setIndex(1);
        else
            this.screen.setIndex(2);

        this.session.put(addressKey, place);
        this.screen.showWait("Getting Address");
        // The result arrives in onSessionEvent; manual carries cityChosen.
        this.session.setSelectionPending(manual);
    }

    private void refreshForm() {
        SearchResult listing = null;
        PlaceDetails details = null;
        // With a cursor place on the stack, it replaces every other source (4 with a city, 5
        // without). Otherwise the place comes from the listing, an airport pick (source 3) or the
        // stored address.
        boolean fromCursor = this.cursorStack.size() > 0;
        int source = this.detailSource;

        PlaceRecord place;
        String title = "";
        if (!fromCursor) {
            if (this.fromListing) {
                details = (listing = (SearchResult) this.session.get(listingKey)).details;
                // Source 0 clears the screen and turns on prev and next (229, 230) with the
                // listing count and index, for the "n of m" position.
                if (this.detailSource == 0) {
                    this.screen.clearItems();
                    this.screen.setMode(2, 229);
                    this.screen.setMode(5, 230);
                    this.screen.totalCount = ((Integer) this.session.get(listingCountKey)).intValue();
                    this.screen.currentIndex = ((Integer) this.session.get(listingIndexKey)).intValue();
                }
                place = details.place;
                this.session.put(addressKey, place);
                title = details.name;
            } else if (this.detailSource == 3) {
                title = "Airport";
                (place = (PlaceRecord) this.session.get(addressKey)).type = 4;
                place.title = (String) this.session.get(airportCodeKey);
            } else {
                place = (PlaceRecord) this.session.get(addressKey);
                if ((place.title == null || place.title.trim().length() == 0) && place.subtitle != null)
                    place.title = place.subtitle;
                title = place.title;
            }
        } else if ((place = (PlaceRecord) this.cursorStack.peek()).city != null && place.city.length() != 0) {
            source = 4;
        } else {
            source = 5;
        }

        // Without a city only the coordinates can be shown
        boolean noCity;
        // Source 5 or a place with no city counts as no city, and only coordinates are shown.
        noCity = source == 5 || place.city == null || place.city.length() == 0;

        if (source == 1)
            title = ((SavedPlace) this.session.get(favoriteKey)).label;
        else if (source == 6)
            title = "Current Location";
        else if (source == 2) {
            if (!this.fromListing) {
                if ((place = (PlaceRecord) this.session.get(addressKey)).type == 4)
                    title = "Airport";
                else if (place.type == 5)
                    title = place.city;
                else if (place.type == 0)
                    title = "Address";
            }
        } else if (source == 4 || source == 5)
            title = "Cursor Address";

        this.screen.setTitle(title);
        if (this.fromListing && !fromCursor) {
            if (details != null) {
                // A description is split into lines at "\n"; for example "a\nb" becomes ["a","b"].
                // Listings with a summary or description get a multi-line item, the others a plain
                // summary.
                if (details.summary != null && details.summary.length() > 0 || details.description != null && details.description.length() > 0) {
                    Vector vector = new Vector();
                    if (details.description != null && details.description.length() > 0) {
                        String notevalue = details.description;
                        int lineEnd = details.description.indexOf("\n");
                        while (lineEnd != -1) {
                            vector.addElement(notevalue.substring(0, lineEnd));
                            notevalue = notevalue.substring(lineEnd + 1);
                            lineEnd = notevalue.indexOf("\n");
                        }
                        vector.addElement(notevalue);
                    }
                    this.screen.addMulti(null, ConfigProvider.format(place), -1, -1, vector);
                } else if (details.distance > 0) {
                    this.screen.addSummary(null, ConfigProvider.format(place), -1, -1);
                    if (place.title == null || place.title.length() == 0) {
                        place.title = details.name;
                        this.session.put(addressKey, place);
                    }
                } else {
                    this.screen.addSummary(null, ConfigProvider.format(place), -1, -1);
                }
            }
        } else if (noCity) {
            // Puts a decimal point five digits from the right of the stored integer. For example,
            // latitude 3741234 becomes "37.41234" and -12212345 becomes "-122.12345".
            String latFormatted = DisplayFormat.formatDegrees(place.latitude);
            String lonFormatted = DisplayFormat.formatDegrees(place.longitude);
            this.screen.addSummary(null, new StringBuffer().append("  Lat = ").append(latFormatted).append("@").append("  Lon = ").append(lonFormatted).toString(), -1, -1);
        } else {
            this.screen.addSummary(null, ConfigProvider.format(place), -1, -1);
        }

        // The primary action is skipped in mode 10, for cursor places, in mode 5 without a city,
        // and in mode 0 without a city or for the current location. Modes 0, 7, and 3 when
        // AddressSearch.showDistance is set, add "[distance]" for source-0 listings.
        if (this.mode != 10 && (!noCity || this.mode != 5) && (!noCity && source != 6 || this.mode != 0) && !fromCursor) {
            String actionLabel = this.actionLabels[this.mode];
            if (this.mode == 4) actionLabel = "View Map";
            if ((this.mode == 0 || this.mode == 7 || this.mode == 3 && AddressSearch.showDistance) && this.fromListing && source == 0
                    && details != null && details.distance > 0)
                actionLabel = new StringBuffer().append(actionLabel).append(" [").append(DisplayFormat.formatDistance((long) details.distance)).append("]").toString();
            this.screen.addItem(actionLabel, 4, this.actionIds[this.mode]);
        }

        // The phone number is kept under phoneKey for the call screen (35) opened by command 218.
        if (this.fromListing && !fromCursor && details.phone != null && details.phone.length() > 0) {
            this.session.put(phoneKey, details.phone);
            this.screen.addItem(new StringBuffer().append("Call ").append(details.phone).toString(), 4, 218);
        }

        // An extra "Drive To" (207) appears in history mode and modes 10 and 4 for places with a
        // city that are not the current location, and always for cursor places.
        if ((this.historyMode || this.mode == 10 || this.mode == 4) && !noCity && source != 6 || fromCursor)
            this.screen.addItem("Drive To", 4, 207);

        if (this.fromListing && !fromCursor && listing.hasReviews) {
            if (listing.reviewCount > 0)
                this.screen.addCounted("View Reviews", listing.reviewCount, 4, 225);
            else
                this.screen.addItem("View Reviews", 4, 225);
        }

        if (!fromCursor && this.mode != 11 && this.mode != 4)
            this.screen.addItem("View Map", 4, 209);

        // Outside modes 0 and 6, or for a cursor place, favorites (source 1) get "Edit" (231) and
        // the rest "Save To Favorites" (208). Favorites and recents also get "Delete" (232).
        if (this.mode != 0 && this.mode != 6 || fromCursor) {
            if (source != 1)
                this.screen.addItem("Save To Favorites", 4, 208);
            else
                this.screen.addItem("Edit", 4, 231);
        }

        if (source == 1 || source == 2)
            this.screen.addItem("Delete", 4, 232);

        // Item 0 is the summary; it is disabled and hidden from focus, so focus starts at the
        // first button.
        this.screen.item(0).setEnabled(false);
        ((FormField) this.screen.item(0)).showing = false;
        this.screen.setIndex(1);
    }

    /**
     * Handles commands on the route summary screen.
     */
    private void handleSpecial(int commandId) {
        // -107 is ignored, -106 acts like "Get Route" through openWith, 36 closes a selected popup
        // menu, and 211 starts the route.
        if (commandId == -107) {
            return;
        } else if (commandId == -106) {
            openWith(this.screen, 211);
        } else if (commandId == 36) {
            if (this.screen.menu != null && ((FormField) this.screen.menu).selected) {
                this.screen.menu.dismiss();
            }
        } else if (commandId == 211) {
            openRoute();
        }
    }

    /**
     * Removes the parent address screen from the display stack.
     */
    private void removeFromStack() {
        // The parent start-menu RouteScreen and the pages after it are removed from the display
        // stack, and this page reports to that screen's parent from now on.
        if (this.parent instanceof RouteScreen) {
            BasePage parentScreen;
            DisplayStack.remove(DisplayStack.indexOf(parentScreen = (RouteScreen) this.parent), DisplayStack.countAfter(parentScreen));
            this.parent = parentScreen.parent;
        }
    }

    /**
     * Handles detail command for favorites/place/list detail screens.
     */
    private void handleDetailCommand(int commandId) {
        if (commandId == -109) {
            return;
        }

        // A cursor place overrides the stored address. The favorite comes from the stored favorite
        // (source 1), the recent (source 2), the listing, or else is built from the place.
        int source = this.detailSource;
        boolean fromCursor = this.cursorStack.size() > 0;

        PlaceRecord place = (PlaceRecord) this.session.get(addressKey);
        if (fromCursor) {
            place = (PlaceRecord) this.cursorStack.peek();
            source = 4;
            if (place.city == null || place.city.length() == 0)
                source = 5;
        }

        SavedPlace favorite;
        if (source == 1)
            favorite = (SavedPlace) this.session.get(favoriteKey);
        else if (source == 2)
            favorite = (SavedPlace) this.session.get(recentKey);
        else if (this.fromListing && !fromCursor)
            favorite = FavoritesStorage.fromResult((SearchResult) this.session.get(listingKey), false);
        else
            favorite = FavoritesStorage.fromPlace(place, false);

        switch (commandId) {
            case -112:
                // -112 is the delete confirmation mapped from button 64 in the confirm dialog
                // below; the favorites page receives 1.
                back();
                this.favoritesScreen.onDialogResult(this, 1);
                break;

            case 207:
                this.session.put(destinationKey, place);
                this.session.put(destinationFavoriteKey, favorite);
                FavoritesStorage.store(favorite);
                if (IdTables.settings[0] == Constants.NO_STYLE)
                    this.session.remove(routeStyleKey);
                openRoute();
                return;

            case 208: {
                FavoritesStorage.store(favorite);
                FavoritesScreen favoritesScreen = new FavoritesScreen(this);
                // Listing sources save the SearchResult itself; all other cases save the plain
                // place.
                if (!fromCursor && (source == 0 || source == 2 && this.fromListing)) {
                    favoritesScreen.changeState(2, this.session.get(listingKey));
                    return;
                }
                favoritesScreen.changeState(2, place);
                return;
            }

            case 209:
                // For source 0 the map shows the whole listing set at the current index with the
                // saved search context; otherwise it shows the single place.
                if (source == 0 && !fromCursor) {
                    Vector listings = (Vector) this.session.get(listingsKey);
                    int index = ((Integer) this.session.get(listingIndexKey)).intValue();
                    FavoritesStorage.store(favorite);
                    new HistoryScreen(this, HistoryScreen.MODE_LIST).showResults(listings, index, this.fromCache, this.searchOrigin, this.sorted, this.sourceList);
                    return;
                }
                openDetails(favorite, place);
                return;

            case 210:
                this.session.put(originKey, place);
                this.session.put(originFavoriteKey, favorite);
                FavoritesStorage.store(favorite);
                removeFromStack();
                goTo(Integer.MIN_VALUE);
                return;

            case 218:
                FavoritesStorage.store(favorite);
                goTo(35);
                return;

            case 219:
                this.selectedPlace = place;
                this.selectedFavorite = favorite;
                DisplayStack.replaceTop(this);
                this.parent.onDialogResult(this, 219);
                return;

            case 225: {
                FavoritesStorage.store(favorite);
                new AddressSearch(this, 1).show(this.session.get(listingKey));
                return;
            }

            case 226:
                if (AppContext.featureEnabled(1)) {
                    FavoritesStorage.store(favorite);
                    return;
                }
                BasePage.showError("Feature is not available.");
                return;

            case 229: {
                // Previous does nothing at index 0 and next does nothing at the last index; for
                // example with 3 listings at index 2, 230 is ignored. Otherwise the index and the
                // listing are updated and the detail screen is redrawn.
                int index = ((Integer) this.session.get(listingIndexKey)).intValue();
                Vector listings = (Vector) this.session.get(listingsKey);
                if (index == 0) return;
                index--;
                this.session.put(listingIndexKey, new Integer(index));
                this.session.put(listingKey, listings.elementAt(index));
                reshow(1, 27);
                return;
            }

            case 230: {
                Vector listings = (Vector) this.session.get(listingsKey);
                int index;
                if ((index = ((Integer) this.session.get(listingIndexKey)).intValue()) == listings.size() - 1)
                    return;
                index++;
                this.session.put(listingIndexKey, new Integer(index));
                this.session.put(listingKey, listings.elementAt(index));
                reshow(1, 27);
                return;
            }

            case 231: {
                new FavoritesScreen(this).changeState(3, this.session.get(favoriteKey));
                return;
            }

            case 232:
                // Buttons 64 and 65 map to commands -112 (delete) and -114.
                BasePage.confirm("Delete stop?", new int[]{64, 65}, new int[]{-112, -114}, false);
                return;

            default:
                break;
        }
    }

    /**
     * Shows the city or state entry prompt with suggestions.
     */
    private void showTextPrompt(String label, String value, boolean allowTyping, int cursor, int mode) {
        // Builds the single-field city (mode 1) or state (mode 5) prompt. A running thread that
        // has no results yet is replaced, so the new mode takes effect; otherwise the existing
        // thread is resumed and queried with the starting text.
        this.screen.setKind(2);
        if (this.cityPrompt)
            this.screen.setTitle("City");
        else
            this.screen.setTitle("Address");

        if (mode == 1)
            this.screen.addTextField(label, value, 3, -1, true, 100);
        else
            this.screen.addTextField(label, value, 3, 2, true, 100);

        this.screen.item(0).required = true;
        this.screen.item(0).setEditable(allowTyping);
        this.screen.item(0).setLocked(true);
        this.screen.focus(0);
        this.screen.item(0).setCursor(cursor);

        this.lastQuery = this.screen.textOf(0);
        this.suggestionList = this.screen.currentInput();
        this.suggestionList.autoShow = true;
        this.session.put(cityQueryKey, value);

        if (this.searchThread != null && (this.searchThread.results == null || this.searchThread.results.size() == 0)) {
            this.searchThread.running = false;
            this.searchThread.cancel();
            this.searchThread = null;
        }

        if (this.searchThread == null) {
            this.searchThread = new SearchThread(this, this.session, mode);
            this.searchThread.running = true;
            this.searchThread.start();
        } else if (!this.searchThread.running) {
            this.searchThread.running = true;
            this.searchThread.mode = mode;
            if (!this.searchThread.isAlive())
                this.searchThread.start();
        }
        this.searchThread.query(value);
    }

    /**
     * Autocomplete an intersection street field and fill in its city, state or zip.
     */
    private void autoComplete(int fieldIndex) {
        // Runs only when the street text grew by exactly one character. The completed street and
        // the other street's text are passed to findAtPair, whose [city, state, zip] fill the form
        // as in the street form.
        String current = this.screen.textOf(fieldIndex);
        this.crossLength = current.length();
        String completion = "";
        String pairKey = "";
        if (this.crossLength == this.lastCrossLength + 1) {
            completion = this.session.suggestCompletion(current);
        }
        this.lastCrossLength = this.crossLength;

        if (completion != null && completion.length() > 0) {
            this.screen.item(fieldIndex).setValue(completion);
            String suggestion = new StringBuffer().append(current).append(completion).toString();
            if (fieldIndex == 0) {
                pairKey = this.screen.textOf(1);
            } else if (fieldIndex == 1) {
                pairKey = this.screen.textOf(0);
            }

            Vector paired = this.session.findAtPair(suggestion, pairKey);
            if (paired != null && paired.size() > 0) {
                String ac1 = (String) paired.elementAt(0);
                String ac2 = (String) paired.elementAt(1);
                String ac3 = (String) paired.elementAt(2);
                if (((FormField) this.screen.item(2)).enabled) {
                    this.screen.item(2).editor.setText(ac1);
                    this.screen.item(3).editor.setText(ac2);
                } else if (((FormField) this.screen.item(4)).enabled) {
                    if (ac3 == null || ac3.length() == 0) {
                        this.screen.item(2).editor.setText(ac1);
                        this.screen.item(3).editor.setText(ac2);
                        this.screen.item(2).setChecked(true);
                        this.screen.item(3).setChecked(true);
                        this.screen.item(4).setChecked(false);
                    } else {
                        this.screen.item(4).editor.setText(ac3);
                    }
                }
            }
        }
    }

    /**
     * Sets a value from the prompt as fixed text and recalculates Done and the city-state versus
     * zip exclusion.
     */
    private void setupField(int index, String value, int formMode, int cityIndex, int stateIndex, int zipIndex) {
        this.screen.setItemText(index, value);
        this.screen.item(index).setEditable(false);
        updateFieldButtons(formMode);
        updateButtons(cityIndex, stateIndex, zipIndex);
    }

    private Form callFormFor(String phone) {
        Form form;
        (form = callForm(phone)).setCommandListener(this);
        return form;
    }

    /**
     * Handle completion for a single-field form (city or state).
     *
     * @param fieldMode 32=city field, 34=state field
     * @param cmd       the button/command that triggered completion
     */
    private void handleSelection(int fieldMode, int cmd) {
        // The select key (4) opens the suggestion popup when it is available and otherwise acts as
        // accept (2). Accepting (2, 1008) copies the typed text back to the form row that matches
        // its id and form type.
        if (cmd == 4) {
            this.suggestionList = this.screen.currentInput();
            if (this.suggestionList.isOpen()) {
                this.suggestionList.showPopup(Resources.layout.listStyle);
                return;
            }
            cmd = 2;
        }

        if (cmd == 1008 || cmd == 2) {
            if (this.searchThread != null) {
                this.searchThread.cancel();
                this.searchThread = null;
            }
            String value = this.screen.valueOf(0);
            back();
            this.screen = (ListScreen) BasePage.current();
            this.cityChosen = false;
            if (this.screen.commandId == 9) {
                // The target row depends on the form: 9 uses rows 0 and 1, 3 uses 1 and 2, and 6
                // uses 2 and 3 for city and state.
                int row = (fieldMode == 32) ? 0 : 1;
                this.screen.setItemText(row, value);
                this.screen.item(row).setEditable(false);
            } else if (this.screen.commandId == 3) {
                setupField(fieldMode == 32 ? 1 : 2, value, 3, 1, 2, 3);
            } else if (this.screen.commandId == 6) {
                setupField(fieldMode == 32 ? 2 : 3, value, 6, 2, 3, 4);
            }
            BasePage.dismiss();
            return;
        }

        if (cmd == -101) {
            if (this.searchThread != null) {
                this.searchThread.cancel();
                this.searchThread = null;
            }
            // A city suggestion is a PlaceRecord and fills both city and region; a state
            // suggestion is a String and fills only the state.
            int suggestionIdx = this.suggestionList.selectedIndex;
            String city = null;
            String state;
            if (fieldMode == 32) {
                PlaceRecord selectedPlace = (PlaceRecord) this.suggestions.elementAt(suggestionIdx);
                this.session.put(addressKey, selectedPlace);
                state = selectedPlace.region;
                city = selectedPlace.city;
                this.cityChosen = true;
            } else {
                state = (String) this.suggestions.elementAt(suggestionIdx);
            }

            back();
            this.screen = (ListScreen) BasePage.current();
            if (this.screen.commandId == 9) {
                if (fieldMode == 32) {
                    this.screen.setItemText(0, city);
                }
                this.screen.setItemText(1, state);
                this.screen.setIndex(2);
            } else if (this.screen.commandId == 3) {
                if (fieldMode == 32) {
                    this.screen.setItemText(1, city);
                }
                this.screen.setItemText(2, state);
                updateFieldButtons(3);
                // Picking a suggestion disables zip, so the city and state path is used on submit.
                this.screen.item(3).setEnabled(false);
                if (((FormField) this.screen.item(4)).selected) {
                    this.screen.setIndex(4);
                }
            } else if (this.screen.commandId == 6) {
                if (fieldMode == 32) {
                    this.screen.setItemText(2, city);
                }
                this.screen.setItemText(3, state);
                updateFieldButtons(6);
                this.screen.item(4).setEnabled(false);
                if (((FormField) this.screen.item(5)).selected) {
                    this.screen.setIndex(5);
                }
            }
            BasePage.dismiss();

            // The form submits itself as 203 when Done is already visible, or on the city form
            // after a city pick or a state pick with a city present.
            if (this.screen.commandId == 3 && ((FormField) this.screen.item(4)).selected
                    || this.screen.commandId == 6 && ((FormField) this.screen.item(5)).selected
                    || this.screen.commandId == 9 && (fieldMode == 32 || this.screen.item(0).getValue().length() > 0 && fieldMode == 34)) {
                onScreenCommand(this.screen, 203);
            }
        } else if (cmd == -100) {
            String query;
            if ((query = this.screen.textOf(0)).equals(this.lastQuery)) {
                return;
            }
            this.lastQuery = query;
            this.suggestionList = this.screen.currentInput();
            if (fieldMode == 32) {
                this.session.put(cityQueryKey, query);
                startSearchThread(query, 1);
                return;
            }
            this.session.put(stateQueryKey, query);
            startSearchThread(query, 5);
        }
    }

    /**
     * Start a search thread query.
     */
    private void startSearchThread(String query, int mode) {
        // One thread is reused: it is created and started when absent, otherwise marked running
        // with the new mode, and start() is called only if it has never run.
        if (this.searchThread == null) {
            this.searchThread = new SearchThread(this, this.session, mode);
            this.searchThread.running = true;
            this.searchThread.start();
        } else if (!this.searchThread.running) {
            this.searchThread.running = true;
            this.searchThread.mode = mode;
            if (!this.searchThread.isAlive()) {
                this.searchThread.start();
            }
        }
        this.searchThread.query(query);
    }

    /**
     * Apply pending field completions and clear them.
     */
    private void normalizeFields(int formMode, int cityIdx, int stateIdx, int zipIdx, int checkIdx) {
        // Pending completions are applied only as a full city-state pair, or else as a zip. Then
        // the exclusions and Done are recalculated, and focus jumps to Done when it is visible.
        String city = this.screen.item(cityIdx).editor.pendingText;
        String state = this.screen.item(stateIdx).editor.pendingText;
        String zip = this.screen.item(zipIdx).editor.pendingText;

        if (city != null && city.length() > 0 && state != null && state.length() > 0) {
            this.screen.item(cityIdx).editor.applyText(city);
            this.screen.item(stateIdx).editor.applyText(state);
        } else if (zip != null && zip.length() > 0) {
            this.screen.item(zipIdx).editor.applyText(zip);
        }

        updateButtons(cityIdx, stateIdx, zipIdx);
        updateFieldButtons(formMode);

        if (((FormField) this.screen.item(checkIdx)).selected) {
            this.screen.setIndex(checkIdx);
        }
        clearFields(cityIdx, stateIdx, zipIdx);
    }

    /**
     * Clear the pending text of the specified form fields.
     */
    private void clearFields(int firstIdx, int secondIdx, int thirdIdx) {
        this.screen.item(firstIdx).editor.setText("");
        this.screen.item(secondIdx).editor.setText("");
        this.screen.item(thirdIdx).editor.setText("");
    }

    /**
     * Capture current field text, store in search data, and navigate to next screen.
     */
    private void captureField(int fieldIdx, Object dataKey, int nextState, int cmd, boolean cityMode) {
        // The caret goes to the end of the text for 1008 and stays at the field's caret otherwise,
        // so the prompt opens where the user was typing.
        String fieldText = this.screen.valueOf(fieldIdx);
        this.session.put(dataKey, fieldText);
        this.allowSpace = this.screen.currentField().allowsSpace();
        if (cmd == 1008) {
            this.cursorPosition = this.screen.currentField().text().length();
        } else {
            this.cursorPosition = this.screen.currentField().caretPosition();
        }
        this.cityPrompt = cityMode;
        openNext(nextState);
        BasePage.dismiss();
    }

    /**
     * Acts only while a location load is pending and cancels it first, so later fixes are ignored.
     * No fix stops GPS with a message. Mode 4 returns at once. Other modes reverse-geocode the
     * first fix, with the answer arriving in onSessionEvent.
     */
    public final void onLocationFound(Vector fixes) {
        if (this.dataLoader == null) return;
        if (this.dataLoader != null) {
            this.dataLoader.cancelled = true;
            this.dataLoader = null;
        }
        if (fixes == null || fixes.size() == 0) {
            AppContext.gps.stop();
            AppContext.gps.clear();
            this.screen.showMessage("GPS signal weak. Find better sky view.");
        } else if (this.mode == 4) {
            this.parent.onDialogResult(this, 219);
        } else {
            LocationFix fix = (LocationFix) fixes.firstElement();
            PlaceRecord foundPlace = new PlaceRecord();
            foundPlace.latitude = fix.latitude;
            foundPlace.longitude = fix.longitude;
            this.session.put(addressKey, foundPlace);
            this.geocodeTask = new GeocodeTask(this);
            this.geocodeTask.lookup(new StringBuffer().append("").append(fix.latitude).toString(), new StringBuffer().append("").append(fix.longitude).toString());
        }
    }

    /**
     * Acts only while a location load is pending. GPS is stopped and cleared, mode 4 still returns
     * 219, and the pending error is shown.
     */
    public final void onLocationLost() {
        if (this.dataLoader == null) return;
        if (this.dataLoader != null) {
            this.dataLoader.cancelled = true;
            this.dataLoader = null;
        }

        AppContext.gps.stop();
        AppContext.gps.clear();
        if (this.mode == 4) {
            this.parent.onDialogResult(this, 219);
        }
        BasePage.showError(BasePage.pendingError());
    }

    /**
     * Event 1 loads the airport data used by airport searches.
     */
    public final void onSystemEvent(int eventCode) throws Exception {
        switch (eventCode) {
            case 1:
                AirportSearch.loadAirports();
                break;
            default:
                break;
        }
    }

    /**
     * Search (11) reads settings[12], and the other entries read settings[11]: 0 shows the
     * type-or-speak screen, 2 goes to the typed form through nextScreen, 1 uses openTypeOrSpeak.
     * For example openByMode(2) with setting 2 opens the street form (3).
     */
    private void openByMode(int searchMode) {
        int setting;
        if (searchMode == 11) {
            if ((setting = IdTables.settings[12]) == 0) {
                goTo(searchMode);
            } else if (setting == 2) {
                this.addressSearch = new AddressSearch(this, 2);
                this.addressSearch.open();
            } else if (setting == 1) {
                openTypeOrSpeak(searchMode);
            }
        } else if ((setting = IdTables.settings[11]) == 0) {
            goTo(searchMode);
        } else if (setting == 2) {
            goTo(nextScreen(searchMode));
        } else if (setting == 1) {
            openTypeOrSpeak(searchMode);
        }
    }

    /**
     * Maps a choice screen to its typed form: 2 to 3, 5 to 6, 8 to 9, 11 to 12, 14 to 15. Other
     * ids come back unchanged.
     */
    private static int nextScreen(int searchMode) {
        switch (searchMode) {
            case 2:
                searchMode = 3;
                break;
            case 5:
                searchMode = 6;
                break;
            case 8:
                searchMode = 9;
                break;
            case 11:
                searchMode = 12;
                break;
            case 14:
                searchMode = 15;
                break;
        }
        return searchMode;
    }

    /**
     * Maps a choice screen to its alternate screen: 2 to 4, 5 to 7, 8 to 10, 11 to 13, 14 to 16.
     * These are the call-form screens in createScreen.
     */
    private static int altScreen(int searchMode) {
        switch (searchMode) {
            case 2:
                searchMode = 4;
                break;
            case 5:
                searchMode = 7;
                break;
            case 8:
                searchMode = 10;
                break;
            case 11:
                searchMode = 13;
                break;
            case 14:
                searchMode = 16;
                break;
        }
        return searchMode;
    }

    /**
     * Chooses between "type it" and "speak it" based on voice setting.
     * asr setting 1 = skip search menu, go directly to text entry
     * asr setting 0 = use voice search
     */
    private void openTypeOrSpeak(int searchMode) {
        int setting;
        // With setting 0, each entry screen gets a voice mode and starting stage: address 42,
        // intersection 43 and city 44 start at 14, search 41 at 11, airport 45 at 15. Any other
        // setting does nothing.
        if ((setting = IdTables.settings[10]) == 1) {
            goTo(altScreen(searchMode));
        } else if (setting == 0) {
            boolean isSearch = false;
            int searchStage = -1;
            int voiceMode = -1;
            switch (searchMode) {
                case 2:
                    voiceMode = 42;
                    searchStage = 14;
                    break;
                case 5:
                    voiceMode = 43;
                    searchStage = 14;
                    break;
                case 8:
                    voiceMode = 44;
                    searchStage = 14;
                    break;
                case 11:
                    voiceMode = 41;
                    searchStage = 11;
                    isSearch = true;
                    break;
                case 14:
                    voiceMode = 45;
                    searchStage = 15;
                    break;
            }
            ensureLocation();
            if (isSearch) {
                this.voiceSearch = new VoiceSearchController(this, voiceMode, searchStage, 5);
            } else {
                this.voiceSearch = new VoiceSearchController(this, voiceMode, searchStage, 28);
            }
            this.voiceSearch.submitSearch();
        }
    }

    /**
     * Feeds a chosen place to a multi-step voice search and starts its next step.
     * Returns whether a next step was started.
     */
    private static boolean feedVoice(int voiceMode, int stage, PlaceRecord place,
                                     boolean fromList, VoiceSearchController controller) {
        // Advances a multi-step voice search after a pick: mode 41 goes from 14 to 16, 42 from 14
        // to 12, and 43 from 14 to 12 and then to 13. Modes 44 and 45 never advance, so their pick
        // is handled directly by handleAddress.
        boolean advanced = false;
        switch (voiceMode) {
            case 41:
                if (stage == 14) {
                    controller.storeItem(voiceMode, stage, place);
                    controller.setStage(16, true);
                    controller.submitSearch();
                    advanced = true;
                    break;
                }
                advanced = false;
                break;
            case 42:
                if (stage == 14) {
                    controller.storeItem(voiceMode, stage, place);
                    controller.setStage(12, true);
                    controller.submitSearch();
                    advanced = true;
                    break;
                }
                advanced = false;
                break;
            case 43:
                if (stage == 14) {
                    controller.storeItem(voiceMode, stage, place);
                    controller.setStage(12, true);
                    controller.submitSearch();
                    advanced = true;
                    break;
                }
                if (stage == 12) {
                    controller.storeItem(voiceMode, stage, place);
                    controller.setStage(13, true);
                    controller.submitSearch();
                    advanced = true;
                    break;
                }
                advanced = false;
                break;
            case 44:
                advanced = false;
                break;
            case 45:
                advanced = false;
                break;
            default:
                break;
        }
        return advanced;
    }
}
