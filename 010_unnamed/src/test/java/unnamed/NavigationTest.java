/*
 * Runs the user's jobs end to end on NavigatorMidlet, through emulator key presses, skin clicks,
 * pointer taps, and system properties for position and spoken text. Tests assert on screen text,
 * on recorded platform requests and, in a few cases, on storage or a private field. Every test
 * starts a PlaceServer and the MIDlet afresh. restart keeps the record stores, to show which
 * recent places survive a restart. The static helpers (fire, down, press, keypad, type, shows,
 * click, open) are shared with FavoritesTest, so their key sequences must stay as they are.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.ui.swing.SwingDeviceComponent;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.p010.PlaceServer;
import testkit.Emulator;

/** The jobs as the user runs them from the start, against the navigation server stand-in. */
public class NavigationTest {
    /**
     * One server per test, stopped in stop().
     */
    private PlaceServer server;

    @Before
    public void start() throws Exception {
        // Port 0 is passed, and the real port is read back for the Server-URL.
        server = PlaceServer.start(0);
        System.setProperty("location.position", "39.79943,-89.65036");
        Emulator.start(NavigatorMidlet.class, "Server-URL: http://127.0.0.1:" + server.port(), "Device-Id: test");
    }

    /** Starts again on the kept record stores, against the same server. */
    private void restart() throws Exception {
        // Passes only the Server-URL, without the Device-Id that start sends.
        Emulator.restart(NavigatorMidlet.class, "Server-URL: http://127.0.0.1:" + server.port());
    }

    @After
    public void stop() {
        server.stop();
        // Clears the spoken text so a phrase set by one test does not reach the next;
        // location.position is set again in start().
        System.clearProperty("voice.text");
    }

    static void fire() {
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
    }

    static void down(int rows) {
        // All the DOWN presses are queued first, and the screen settles once at the end.
        press(Emulator.gameKey(Canvas.DOWN), rows);
    }

    /** Queues the key presses in order, then lets the screen settle once. */
    static void press(int key, int times) {
        // Sends press and release straight to the display for each repetition; with times 0 it
        // only settles.
        for (int i = 0; i < times; i++) {
            Emulator.display().keyPressed(key);
            Emulator.display().keyReleased(key);
        }
        Emulator.settle();
    }

    /**
     * The array index is the digit on the key, and each string lists that key's characters in
     * multi-tap order. For example, 'r' is third in "pqrs7", so it takes three presses of 7, and
     * the digit itself comes last.
     */
    private static final String[] KEYPAD = {" 0", ".,-'1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    /** Types on the phone's keys: each letter takes as many presses of its key as its place there. */
    static void keypad(String text) {
        // Remembers the previous character's key; it starts at -1 so the first character never
        // waits.
        int last = -1;
        for (int i = 0; i < text.length(); i++) {
            for (int key = 0; key < KEYPAD.length; key++) {
                // indexOf returns -1 when the character is absent, so presses is 0 and the next
                // key is tried. Characters found on no key are skipped.
                int presses = KEYPAD[key].indexOf(Character.toLowerCase(text.charAt(i))) + 1;
                if (presses > 0) {
                    // Two letters in a row on the same key need a pause of 1100 ms so the second
                    // starts a new letter. In "spr", all three letters are on key 7, so the code
                    // waits before p and before r.
                    if (key == last) {
                        Emulator.pause(1100);
                    }
                    for (int n = 0; n < presses; n++) {
                        // '0' + key is the character code of that digit key.
                        Emulator.key('0' + key);
                    }
                    last = key;
                    break;
                }
            }
        }
    }

    /** Types as the PC keyboard does: letters by their codes, digits on the phone's keys. */
    static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            // A digit is typed through the keypad table, so '6' becomes four presses of key 6.
            // Other characters are sent by their own code.
            if (Character.isDigit(text.charAt(i))) {
                // Each keypad call starts with last at -1 and cannot see the previous digit, so a
                // repeated digit waits here instead.
                if (i > 0 && text.charAt(i - 1) == text.charAt(i)) {
                    Emulator.pause(1100);
                }
                keypad(text.substring(i, i + 1));
            } else {
                Emulator.key(text.charAt(i));
            }
        }
    }

    static boolean shows(final String text) {
        // Returns waitFor's outcome for the screen containing the text. Some callers ignore it and
        // use the call only to wait.
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.screenText().indexOf(text) >= 0;
            }
        });
    }

    /** Clicks the skin's button with the mouse, as the user does in the emulator window. */
    static void click(ButtonName button) {
        SwingDeviceComponent skin = new SwingDeviceComponent();
        // Presses and releases at the centre of the button's bounds, so a click works whatever the
        // button's shape.
        Rectangle r = J2SEDeviceButtonsHelper.getButton(button).getShape().getBounds();
        skin.getDefaultMouseListener().mousePressed(new MouseEvent(skin, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON1_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        skin.getDefaultMouseListener().mouseReleased(new MouseEvent(skin, MouseEvent.MOUSE_RELEASED, 0,
                InputEvent.BUTTON1_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        // Settles after the release so the following assertion sees the resulting screen.
        Emulator.settle();
    }

    /** Opens a root row (0 Drive To ... 8 Recent Places), then a start menu row. */
    static void open(int rootRow, int menuRow) {
        // Moves down from the current focus without going up first, so it assumes root row 0 is
        // focused, as it is right after start.
        down(rootRow);
        fire();
        down(menuRow);
        fire();
    }

    @Test(timeout = 30000)
    public void startMenuDependsOnModeAndOffersTypeOrSpeak() {
        // Root row 0 opens the start menu; "My Location" must be absent from it.
        fire();
        assertTrue(shows("Airport"));
        assertFalse(Emulator.screenText().contains("My Location"));
        // Key -7 goes back a screen, as later tests confirm.
        Emulator.key(-7);
        open(1, 3);
        assertTrue(Emulator.screenText(), shows("Type It") && shows("Speak It"));
    }

    @Test(timeout = 30000)
    public void searchNearHandsThePickedPlaceBack() {
        // Root row 2, menu row 7; the airport picked there is handed back to the Navigator screen.
        open(2, 7);
        fire();
        type("ORD");
        down(2);
        fire();
        assertTrue(Emulator.screenText(), shows("Navigator") && shows("Chicago O'Hare International,Chicago, IL"));
    }

    @Test(timeout = 30000)
    public void cityFormNeedsCityAndAKnownState() {
        // Submitting the empty city form brings up its notice. After -7 dismisses it, two UP
        // presses return to the city field.
        open(0, 4);
        fire();
        down(2);
        fire();
        assertTrue(shows("You must enter city and state."));
        Emulator.key(-7);
        Emulator.key(Emulator.gameKey(Canvas.UP));
        Emulator.key(Emulator.gameKey(Canvas.UP));
        type("Springfield");
        fire();
        down(1);
        type("ZZ");
        fire();
        down(1);
        fire();
        // The unknown state is echoed in quotes in the notice.
        assertTrue(Emulator.screenText(), shows("Your entry \"ZZ\" does not match any State."));
    }

    /** Stores recent places in Springfield, IL, at the given streets. */
    static void storeRecentPlaces(String[] streets) {
        for (int i = 0; i < streets.length; i++) {
            PlaceRecord place = new PlaceRecord();
            place.subtitle = streets[i];
            place.city = "SPRINGFIELD";
            place.region = "IL";
            FavoritesStorage.store(FavoritesStorage.fromPlace(place, true));
        }
    }

    @Test(timeout = 30000)
    public void cityIsTypedOnThePhoneKeysAndSuggestedOnce() throws Exception {
        storeRecentPlaces(new String[] {"100 MAIN ST", "1 MONROE ST", "2 CAPITOL AVE"});
        open(0, 4);
        fire();
        // Typed on the phone keys, so the letters "spr" depend on the pause between presses on the
        // same key.
        keypad("spr");
        assertTrue(Emulator.screenText(), shows("City SPR") && shows("SPRINGFIELD,IL"));
        String text = Emulator.screenText();
        // The first and last positions match only if the suggestion appears once, even though
        // three stored places share that city.
        assertEquals(text, text.indexOf("SPRINGFIELD,IL"), text.lastIndexOf("SPRINGFIELD,IL"));
        fire();
        // the city is named once, on the route and in its recent place's row
        assertTrue(Emulator.screenText(), shows("To: SPRINGFIELD, IL") && !Emulator.screenText().contains("SPRINGFIELD,SPRINGFIELD"));
        // back on the city form, its lookup's wait notice is gone
        Emulator.key(-7);
        assertTrue(Emulator.screenText(), shows("City SPRINGFIELD") && !Emulator.screenText().contains("Getting Address"));
        restart();
        down(8);
        fire();
        assertTrue(Emulator.screenText(), shows("SPRINGFIELD - IL") && !Emulator.screenText().contains("SPRINGFIELD - SPRINGFIELD"));
    }

    @Test(timeout = 30000)
    public void recentPlacePickedFromTheRootIsRoutedToAndBackReturns() throws Exception {
        // Two recent places are stored before the position is withheld.
        storeRecentPlaces(new String[] {"100 MAIN ST", "1 MONROE ST"});
        // picked before the first GPS fix, the route is asked for once the fix comes
        System.setProperty("location.position", "none");
        restart();
        down(8);
        fire();
        String[] routes = {"To: 1 MONROE ST,SPRINGFIELD, IL", "To: 100 MAIN ST,SPRINGFIELD, IL"};
        for (int i = 0; i < routes.length; i++) {
            // One DOWN press each time reaches the next place, in the order routes lists them.
            down(1);
            fire();
            if (i == 0) {
                assertTrue(Emulator.screenText(), shows("Waiting for GPS position..."));
                // The fix arrives only after the waiting notice is seen, so the route request must
                // be made when it comes.
                System.setProperty("location.position", "39.79943,-89.65036");
            }
            assertTrue(Emulator.screenText(), shows("Distance:") && shows(routes[i]));
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), shows("Recent Places"));
        }
        // the skin's right soft key, clicked, goes back as the key does
        click(ButtonName.SOFT2);
        assertTrue(Emulator.screenText(), shows("Navigator"));
    }

    @Test(timeout = 30000)
    public void shiftedKeysFromThePcKeyboardArriveEachTime() {
        open(0, 4);
        fire();
        // MicroEmulator reports the release of Shift+s as 's' and the next Shift+s as a repeat
        Emulator.display().keyPressed('S');
        Emulator.display().keyReleased('s');
        Emulator.display().keyRepeated('S');
        Emulator.display().keyReleased('s');
        assertTrue(Emulator.screenText(), shows("City SS"));
    }

    @Test(timeout = 30000)
    public void airportNeedsThreeLettersThenIsFoundByCode() {
        // Two letters are refused. After the notice, UP returns to the field, which still holds
        // "SF", so typing "O" completes the code "SFO".
        open(0, 6);
        fire();
        type("SF");
        down(6);
        fire();
        assertTrue(shows("You must enter 3 or more letters."));
        Emulator.key(-7);
        Emulator.key(Emulator.gameKey(Canvas.UP));
        type("O");
        assertTrue(shows("SFO:San Francisco International"));
        fire();
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("Airport") && shows("San Francisco International") && shows("View Map"));
    }

    @Test(timeout = 30000)
    public void airportNameListsAirportsNearestFirstWithTheirDistance() {
        // Waits for the first fix so the listed airports carry distances and are ordered by them.
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return DeviceHelper.currentFix() != null;
            }
        });
        open(0, 6);
        fire();
        type("International");
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("> 175mi Chicago O'Hare International"));
    }

    @Test(timeout = 30000)
    public void streetFormChecksZipThenGeocodesAndRoutes() throws Exception {
        // A four-digit ZIP is rejected. The field keeps "6270", so typing "1" after the notice
        // makes 62701.
        open(0, 2);
        fire();
        type("100 MAIN ST");
        down(3);
        type("6270");
        down(1);
        fire();
        assertTrue(shows("Invalid Zip or Postal code."));
        Emulator.key(-7);
        type("1");
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("Distance:"));
        assertTrue(Emulator.screenText(), shows("To: 100 MAIN ST,SPRINGFIELD, IL 62701"));
        restart();
        down(8);
        fire();
        // the recent place has no name: its label is its street, which the address line leaves out
        assertTrue(Emulator.screenText(), shows("100 MAIN ST - SPRINGFIELD, IL 62701"));
        // the street typed again is completed from the recent place, with its city and state
        Emulator.key(-7);
        // Goes back to root row 0 first, because open assumes it.
        press(Emulator.gameKey(Canvas.UP), 8);
        open(0, 2);
        fire();
        type("100 MA");
        // RIGHT accepts the completion offered from the recent place.
        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(Emulator.screenText(), shows("Street: 100 MAIN ST") && shows("City:   SPRINGFIELD") && shows("State/Province:   IL"));
    }

    @Test(timeout = 30000)
    public void streetInSeveralCitiesIsPickedFromAList() {
        open(0, 2);
        fire();
        // "Spring" with IL matches two cities, so a list appears, and DOWN picks the second,
        // Spring Valley.
        type("1 MAIN ST");
        down(1);
        type("Spring");
        fire();
        down(1);
        type("IL");
        fire();
        assertTrue(Emulator.screenText(), shows("1 MAIN ST,SPRINGFIELD, IL") && shows("1 MAIN ST,SPRING VALLEY, IL"));
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("To: 1 MAIN ST,SPRING VALLEY, IL 61362"));
    }

    @Test(timeout = 30000)
    public void intersectionIsGeocodedAsOneAddress() throws Exception {
        open(0, 3);
        fire();
        // The two streets are typed into separate fields, and the route shows them joined with
        // "AT".
        type("MAIN ST");
        down(1);
        type("MONROE ST");
        down(3);
        type("62701");
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("To: MAIN ST AT MONROE ST,SPRINGFIELD, IL 62701"));
        // the intersection typed again is completed from the recent place, with its city and state
        restart();
        open(0, 3);
        fire();
        type("MAIN ST");
        down(1);
        type("MON");
        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(Emulator.screenText(), shows("Street 2 MONROE ST") && shows("City:   SPRINGFIELD") && shows("State/Province:   IL"));
    }

    @Test(timeout = 30000)
    public void businessSearchListsNearestFirstWithCallAndReviews() throws Exception {
        open(3, 0);
        type("coffee");
        down(1);
        fire();
        assertTrue(shows("Results"));
        String results = Emulator.screenText();
        // Lincoln Cafe must be listed before the distant Broadway Coffee row.
        assertTrue(results, results.indexOf("Lincoln Cafe") < results.indexOf("827mi Broadway Coffee"));
        fire();
        assertTrue(Emulator.screenText(), shows("Call 2175550101") && shows("View Reviews (1)"));
        // RIGHT and LEFT step between results on the details screen.
        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(shows("Call 2125550104"));
        Emulator.key(Emulator.gameKey(Canvas.LEFT));
        assertTrue(shows("Call 2175550101"));
        down(1);
        fire();
        assertTrue(shows("Press CALL to call"));
        // The dial command is given straight to the display for the current screen, and the
        // request it makes is recorded in platformRequests.
        Emulator.display().commandAction(RouteScreen.dialCommand, Emulator.current());
        assertEquals("[tel:2175550101]", Emulator.platformRequests.toString());
        // Cancel returns to the listing's details.
        Emulator.display().commandAction(RouteScreen.cancelCommand, Emulator.current());
        assertTrue(shows("View Reviews (1)"));
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("Good coffee, quick service."));
        restart();
        down(8);
        fire();
        // Opening a listing's details stores it as a recent place that survives a restart.
        assertTrue(Emulator.screenText(), shows("Recent Places") && shows("Lincoln Cafe"));
    }

    @Test(timeout = 30000)
    public void currentLocationIsReverseGeocodedAndSavedAsFavorite() throws Exception {
        // Root row 5 reverse geocodes the current position; the server supplies the street.
        down(5);
        fire();
        assertTrue(Emulator.screenText(), shows("Create Favorite") && shows("MAIN ST"));
        fire();
        assertTrue(shows("Address has been saved successfully."));
        assertEquals(1, FavoritesStorage.favorites().size());
    }

    @Test(timeout = 30000)
    public void positionNearZeroWithNoAddressIsSavedByItsCoordinates() throws Exception {
        // With the server stopped, no address comes back, so the position near 0,0 is shown as
        // coordinates with five decimals.
        server.stop();
        System.setProperty("location.position", "0.05,-0.05");
        restart();
        down(5);
        fire();
        assertTrue(Emulator.screenText(), shows("Create Favorite") && shows("0.05000 , -0.05000"));
    }

    @Test(timeout = 30000)
    public void editRouteOriginAndStyleLeadToTheRouteSummary() {
        open(0, 6);
        fire();
        type("ORD");
        down(2);
        fire();
        shows("Drive To");
        fire();
        assertTrue(shows("Edit Route"));
        // Row 5 of Edit Route opens the origin choice.
        down(5);
        fire();
        assertTrue(shows("Origin"));
        fire();
        fire();
        assertTrue(Emulator.screenText(), shows("Directions") && shows("Get Route") && shows("Chicago O'Hare"));
        // UP moves to the route style row; the picked style appears in the route summary.
        Emulator.key(Emulator.gameKey(Canvas.UP));
        fire();
        assertTrue(shows("Pedestrian"));
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("Shortest") && shows("Get Route"));
        fire();
        assertTrue(Emulator.screenText(), shows("Distance:") && shows("Style: Shortest"));
    }

    @Test(timeout = 30000)
    public void spokenCityIsConfirmedThenRouted() {
        // voice.text is the phrase the speech step hears; '#' is the key held to record.
        System.setProperty("voice.text", "Springfield, IL");
        open(0, 4);
        down(1);
        fire();
        assertTrue(shows("Hold TALK key"));
        Emulator.key('#');
        assertTrue(shows("(Click BACK if not right)"));
        assertTrue(Emulator.screenText(), shows("To: SPRINGFIELD, IL 62701"));
    }

    @Test(timeout = 30000)
    public void ambiguousSpokenCityAsksDidYouMean() throws Exception {
        // "Springfield" alone is ambiguous, so a Did You Mean list appears. DOWN picks the
        // Massachusetts entry, which then persists as a recent place.
        System.setProperty("voice.text", "Springfield");
        open(0, 4);
        down(1);
        fire();
        Emulator.key('#');
        assertTrue(Emulator.screenText(), shows("Did You Mean?") && shows("SPRINGFIELD,MA"));
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("To: SPRINGFIELD, MA 01103"));
        restart();
        down(8);
        fire();
        assertTrue(Emulator.screenText(), shows("SPRINGFIELD - MA 01103"));
    }

    @Test(timeout = 30000)
    public void spokenBusinessIsSearchedNearby() {
        // Root row 3, menu row 1 is the spoken business search.
        System.setProperty("voice.text", "pizza");
        open(3, 1);
        fire();
        assertTrue(shows("Hold TALK key"));
        Emulator.key('#');
        assertTrue(Emulator.screenText(), shows("Results") && shows("Capitol Pizza"));
    }

    @Test(timeout = 30000)
    public void unknownSpokenAirportFallsBackToTyping() {
        System.setProperty("voice.text", "XYZ");
        open(0, 6);
        down(1);
        fire();
        Emulator.key('#');
        assertTrue(Emulator.screenText(), shows("Airport not found."));
        // After the not-found notice, -6 leads to the typed form, which takes letters at once.
        Emulator.key(-6);
        type("S");
        assertTrue(Emulator.screenText(), shows("3-Letter Code or Name: S"));
    }

    @Test(timeout = 30000)
    public void backAfterNotFoundRecordingsReturnsToTypeOrSpeak() {
        System.setProperty("voice.text", "XYZ");
        open(0, 6);
        down(1);
        fire();
        // a notice takes the next key, so each is let go first
        Emulator.key('#');
        assertTrue(shows("Airport not found."));
        // Waits 2.5 seconds so the notice clears before -7 is sent, or the notice would take that
        // key.
        Emulator.pause(2500);
        Emulator.key(-7);
        assertTrue(Emulator.screenText(), shows("Speak It") && !Emulator.screenText().contains("Now Recording..."));
        fire();
        // Two failed recordings in a row must still allow a single -7 back to Speak It.
        for (int i = 0; i < 2; i++) {
            Emulator.key('#');
            assertTrue(shows("Airport not found."));
            Emulator.pause(2500);
        }
        Emulator.key(-7);
        assertTrue(Emulator.screenText(), shows("Speak It") && !Emulator.screenText().contains("Now Recording..."));
        fire();
        // '#' is held down, and -7 arrives while recording; the release comes only after going
        // back, and the recording must not stay on screen.
        Emulator.display().keyPressed('#');
        assertTrue(shows("Now Recording..."));
        Emulator.key(-7);
        Emulator.display().keyReleased('#');
        assertTrue(Emulator.screenText(), shows("Speak It") && !Emulator.screenText().contains("Now Recording..."));
        fire();
        assertTrue(shows("Hold TALK key"));
    }

    @Test(timeout = 30000)
    public void backAfterSpokenBusinessSearchGoesScreenByScreenToNavigator() {
        System.setProperty("voice.text", "pizza");
        open(3, 1);
        fire();
        Emulator.key('#');
        assertTrue(shows("Capitol Pizza"));
        // The expected screens in order as -7 is pressed, from the results back to Navigator.
        String[] screens = {"Find: pizza", "(Click BACK if not right)", "Search: <search for>", "Speak It", "Navigator"};
        for (int i = 0; i < screens.length; i++) {
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), shows(screens[i]));
        }
    }

    @Test(timeout = 30000)
    public void driveFromRoutesThePickedOriginToTheCurrentPosition() {
        // Waits for a fix because the destination is the current position.
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return DeviceHelper.currentFix() != null;
            }
        });
        open(1, 7);
        fire();
        type("ORD");
        down(2);
        fire();
        assertTrue(Emulator.screenText(), shows("Directions") && shows("Origin: Chicago O'Hare") && shows("Destination: Current Location"));
        fire();
        assertTrue(Emulator.screenText(), shows("Distance: 219mi") && shows("To: Current Location"));
    }

    @Test(timeout = 30000)
    public void mapTapsMoveTheMapCentre() throws Exception {
        open(0, 6);
        fire();
        type("SFO");
        down(2);
        fire();
        assertTrue(shows("View Map"));
        down(1);
        fire();
        assertTrue(shows("Map"));
        // The tap is made while the map is shown, and the screen settles before the field is read.
        Emulator.display().pointerPressed(30, 40);
        Emulator.settle();
        // Reads the private mapController of the touch handler held by the screen that owns the
        // current page, and checks that its saved centre equals the tap point.
        Field controller = TouchHandler.class.getDeclaredField("mapController");
        controller.setAccessible(true);
        int[] centre = (int[]) ((MapController) controller.get(((HistoryScreen) ((PageScreen) Emulator.current()).owner).touch)).savedCenter;
        assertEquals(30, centre[0]);
        assertEquals(40, centre[1]);
    }
}
