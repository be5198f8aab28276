/*
 * Checks, mostly without driving the screens, the helpers the jobs rely on: display formats,
 * street and intersection completion from stored places, nearest airports, GPS fix conversion,
 * backlight and prompt playback. Some tests start the MIDlet first so storage and device state
 * exist. Shared settings and system properties are restored in finally blocks so later tests are
 * unaffected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

import testkit.Emulator;

/** The rules the jobs rest on: formats, completion from saved places, GPS fixes, backlight, prompts. */
public class RulesTest {
    @Test
    public void displayFormatsDistancesTimesAndSpeeds() {
        // The unit setting is saved and restored in finally; the asserted outputs show that value
        // 0 gives metric text.
        int unit = IdTables.settings[1];
        IdTables.settings[1] = 0;
        try {
            assertEquals("445m", DisplayFormat.formatDistance(400));
            assertEquals("1.1km", DisplayFormat.formatDistance(1000));
            assertEquals("39 kph", DisplayFormat.formatSpeed(100, true));
        } finally {
            IdTables.settings[1] = unit;
        }
        // A negative speed is shown as "Unknown".
        assertEquals("Unknown", DisplayFormat.formatSpeed(-1, true));
        // 30 seconds shows as one minute. 200000 seconds is 55.5 hours, shown as whole hours only:
        // "55 h".
        assertEquals("00h 01m", DisplayFormat.formatDuration(30));
        assertEquals("01h 00m", DisplayFormat.formatDuration(3600));
        assertEquals("55 h", DisplayFormat.formatDuration(200000));
        // 3725 seconds is 62 minutes 5 seconds: with true it splits into hours and minutes, and
        // with false it gives total minutes.
        assertEquals("01h02m", DisplayFormat.formatMinutes(3725, true));
        assertEquals("62 min", DisplayFormat.formatMinutes(3725, false));
    }

    @Test(timeout = 20000)
    public void streetsCompleteFromSavedPlaces() throws Exception {
        // Started so that FavoritesStorage has record stores to write to.
        Emulator.start(NavigatorMidlet.class);
        PlaceRecord home = new PlaceRecord();
        home.subtitle = "100 MAIN ST";
        home.city = "SPRINGFIELD";
        home.region = "IL";
        home.postcode = "62701";
        FavoritesStorage.store(FavoritesStorage.fromPlace(home, false));
        PlaceRecord corner = new PlaceRecord();
        corner.subtitle = "MAIN ST AT MONROE ST";
        FavoritesStorage.store(FavoritesStorage.fromPlace(corner, false));
        AirportSearch session = new AirportSearch(null);
        Vector completed = session.completeInput("100 MA");
        // The first element is the rest of the stored street after "100 MA", and the second is
        // that place's city.
        assertEquals("IN ST", completed.elementAt(0));
        assertEquals("SPRINGFIELD", completed.elementAt(1));
        assertEquals("", session.completeInput("MAIN").elementAt(0));
        assertEquals("ROE ST", session.suggestCompletion("MON"));
        assertEquals(3, session.findAtPair("MONROE ST", "MAIN ST").size());
        assertTrue(AirportSearch.matchTags("NB").contains("NB"));
        assertEquals(0, AirportSearch.matchTags("").size());
    }

    @Test(timeout = 20000)
    public void nearestAirportsAreAllThePlacesWhenFewerThanAsked() {
        Vector places = DeviceHelper.nearbyPlaces();
        // Asking for exactly as many airports as there are places must return all of them.
        assertEquals(places.size(), new AirportSearch(null).nearestAirports(places.size()).size());
    }

    @Test(timeout = 20000)
    public void gpsFixComesFromTheLocationProvider() throws Exception {
        System.setProperty("location.position", "51.5,-0.1,100,3.7,90");
        try {
            LocationFix fix = new GpsLocator().getFixes()[0];
            // Latitude and longitude are kept as degrees times 100000: 51.5 gives 5150000, and
            // -0.1 gives -10000.
            assertEquals(5150000, fix.latitude);
            assertEquals(-10000, fix.longitude);
            assertEquals(27, fix.speed);
            assertEquals(89, fix.accuracy);
            assertEquals(1, fix.fixQuality);
        } finally {
            System.clearProperty("location.position");
        }
    }

    @Test(timeout = 20000)
    public void startKeepsTheBacklightOnAndPlaysPromptsAsTones() throws Exception {
        // Set to -1 first so reaching 100 proves start set the backlight.
        DeviceControl.lightLevel = -1;
        Emulator.start(NavigatorMidlet.class);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return DeviceControl.lightLevel == 100;
            }
        }));
        final MediaManager media = MediaManager.getInstance();
        AddressFormatter.instance().playAll(new int[] {808, 809, 810});
        assertTrue(media.isPlaying());
        // Playback must end on its own, not only start.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !media.isPlaying();
            }
        }));
        MediaManager.setSources(null, null, 2);
        try {
            media.startPlayer(new Place[0], "turn left");
            // assertTrue(false) throws an AssertionError, which is not an Exception, so it escapes
            // the catch and fails the test if startPlayer returns normally.
            assertTrue(false);
        } catch (Exception e) {
            assertEquals("Unsupported player type", e.getMessage());
        }
    }
}
