/*
 * Runs a multi-step voice search. Each stage asks the user to hold TALK and speak a city, street,
 * cross street, airport or business; the audio is recorded, uploaded through session.uploader, and
 * answered by VoiceSession events that show a confirm screen, a "Did You Mean?" list or a
 * typed-entry fallback. A chosen result is stored in the session under the search mode and stage.
 * advanceFlow then moves to the next stage, pushing the old one on stageHistory so goBack can
 * restore it, or hands off through router.go. Screens are built on demand by id in buildScreen,
 * and the commandId on the shown PageScreen is how every callback tells which screen is active.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class VoiceSearchController extends BasePage implements TimerListener, KeyListener, LocationListener {
	/**
	 * Object identities used only as keys for session.set/get, so they cannot collide with another
	 * key's value; they park the audio and text of a POI search while a location fix is fetched.
	 */
	public static final Object audioDataKey = new Object();
	public static final Object textKey = new Object();

	// Stage identifiers (what the current voice prompt collects).
	private static final int PAGE_SEARCH_AREA = 11;
	private static final int PAGE_STREET = 12;
	private static final int PAGE_CROSS_STREET = 13;
	private static final int PAGE_CITY_STATE = 14;
	private static final int PAGE_AIRPORT = 15;
	private static final int PAGE_POI = 16;

	// Search modes.
	private static final int MODE_POI = 41;
	private static final int MODE_ADDRESS = 42;
	private static final int MODE_INTERSECTION = 43;
	private static final int MODE_CITY = 44;
	private static final int MODE_AIRPORT = 45;

	// Screen identifiers.
	private static final int SCREEN_PROMPT = -90;
	private static final int SCREEN_RESULTS = -80;
	private static final int SCREEN_CONFIRM = -70;
	private static final int SCREEN_RECORDING = -60;
	private static final int SCREEN_VOICE = -50;

	/**
	 * Location request started for a POI search near the current position; onLocationFound and
	 * onLocationLost do nothing while this is null, and command 3 cancels and clears it.
	 */
	private DataLoader pendingRequest;
	/**
	 * Title source for the confirm and results screens: buildScreen reads element 0, so
	 * startWaitingRequest and showSuggestions refill it before opening those screens.
	 */
	private Vector labels = new Vector();
	public int stage;
	/**
	 * Read only by sendResult: 5 sends the located request, 27 routes to target 6, and other
	 * values route by search mode.
	 */
	private int resultState;
	/**
	 * True from startLocating until stopLocating; finishRecording processes a recording only while
	 * it is set, so a recording is handled once.
	 */
	private boolean locating;
	private LocationService recorder;
	/**
	 * Integer stage values pushed by setStage when asked to and popped by goBack, letting BACK
	 * return to the previous question.
	 */
	private Stack stageHistory = new Stack();
	public int searchMode;
	/**
	 * Timer id matched in onTimeout and onRetryTimer; the constructor replaces the initial 35 with
	 * the configured talk key value.
	 */
	private int requestCode = 35;
	/**
	 * Blocks startLocating from starting a second recording until a session event, a location loss
	 * or an empty recording sets it again.
	 */
	private boolean requestAllowed = true;
	/**
	 * Cleared while an upload is in flight so onRetryTimer cannot process the same recording
	 * again.
	 */
	private boolean canRetry = true;
	/**
	 * Command 4 on the confirm screen clears it during the busy-wait in startWaitingRequest, so no
	 * 2500 ms timer is scheduled once the user has accepted.
	 */
	private boolean showTimeout = true;
	public String queryText = null;
	public static boolean useMockInput = false;
	public static boolean locationAsked;
	private ImageAnimation animation;
	/**
	 * Counts reportAttempt calls: the first plays code 813 and every later one plays 834.
	 */
	private int attemptCount = 0;
	private VoiceSession session;
	/**
	 * Read once when the class loads and shared by sendRequest and sendLocatedRequest.
	 */
	private static String endpoint = AddressFormatter.instance().serverUrl();

	/**
	 * mode is one of the MODE_ values and stage one of the PAGE_ values; the controller pushes
	 * itself on DisplayStack before any screen is opened.
	 */
	public VoiceSearchController(BasePage parent, int mode, int stage, int resultState) {
		super(parent);
		session = new VoiceSession(this);
		requestCode = AppConfig.display.talkKey;
		this.searchMode = mode;
		this.stage = stage;
		this.resultState = resultState;
		this.recorder = LocationService.instance();
		// pushed as a page, as RouteScreen is, so that closePage closes its screens
		DisplayStack.push(this);
	}

	/**
	 * Sets the mode before setStage, so the stage pushed on the history is the one that was active
	 * before the move.
	 */
	private void enterStage(int mode, int stage, boolean push) {
		this.searchMode = mode;
		setStage(stage, push);
	}

	/**
	 * Returns null for an unknown id. SCREEN_CONFIRM and SCREEN_RESULTS need labels to be
	 * non-empty, and SCREEN_RECORDING reworks the screen currently shown rather than building a
	 * new one.
	 */
	public final Displayable buildScreen(int screenId) {
		Displayable page = null;
		switch (screenId) {
		case SCREEN_VOICE: {
			String[] texts = getPromptTexts();
			page = buildSimplePrompt(texts[0], texts[1]);
		}
			break;
		case SCREEN_CONFIRM: {
			String label = (String) labels.elementAt(0);
			String hint = null;
			// Only a non-city mode at the city stage says "retry", since there the city is a step
			// toward a later stage.
			if (stage == PAGE_CITY_STATE && searchMode != MODE_CITY) {
				hint = "(Click BACK to retry)";
			} else {
				hint = "(Click BACK if not right)";
			}
			page = buildRetryForm(label, hint);
		}
			break;
		case SCREEN_PROMPT: {
			page = buildSearchScreen();
		}
			break;
		case SCREEN_RECORDING:
			page = buildRecordingForm(getPromptTexts()[0]);
			break;
		case SCREEN_RESULTS:
			page = buildSuggestionList((String) labels.elementAt(0));
			break;
		}
		return page;
	}

	/**
	 * Stage is popped only when leaving a prompt screen, because each stage has exactly one such
	 * screen. buildPromptForm sets commandId to SCREEN_VOICE for both plain and typed prompts, so
	 * both are popped here without a redraw.
	 */
	public final void goBack() {
		boolean redraw = true;
		Displayable page = DisplayStack.current();
		if (page instanceof PageScreen) {
			PageScreen screen = (PageScreen) page;
			int screenId = screen.commandId;
			if ((screenId == SCREEN_PROMPT || screenId == SCREEN_VOICE) && stageHistory.size() > 0) {
				this.stage = ((Integer) stageHistory.pop()).intValue();
			}
			if (screenId == SCREEN_VOICE) {
				redraw = false;
			}
		}
		super.popScreen(redraw);
	}

	/**
	 * Adds a typed-entry text field whose label and hint depend on stage and mode. An unmatched
	 * stage leaves both as empty strings, not null, so the field is still added.
	 */
	private PageScreen buildSearchScreen() {
		String[] texts = getPromptTexts();
		String label = "";
		String hint = "";
		switch (stage) {
		case PAGE_SEARCH_AREA:
		case PAGE_CITY_STATE:
			label = "City:";
			hint = "Type City Name";
			break;
		case PAGE_STREET: {
			if (searchMode == MODE_ADDRESS) {
				label = "Address:";
				hint = "Type Number & Name";
			} else {
				label = "Street:";
				hint = "Type Street Name";
			}
		}
			break;
		case PAGE_CROSS_STREET:
			label = "Street:";
			hint = "Type Street Name";
			break;
		case PAGE_AIRPORT:
			label = "Airport:";
			hint = "Type Airport";
			// The airport text prompt replaces the spoken-prompt body with wording that also
			// accepts the 3-letter code.
			texts[1] = "Say the airport name or 3-letter code.";
			break;
		case PAGE_POI:
			label = "Search:";
			hint = "search for";
			break;
		}
		return buildPromptForm(texts[0], texts[1], label, hint);
	}

	/**
	 * Stacks instruction, prompt and microphone icon vertically centred on content width. A
	 * non-null inputLabel adds a text field pinned to the bottom of the content and lifts the
	 * stack.
	 */
	private PageScreen buildPromptForm(String title, String prompt, String inputLabel, String inputHint) {
		ListScreen page = new ListScreen(true);
		page.listener = this;
		page.callback = this;
		page.framed = false;
		page.scrollable = false;
		page.commandId = SCREEN_VOICE;
		page.setSpacing(2);
		page.setPadding(26);
		page.setTitle(title);
		Container content = page.content;
		int width = content.width;

		TextItem instructionItem = new TextItem("Hold TALK key", width);
		instructionItem.setFont(3);
		instructionItem.alignment = 2;
		int instructionHeight = instructionItem.height;
		int instructionWidth = instructionItem.width;
		content.add(instructionItem);

		TextItem promptItem = new TextItem(prompt, width);
		promptItem.alignment = 2;
		promptItem.setFont(4);
		int promptHeight = promptItem.height;
		int promptWidth = promptItem.width;
		content.add(promptItem);

		Image iconImage = ImageLoader.load(AppConfig.images.micIcon);
		TextItem iconItem = new TextItem(iconImage);
		iconItem.alignment = 2;
		int iconHeight = iconItem.height;
		int iconWidth = iconItem.width;
		content.add(iconItem);

		// Spare height after the stack and its 6 and 15 pixel gaps, halved so the stack sits
		// centred; e.g. height 200 with items 20, 30 and 40 leaves 89, giving y 44.
		int instructionY = (content.height - instructionHeight - 6 - promptHeight - 15 - iconHeight) >> 1;
		if (inputLabel != null) {
			// With a text field the spare height is quartered instead, so the same example starts
			// at y 22 and leaves room for the field below.
			instructionY = (content.height - instructionHeight - 6 - promptHeight - 15 - iconHeight) >> 2;
			int inputY = content.height;
			Container items = page.items;
			page.addTextField(inputLabel, "", 5);
			int inputHeight = page.getItem(0).height;
			int listWidth = items.width;
			// The field is placed with its bottom 2 pixels above the content height, the bottom
			// edge of the content area.
			items.setBounds(0, inputY - inputHeight - 2, listWidth, inputHeight);
			page.getItem(0).setHint(inputHint);
		}

		// Shift binds looser than minus, so this is (width - instructionWidth) >> 1, centring the
		// item horizontally; the same holds for the other setBounds calls here.
		instructionItem.setBounds(width - instructionWidth >> 1, instructionY, instructionWidth, instructionHeight);
		int promptY = instructionY + (instructionHeight + 6);
		promptItem.setBounds(width - promptWidth >> 1, promptY, promptWidth, promptHeight);
		int iconY = promptY + (promptHeight + 15);
		iconItem.setBounds(width - iconWidth >> 1, iconY, iconWidth, iconHeight);
		return page;
	}

	private PageScreen buildSimplePrompt(String title, String prompt) {
		return buildPromptForm(title, prompt, null, null);
	}

	private PageScreen buildRecordingForm(String title) {
		// Takes the shown prompt, which lies beneath once the new prompt is shown, then rebuilds
		// that earlier ListScreen in place as the recording screen. Returns null if it is not a
		// ListScreen.
		Displayable page = DisplayStack.current();
		String[] texts = getPromptTexts();
		DisplayStack.show(buildSimplePrompt(texts[0], texts[1]));
		ListScreen result = null;
		if (page instanceof ListScreen) {
			result = (ListScreen) page;
			result.listener = this;
			result.callback = this;
			result.commandId = SCREEN_RECORDING;
			result.setSpacing(2);
			result.setPadding(26);
			result.setTitle(title);
			// The items container is laid out and then cleared so the rebuilt screen shows only
			// the recording status and animation added below.
			result.items.layout();
			result.items.clear();
			Container items = result.content;
			items.layout();
			int contentX = items.width;
			int contentY = items.height;
			TextItem statusItem = new TextItem("Now Recording...", items.width);
			statusItem.alignment = 2;
			int statusHeight = statusItem.height;
			int statusWidth = statusItem.width;
			items.add(statusItem);
			Image frame0 = ImageLoader.load(AppConfig.images.micIcon);
			Image frame1 = ImageLoader.load(AppConfig.images.micIconOn);
			ImageAnimation statusIcon = new ImageAnimation(new Image[] { frame0, frame1 });
			statusIcon.frameRate = 2;
			int iconHeight = frame0.getHeight();
			int iconWidth = frame0.getWidth();
			items.add(statusIcon);
			// Kept so startLocating can start the animation and finishRecording can stop and
			// rewind it.
			animation = statusIcon;
			// Centres status text plus icon with a 15 pixel gap; e.g. content height 180, status
			// 20 and icon 40 gives statusY 52 and icon y 87.
			int statusY = (contentY - statusHeight - 15 - iconHeight) >> 1;
			statusItem.setBounds(contentX - statusWidth >> 1, statusY, statusWidth, statusHeight);
			statusIcon.setBounds(contentX - iconWidth >> 1, statusY + (statusHeight + 15), iconWidth, iconHeight);
		}
		return result;
	}

	/**
	 * Formats only the first entry of session.results for the confirm screen. POI results are
	 * Vectors whose first element is the display string; all other stages hold PlaceRecords.
	 * Vector.firstElement throws NoSuchElementException on an empty Vector, so at least one result
	 * must exist.
	 */
	private String[] firstResultLines() {
		String primaryLine = null;
		String secondaryLine = null;
		Vector items = session.results;
		String[] lines = null;
		if (stage == PAGE_POI) {
			String value = (String) ((Vector) items.firstElement()).firstElement();
			lines = new String[1];
			lines[0] = value;
		} else if (stage == PAGE_CITY_STATE) {
			PlaceRecord destination = (PlaceRecord) items.firstElement();
			primaryLine = destination.city;
			secondaryLine = destination.region;
			lines = new String[1];
			lines[0] = primaryLine + "," + secondaryLine;
		} else if (stage == PAGE_STREET && searchMode == MODE_INTERSECTION) {
			PlaceRecord destination = (PlaceRecord) items.firstElement();
			primaryLine = destination.subtitle;
			lines = new String[1];
			lines[0] = primaryLine;
		} else if (stage == PAGE_AIRPORT) {
			PlaceRecord location = (PlaceRecord) items.firstElement();
			primaryLine = location.title;
			secondaryLine = location.subtitle;
			String thirdLine = location.city + "," + location.region + " " + location.postcode;
			lines = new String[3];
			lines[0] = primaryLine;
			lines[1] = secondaryLine;
			lines[2] = thirdLine;
		} else {
			PlaceRecord location = (PlaceRecord) items.firstElement();
			primaryLine = location.subtitle;
			secondaryLine = location.city + "," + location.region + " " + location.postcode;
			lines = new String[2];
			lines[0] = primaryLine;
			lines[1] = secondaryLine;
		}
		return lines;
	}

	/**
	 * Confirm screen: the first result's lines are centred in a column, with the hint placed below
	 * them.
	 */
	private PageScreen buildRetryForm(String title, String hint) {
		ListScreen page = new ListScreen(true);
		page.listener = this;
		page.callback = this;
		page.commandId = SCREEN_CONFIRM;
		page.setSpacing(2);
		page.setPadding(4);
		page.setTitle(title);
		Container items = page.content;
		int width = items.width;
		int height = items.height;
		String[] firstEntries = firstResultLines();

		TextItem hintItem = new TextItem(hint, items.width);
		hintItem.setFont(4);
		hintItem.alignment = 2;
		int hintWidth = hintItem.width;
		int hintHeight = hintItem.height;
		items.add(hintItem);

		int bottomPadding = 15;
		// Room left after one hint-height row for the hint and one per line, each plus 2, and
		// bottom padding; e.g. height 200, hint 16 and two lines gives 200 - 18*3 - 15 = 131, so
		// the lines start at y 32.
		int entriesHeight = height - (hintHeight + 2) * (1 + firstEntries.length) - bottomPadding;
		int y = entriesHeight >> 2;
		for (int i = 0; firstEntries != null && i < firstEntries.length; ++i) {
			TextItem item = new TextItem(firstEntries[i], items.width);
			item.alignment = 2;
			int itemWidth = item.width;
			int itemHeight = item.height;
			item.layoutAt(width - itemWidth >> 1, y, itemWidth, itemHeight);
			items.add(item);
			y += item.height + 2;
		}

		// The hint sits below the last line, a hint height plus 21 pixels lower.
		hintItem.layoutAt(width - hintWidth >> 1, y + (hintHeight + bottomPadding + 6), hintWidth, hintHeight);
		return page;
	}

	/**
	 * Builds one line per result using the same per-stage fields as firstResultLines, but joined
	 * into a single comma-separated string for list display.
	 */
	private String[] buildResultLines() {
		String[] lines = null;
		Vector destinations = session.results;
		int size = destinations.size();
		lines = new String[size];
		for (int i = 0; i < size; ++i) {
			String label = null;
			if (stage == PAGE_POI) {
				label = (String) ((Vector) destinations.elementAt(i)).firstElement();
			} else if (stage == PAGE_CITY_STATE) {
				PlaceRecord destination = (PlaceRecord) destinations.elementAt(i);
				label = destination.city + "," + destination.region;
			} else if (stage == PAGE_STREET && searchMode == MODE_INTERSECTION) {
				label = ((PlaceRecord) destinations.elementAt(i)).subtitle;
			} else if (stage == PAGE_AIRPORT) {
				PlaceRecord destination = (PlaceRecord) destinations.elementAt(i);
				label = destination.title + ": " + destination.subtitle + "," + destination.city + "," + destination.region
						+ " " + destination.postcode;
			} else {
				PlaceRecord destination = (PlaceRecord) destinations.elementAt(i);
				label = destination.subtitle + "," + destination.city + "," + destination.region + " " + destination.postcode;
			}
			lines[i] = label;
		}
		return lines;
	}

	/**
	 * Each result becomes a wrapping list row whose command id is 100 plus its index, which
	 * onCommand turns back into a position in session.results.
	 */
	private PageScreen buildSuggestionList(String title) {
		ListScreen page = new ListScreen();
		page.listener = this;
		page.commandId = SCREEN_RESULTS;
		page.setSpacing(2);
		page.setPadding(4);
		page.setTitle(title);
		int visibleHeight = AppConfig.display.screenHeight - AppConfig.display.titleHeight;
		// Rows that fit under the title; e.g. screen 320, title 40 and row height 28 gives 10
		// visible rows.
		int visibleRows = visibleHeight / AppConfig.display.rowHeight;
		page.setVisibleRows(visibleRows);
		page.wrap = true;
		String[] entries = buildResultLines();
		for (int i = 0; entries != null && i < entries.length; ++i) {
			page.addItem(entries[i], 4, 100 + i);
		}
		return page;
	}

	/**
	 * selectMode runs first so the session knows the mode when a flow begins. The search-area
	 * stage shows a two-way choice instead of a voice prompt; other stages show the voice prompt
	 * and play two codes, the first of which may be -1 from nextRetryCode.
	 */
	public final void submitSearch() {
		selectMode();
		String[] texts = getPromptTexts();
		if (stage != PAGE_SEARCH_AREA) {
			openScreen(SCREEN_VOICE);
			BasePage.refresh();
			if (searchMode == MODE_POI && stage == PAGE_CITY_STATE) {
			}
			AddressFormatter.instance().playAll(new int[] { nextRetryCode(), sendStatusCode(false) });
		} else {
			DeviceHelper.prepareChoice();
			String[] labels = null;
			labels = new String[] { "Current Location", "Somewhere Else" };
			int[] commandIds = new int[] { 1035, 1036 };
			BasePage.showChoice(texts[1], labels, commandIds);
		}
	}

	/**
	 * If the recording screen is still on top it is popped, then the prompt beneath is popped too,
	 * and a fresh voice prompt is opened before codes 814 and the stage code are played.
	 */
	private void reportNoResult() {
		PageScreen current = (PageScreen) DisplayStack.current();
		if (current.commandId == SCREEN_RECORDING) {
			super.popScreen(true);
		}
		super.popScreen(true);
		openScreen(SCREEN_VOICE);
		BasePage.refresh();
		AddressFormatter.instance().playAll(new int[] { 814, sendStatusCode(false) });
	}

	/**
	 * Pops the current screen, plays the attempt code, then switches to the typed-entry prompt and
	 * shows the stage's not-found message; session event kind 1 leads here.
	 */
	private void finishSuccess() {
		super.popScreen(true);
		reportAttempt();
		openScreen(SCREEN_PROMPT);
		BasePage.refresh();
		showNotFound();
	}

	/**
	 * Calls session.selectStage only at the stage where each mode's flow begins: search area for
	 * POI, city for address, intersection and city, airport for airport.
	 */
	private void selectMode() {
		switch (searchMode) {
		case MODE_POI: {
			if (stage == PAGE_SEARCH_AREA) {
				session.selectStage(MODE_POI);
			}
		}
			break;
		case MODE_ADDRESS: {
			if (stage == PAGE_CITY_STATE) {
				session.selectStage(MODE_ADDRESS);
			}
		}
			break;
		case MODE_INTERSECTION: {
			if (stage == PAGE_CITY_STATE) {
				session.selectStage(MODE_INTERSECTION);
			}
		}
			break;
		case MODE_CITY: {
			if (stage == PAGE_CITY_STATE) {
				session.selectStage(MODE_CITY);
			}
		}
			break;
		case MODE_AIRPORT: {
			if (stage == PAGE_AIRPORT) {
				session.selectStage(MODE_AIRPORT);
			}
		}
			break;
		}
	}

	/**
	 * Reads the first byte of the saved counter (0 if none). At the first stage of a mode, or at
	 * the POI stage when the stored city record has type 6, it returns 815 and adds one while the
	 * counter is below 5; otherwise it returns -1. E.g. counter 4 returns 815 and saves 5, then
	 * the next call returns -1. Network playback is stopped as a side effect.
	 */
	private int nextRetryCode() {
		int code = -1;
		byte[] payload = DeviceHelper.loadCounter();
		byte value = 0;
		if (payload != null && payload.length > 0) {
			value = payload[0];
		}
		AppContext.network.stop();
		switch (searchMode) {
		case MODE_POI: {
			if (stage == PAGE_CITY_STATE) {
				if (value < 5) {
					code = 815;
					value = (byte) (value + 1);
				}
			} else if (stage == PAGE_POI) {
				Object city = getStoredItem(PAGE_CITY_STATE);
				if (city instanceof PlaceRecord) {
					PlaceRecord cityRecord = (PlaceRecord) getStoredItem(PAGE_CITY_STATE);
					if (cityRecord != null && cityRecord.type == 6 && value < 5) {
						code = 815;
						value = (byte) (value + 1);
					}
				}
			}
		}
			break;
		case MODE_ADDRESS: {
			if (stage == PAGE_CITY_STATE && value < 5) {
				code = 815;
				value = (byte) (value + 1);
			}
		}
			break;
		case MODE_INTERSECTION: {
			if (stage == PAGE_CITY_STATE && value < 5) {
				code = 815;
				value = (byte) (value + 1);
			}
		}
			break;
		case MODE_CITY: {
			if (stage == PAGE_CITY_STATE && value < 5) {
				code = 815;
				value = (byte) (value + 1);
			}
		}
			break;
		case MODE_AIRPORT: {
			if (stage == PAGE_AIRPORT && value < 5) {
				code = 815;
				value = (byte) (value + 1);
			}
		}
			break;
		}
		// Caps the saved value at 20, covering a stored byte above that bound.
		if (value > 20) {
			value = 20;
		}
		DeviceHelper.saveCounter(value);
		return code;
	}

	private void reportAttempt() {
		if (attemptCount >= 1) {
			int status = 834;
			AddressFormatter.instance().play(status);
		} else {
			int status = 813;
			AddressFormatter.instance().play(status);
		}
		++attemptCount;
	}

	/**
	 * Maps stage and mode to a prompt code, or -1 for the search-area stage and any stage not
	 * listed; with send true the code is also played.
	 */
	private int sendStatusCode(boolean send) {
		int code = -1;
		switch (stage) {
		case PAGE_STREET: {
			if (searchMode == MODE_ADDRESS) {
				code = 808;
			} else {
				code = 809;
			}
		}
			break;
		case PAGE_CROSS_STREET: {
			code = 810;
		}
			break;
		case PAGE_CITY_STATE: {
			if (searchMode == MODE_POI) {
				code = 807;
			} else {
				code = 830;
			}
		}
			break;
		case PAGE_AIRPORT: {
			code = 811;
		}
			break;
		case PAGE_POI: {
			code = 812;
		}
			break;
		}
		if (send) {
			AddressFormatter.instance().play(code);
		}
		return code;
	}

	/**
	 * Builds packets from buffer "4" and the given location and sends them to endpoint; any
	 * exception from send is dropped, so callers go on as if the request was sent.
	 */
	private static void sendRequest(DataBuffer location) {
		DataBuffer buffer = AppContext.protocol.bufferFor("4");
		Packet[] packets = AppContext.network.build(buffer, location);
		try {
			AppContext.network.send(packets, endpoint);
		} catch (Exception e) {
		}
	}

	private static void reportError() {
		int status = 831;
		AddressFormatter.instance().play(status);
	}

	/**
	 * Does nothing when either argument or the location payload is null. Buffer "5" is used when
	 * the record carries image data and "8" when it does not; send exceptions are dropped as in
	 * sendRequest.
	 */
	private static void sendLocatedRequest(DataBuffer location, PlaceRecord record) {
		if (location == null || record == null) {
			return;
		}
		DataBuffer voiceJson = null;
		if (location == null || location.payload == null) {
			return;
		} else {
			String recordId = "5";
			if (record == null || record.imageData == null) {
				recordId = "8";
			}
			voiceJson = AppContext.protocol.bufferFor(recordId);
			Packet[] packets = AppContext.network.buildForPlace(voiceJson, location, record);
			try {
				AppContext.network.send(packets, endpoint);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Supplies the context a recognition upload is scoped by. Street and POI use the stored city:
	 * a Place has its coordinates copied into a new PlaceRecord, while a PlaceRecord is passed as
	 * is, so coordinates later written into it reach the upload. Cross street uses the stored
	 * first street, and any other stage gets an empty record.
	 */
	private PlaceRecord buildQuery() {
		PlaceRecord record;
		if (stage == PAGE_STREET || stage == PAGE_POI) {
			Object item = getStoredItem(PAGE_CITY_STATE);
			if (item instanceof Place) {
				record = new PlaceRecord();
				Place base = (Place) getStoredItem(PAGE_CITY_STATE);
				record.latitude = base.getLatitude();
				record.longitude = base.getLongitude();
			} else {
				record = (PlaceRecord) getStoredItem(PAGE_CITY_STATE);
			}
		} else if (stage == PAGE_CROSS_STREET) {
			record = (PlaceRecord) getStoredItem(PAGE_STREET);
		} else {
			record = new PlaceRecord();
		}
		return record;
	}

	/**
	 * Looks up a stored selection for the current search mode; slot is a PAGE_ stage value.
	 */
	public final Object getStoredItem(int slot) {
		return session.lookup(searchMode, slot);
	}

	public final void storeItem(int mode, int slot, Object value) {
		session.put(mode, slot, value);
	}

	/**
	 * Stores under the current mode, the same key that getStoredItem reads.
	 */
	public final void storeItemForMode(int slot, Object value) {
		session.put(searchMode, slot, value);
	}

	/**
	 * The POI and search-area stages have no message, so the trim check shows nothing for them.
	 */
	private void showNotFound() {
		String message = "";
		switch (stage) {
		case PAGE_STREET: {
			if (searchMode == MODE_ADDRESS) {
				message = "Address not found.";
			} else {
				message = "Street not found.";
			}
		}
			break;
		case PAGE_CROSS_STREET: {
			message = "Street not found.";
		}
			break;
		case PAGE_CITY_STATE:
			message = "City/state not found.";
			break;
		case PAGE_AIRPORT:
			message = "Airport not found.";
			break;
		}
		if (message.trim().length() > 0) {
			BasePage.showMessage(message, 2);
		}
	}

	/**
	 * Returns {heading, body} for the current stage. At the street stage the heading stays empty
	 * if no city record is stored for the mode. At the POI stage a city of Boston gives "Search
	 * Near Boston", type 6 gives "Search Near You", and a missing or empty city gives "Search".
	 */
	private String[] getPromptTexts() {
		String heading = "";
		String body = "";
		switch (stage) {
		case PAGE_SEARCH_AREA: {
			heading = "Search";
			body = "Where would you like to search?";
		}
			break;
		case PAGE_STREET: {
			if (searchMode == MODE_ADDRESS) {
				Object item = session.lookup(MODE_ADDRESS, PAGE_CITY_STATE);
				if (item instanceof PlaceRecord) {
					PlaceRecord record = (PlaceRecord) item;
					heading = AddressFormatter.format("Street in ${0}", new String[] { record.city });
				}
				body = "Say the street including both the number and name.";
			} else if (searchMode == MODE_INTERSECTION) {
				Object item = session.lookup(MODE_INTERSECTION, PAGE_CITY_STATE);
				if (item instanceof PlaceRecord) {
					PlaceRecord record = (PlaceRecord) item;
					heading = AddressFormatter.format("Street in ${0}", new String[] { record.city });
				}
				body = "Say the name of the first street.";
			}
		}
			break;
		case PAGE_CROSS_STREET: {
			heading = "2nd Street";
			body = "Say the name of the second street.";
		}
			break;
		case PAGE_CITY_STATE:
			heading = "City & State";
			body = "Say the city and state.";
			break;
		case PAGE_AIRPORT:
			heading = "Airport";
			body = "Say the airport name or city it serves.";
			break;
		case PAGE_POI: {
			Object stored = session.lookup(MODE_POI, PAGE_CITY_STATE);
			if (stored instanceof PlaceRecord) {
				PlaceRecord record = (PlaceRecord) stored;
				if (record.type == 6) {
					heading = "Search Near You";
				} else if (record.city == null || "".equals(record.city)) {
					heading = "Search";
				} else {
					heading = "Search Near " + record.city;
				}
			} else {
				heading = "Search";
			}
			body = "Say the name or category of the business you are searching for.";
		}
			break;
		}
		return new String[] { heading, body };
	}

	/**
	 * resultState 27 always routes to 6. Non-POI modes route by mode number. POI breaks out of the
	 * switch, so both POI and resultState 5 reach the located path, which reads element 2 of the
	 * stored POI Vector as the request buffer and then routes to 5.
	 */
	private void sendResult() {
		if (resultState != 5) {
			if (resultState == 27) {
				router.go(this, 6);
				return;
			}
			switch (searchMode) {
			case MODE_POI:
				break;
			case MODE_ADDRESS:
				router.go(this, 1);
				return;
			case MODE_INTERSECTION:
				router.go(this, 4);
				return;
			case MODE_CITY:
				router.go(this, 3);
				return;
			case MODE_AIRPORT:
				router.go(this, 2);
				return;
			default:
				return;
			}
		}
		PlaceRecord result = (PlaceRecord) getStoredItem(PAGE_CITY_STATE);
		Vector specifics = (Vector) getStoredItem(PAGE_POI);
		DataBuffer request = (DataBuffer) specifics.elementAt(2);
		sendLocatedRequest(request, result);
		router.go(this, 5);
	}

	/**
	 * Per mode, a stage either moves to the next stage and asks again through submitSearch, or
	 * ends the flow with sendResult: POI goes city then POI; address goes city then street;
	 * intersection goes city, street, cross street; city and airport take one stage.
	 */
	private void advanceFlow() {
		switch (searchMode) {
		case MODE_POI: {
			if (stage == PAGE_CITY_STATE) {
				enterStage(searchMode, PAGE_POI, true);
				submitSearch();
			} else if (stage == PAGE_POI) {
				sendResult();
			}
		}
			break;
		case MODE_ADDRESS: {
			if (stage == PAGE_CITY_STATE) {
				enterStage(searchMode, PAGE_STREET, true);
				submitSearch();
			} else if (stage == PAGE_STREET) {
				sendResult();
			}
		}
			break;
		case MODE_INTERSECTION: {
			if (stage == PAGE_CITY_STATE) {
				enterStage(searchMode, PAGE_STREET, true);
				submitSearch();
			} else if (stage == PAGE_STREET) {
				enterStage(searchMode, PAGE_CROSS_STREET, true);
				submitSearch();
			} else if (stage == PAGE_CROSS_STREET) {
				sendResult();
			}
		}
			break;
		case MODE_CITY: {
			if (stage == PAGE_CITY_STATE) {
				sendResult();
			}
		}
			break;
		case MODE_AIRPORT: {
			if (stage == PAGE_AIRPORT) {
				sendResult();
			}
		}
			break;
		}
	}

	/**
	 * Titles and opens the confirm screen, then sends the request. When confirm is true it blocks
	 * the calling thread, polling every 300 ms after an initial 500 ms until the network is idle,
	 * then schedules this for 2500 ms unless command 4 cleared showTimeout meanwhile.
	 */
	private void startWaitingRequest(boolean confirm, DataBuffer location) {
		String header = "";
		switch (stage) {
		case PAGE_STREET: {
			if (searchMode == MODE_ADDRESS) {
				header = "Address";
			} else if (searchMode == MODE_INTERSECTION) {
				header = "Street";
			}
		}
			break;
		case PAGE_CROSS_STREET: {
			header = "Address";
		}
			break;
		case PAGE_CITY_STATE:
			header = "City & State";
			break;
		case PAGE_AIRPORT:
			header = "Airport";
			break;
		case PAGE_POI:
			header = "Search For";
			break;
		}
		// labels is refilled before openScreen because buildScreen reads the title from it.
		labels.removeAllElements();
		labels.addElement(header);
		openScreen(SCREEN_CONFIRM);
		BasePage.refresh();
		sendRequest(location);
		if (confirm) {
			showTimeout = true;
			Geometry.pause(500L);
			while (AppContext.network.isBusy()) {
				Geometry.pause(300L);
			}
			AppContext.network.stop();
			if (showTimeout) {
				Scheduler.instance().schedule(this, 2500L);
			}
		}
	}

	/**
	 * Returns at once if the recorder is running or a request is outstanding. The recording screen
	 * and animation come first, then network and playback are stopped and 650 ms pass before the
	 * recorder starts with a 5000 ms limit and this as listener.
	 */
	private void startLocating() {
		if (recorder.isActive() || !requestAllowed) {
			return;
		}
		locating = true;
		requestAllowed = false;
		openScreen(SCREEN_RECORDING);
		BasePage.refresh();
		if (animation != null) {
			animation.start();
		}
		AppContext.network.stop();
		AddressFormatter.instance().stopPlayback();
		Geometry.pause(650L);
		recorder.start(5000L, this);
	}

	private static void showStatus(String text) {
		BasePage.showStatusMessage(0, text, null);
	}

	/**
	 * Shows a status line matching the stage; the street stage shows nothing for modes other than
	 * address and intersection.
	 */
	private void showProgress() {
		switch (stage) {
		case PAGE_STREET: {
			if (searchMode == MODE_ADDRESS) {
				showStatus("Getting address...");
			} else if (searchMode == MODE_INTERSECTION) {
				showStatus("Getting street...");
			}
		}
			break;
		case PAGE_CROSS_STREET: {
			showStatus("Getting street...");
		}
			break;
		case PAGE_CITY_STATE: {
			showStatus("Getting City & State...");
		}
			break;
		case PAGE_AIRPORT: {
			showStatus("Getting Airport...");
		}
			break;
		case PAGE_POI: {
			showStatus("Getting POI...");
		}
			break;
		}
	}

	/**
	 * With no audio it reports no result and re-enables recording and retry so the user can speak
	 * again. Otherwise it leaves the recording screen through goBack, which does not pop the stage
	 * because that screen's id is SCREEN_RECORDING, and uploads.
	 */
	private void processRecording() {
		String text = recorder.getRequestText();
		byte[] audioData = recorder.getAudio();
		if (audioData == null || audioData.length == 0) {
			reportNoResult();
			requestAllowed = true;
			canRetry = true;
			return;
		}
		Displayable current = DisplayStack.current();
		int screenId = ((PageScreen) current).commandId;
		if (screenId == SCREEN_RECORDING) {
			goBack();
		}
		BasePage.refresh();
		showProgress();
		submitAudio(text, audioData);
	}

	/**
	 * canRetry is cleared before the upload starts. Each stage calls its own recognizer, with city
	 * recognition told cityOnly for MODE_CITY.
	 */
	private void submitAudio(String text, byte[] audioData) {
		canRetry = false;
		switch (stage) {
		case PAGE_STREET: {
			if (searchMode == MODE_ADDRESS) {
				session.uploader.recognizeAddress(audioData, text, buildQuery());
			} else if (searchMode == MODE_INTERSECTION) {
				session.uploader.recognizeStreet(audioData, text, buildQuery());
			}
		}
			break;
		case PAGE_CROSS_STREET: {
			session.uploader.recognizeCrossStreet(audioData, text, buildQuery());
		}
			break;
		case PAGE_CITY_STATE: {
			boolean cityOnly = false;
			if (searchMode == MODE_CITY) {
				cityOnly = true;
			}
			session.uploader.recognizeCity(audioData, text, cityOnly);
		}
			break;
		case PAGE_AIRPORT: {
			session.uploader.recognizeAirport(audioData, text);
		}
			break;
		case PAGE_POI: {
			PlaceRecord stored;
			Object storedRaw = getStoredItem(PAGE_CITY_STATE);
			// a current-position search without coordinates needs a location fix first
			if (storedRaw instanceof PlaceRecord && ((PlaceRecord) storedRaw).type == 6
					&& (stored = (PlaceRecord) getStoredItem(PAGE_CITY_STATE)) != null && stored.type == 6
					&& stored.latitude == 0 && stored.longitude == 0) {
				// The upload resumes from onLocationFound once the fix arrives, reading these two
				// session values back.
				session.set(audioDataKey, audioData);
				session.set(textKey, text);
				pendingRequest = new DataLoader(this, 1, false);
				pendingRequest.start();
				return;
			}
			session.uploader.recognizePoi(audioData, text, buildQuery());
		}
			break;
		}
	}

	/**
	 * Opens the results screen, whose rows buildScreen builds from session.results, and plays the
	 * error code.
	 */
	private void showSuggestions(Vector items) {
		String label = "Did You Mean?";
		labels.removeAllElements();
		labels.addElement(label);
		openScreen(SCREEN_RESULTS);
		BasePage.refresh();
		reportError();
	}

	/**
	 * Ignores events whose source is not a VoiceSession and re-enables recording and retry before
	 * acting. Kinds 3 and 4 read a Vector stored under VoiceSession.resultKey: kind 3 expects a
	 * Boolean confirm flag then a DataBuffer, kind 4 a Vector of suggestions first.
	 */
	public final void onSessionEvent(AlertEvent event, int kind) {
		if (!(event instanceof VoiceSession)) {
			return;
		}
		Vector payload = null;
		requestAllowed = true;
		canRetry = true;
		switch (kind) {
		case 1: {
			finishSuccess();
		}
			break;
		case 2: {
			reportNoResult();
		}
			break;
		case 3: {
			payload = (Vector) session.get(VoiceSession.resultKey);
			Boolean confirm = (Boolean) payload.elementAt(0);
			DataBuffer request = (DataBuffer) payload.elementAt(1);
			startWaitingRequest(confirm.booleanValue(), request);
		}
			break;
		case 4: {
			payload = (Vector) session.get(VoiceSession.resultKey);
			showSuggestions((Vector) payload.elementAt(0));
		}
			break;
		}
	}

	/**
	 * A top screen that is not a PageScreen is treated as the recording screen. On the confirm
	 * screen the first result is stored for the current stage and the flow advances; on any other
	 * screen the recording is finished.
	 */
	public final void onShow() throws Exception {
		Displayable current = DisplayStack.current();
		int commandId = SCREEN_RECORDING;
		if (current instanceof PageScreen) {
			commandId = ((PageScreen) current).commandId;
		}
		if (commandId == SCREEN_CONFIRM) {
			Vector destinations = session.results;
			if (destinations != null && destinations.size() > 0) {
				Object selected = destinations.elementAt(0);
				session.put(searchMode, stage, selected);
			}
			advanceFlow();
		} else {
			finishRecording();
		}
	}

	/**
	 * The animation is rewound to frame 0 on every call, but the recording is processed only while
	 * locating, and stopLocating clears that first so a second call does nothing.
	 */
	private void finishRecording() {
		if (animation != null) {
			animation.stop();
			animation.setFrame(0);
			animation.reset();
		}
		if (!locating) {
			return;
		}
		stopLocating();
		processRecording();
	}

	public final void onTick(long remaining) throws Exception {
	}

	/**
	 * Order matters: navigation commands on the confirm and results screens go to router first,
	 * command 69 activates the focused item, command 26 cancels everything and routes to -4, and
	 * command 3 cancels any pending location request before the per-screen handling below.
	 */
	public final void onCommand(PageScreen screen, int command) {
		int screenId = screen.commandId;
		if ((screenId == SCREEN_CONFIRM || screenId == SCREEN_RESULTS)
				&& (command == 67 || command == 66 || command == 233 || command == 212 || command == 213 || command == 214 || command == 70)) {
			router.onCommand(screen, command);
			return;
		}
		if (command == 69 && (screenId == SCREEN_CONFIRM || screenId == SCREEN_RESULTS)) {
			PageScreen current = (PageScreen) DisplayStack.current();
			if (current.focus != null && current.focus.visible) {
				current.focus.activate();
			}
			return;
		}
		if (command == 26) {
			Scheduler.instance().cancel(this);
			AppContext.network.stop();
			router.go(this, -4);
			return;
		}
		if (command == 3 && pendingRequest != null) {
			pendingRequest.cancelled = true;
			pendingRequest = null;
		}
		if (command == -132) {
			startRecognition();
		}
		switch (screenId) {
		case SCREEN_RESULTS:
			if (command == 3) {
				NavFlags.dismissed = true;
				session.clear();
				BasePage.closeAll();
			} else if (command == 2) {
				AppContext.network.stop();
				super.popScreen(true);
				super.popScreen(true);
				openScreen(SCREEN_PROMPT);
				BasePage.refresh();
			} else if (command >= 100) {
				// Row command 102 selects session.results element 2.
				int index = command - 100;
				Vector destinations = session.results;
				if (destinations != null && destinations.size() > 0) {
					Object selected = destinations.elementAt(index);
					session.put(searchMode, stage, selected);
				}
				advanceFlow();
			}
			break;
		case SCREEN_CONFIRM:
			if (command == 3) {
				Scheduler.instance().cancel(this);
				NavFlags.dismissed = true;
				session.clear();
				BasePage.closeAll();
			} else if (command == 2) {
				Scheduler.instance().cancel(this);
				NavFlags.dismissed = true;
				session.clear();
				AppContext.network.stop();
				super.popScreen(true);
				// Same double pop as on the results screen, but the session is cleared and the
				// stage prompt code is played.
				super.popScreen(true);
				openScreen(SCREEN_PROMPT);
				BasePage.refresh();
				sendStatusCode(true);
			} else if (command == 4) {
				showTimeout = false;
				Scheduler.instance().cancel(this);
				AppContext.network.stop();
				Vector destinations = session.results;
				if (destinations != null && destinations.size() > 0) {
					Object selected = destinations.elementAt(0);
					session.put(searchMode, stage, selected);
				}
				advanceFlow();
			}
			break;
		case SCREEN_RECORDING:
			if (command == 2) {
				AppContext.network.stop();
				stopLocating();
				Scheduler.instance().cancel(this);
				closePage();
			} else if (command == 3) {
				stopLocating();
			}
			break;
		case SCREEN_VOICE:
			if (command == 2) {
				AppContext.network.stop();
				goBack();
				BasePage.refresh();
			} else if (command == -100) {
				ListScreen listScreen = (ListScreen) screen;
				queryText = listScreen.getText(0);
				if (queryText == null || queryText.length() == 0) {
					return;
				}
				router.go(this, 7);
			} else if (command == 3) {
				BasePage.closeAll();
				session.clear();
				requestAllowed = true;
				canRetry = true;
			} else if (command == -106) {
				processRecording();
			}
			break;
		}
	}

	/**
	 * Recording starts only when the timer id equals requestCode and the voice prompt is on top.
	 */
	public final void onTimeout(int timerId) {
		int screenId = -1;
		Displayable current = DisplayStack.current();
		if (current instanceof PageScreen) {
			screenId = ((PageScreen) current).commandId;
		}
		if (screenId == SCREEN_VOICE && timerId == requestCode) {
			startLocating();
		}
	}

	/**
	 * Finishes a recording early only while recording, for the matching timer id, and when no
	 * upload is in flight.
	 */
	public final void onRetryTimer(int timerId) {
		if (!locating || timerId != requestCode || !canRetry) {
			return;
		}
		finishRecording();
	}

	private void stopLocating() {
		Scheduler.instance().cancel(this);
		// cleared also when the recording already ended on its own, so it is processed once
		locating = false;
		if (recorder == null || !recorder.isActive()) {
			return;
		}
		recorder.stop();
	}

	/**
	 * With push true the stage being left is saved so goBack can return to it.
	 */
	public final void setStage(int stage, boolean push) {
		if (push) {
			stageHistory.push(new Integer(this.stage));
		}
		this.stage = stage;
	}

	/**
	 * Acts only for a pending request. No fixes closes all screens, stops and releases audio and
	 * shows a weak-signal message. Otherwise the first fix's coordinates are written into the
	 * stored city record, which buildQuery then returns, and the parked audio and text are
	 * uploaded; if either was not parked nothing is sent.
	 */
	public final void onLocationFound(Vector fixes) throws Exception {
		if (pendingRequest == null) {
			return;
		}
		if (fixes == null || fixes.size() == 0) {
			BasePage.closeAll();
			AppContext.audio.stop();
			AppContext.audio.release();
			PageScreen screen = ((PageScreen) BasePage.current());
			screen.showMessage("GPS signal weak. Find better sky view.");
			Recognizer.instance().finish();
			return;
		}
		LocationFix fix = (LocationFix) fixes.firstElement();
		PlaceRecord query = (PlaceRecord) getStoredItem(PAGE_CITY_STATE);
		query.latitude = fix.latitude;
		query.longitude = fix.longitude;
		String text = (String) session.get(textKey);
		byte[] audioData = (byte[]) session.get(audioDataKey);
		if (text == null || audioData == null) {
			return;
		}
		session.uploader.recognizePoi(audioData, text, buildQuery());
	}

	/**
	 * Shows the wait indicator and starts a location request; its result arrives through
	 * onLocationFound or onLocationLost.
	 */
	private void startRecognition() {
		BasePage.beginWait();
		pendingRequest = new DataLoader(true, this, 1, false);
		pendingRequest.start();
	}

	/**
	 * Acts only for a pending request: re-enables recording and retry, stops and releases audio,
	 * closes all screens and ends the wait indicator.
	 */
	public final void onLocationLost() throws Exception {
		if (pendingRequest == null) {
			return;
		}
		canRetry = true;
		requestAllowed = true;
		AppContext.audio.stop();
		AppContext.audio.release();
		BasePage.closeAll();
		BasePage.endWait();
		Recognizer.instance().finish();
	}
}
