package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** The search tab's location opens on the current location, as the Map tab's does, and FIND searches around the GPS fix; FIND with the location cleared puts it back. */
public class SearchCurrentLocationTest {

    @Test(timeout = 60000)
    public void findSearchesNearTheCurrentLocation() throws Exception {
        System.setProperty("location.position", "39.8150,-89.6300");
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            assertTrue(Emulator.screenText(), Part001.shows("Current Location"));
            // FIND with the location cleared puts the current location back and stops there
            Part001.find("pizza", "");
            GameScreenCanvas home = (GameScreenCanvas) Emulator.current();
            AddressField location = (AddressField) ((ItemContainer) home.getBodyContainer().getItem(2)).getItem(0);
            assertTrue(Emulator.screenText(), Part001.shows("Current Location"));
            assertEquals(CurrentLocation.currentLocationLabel, location.getCity());
            ((AddressField) home.getBodyContainer().getItem(1)).setCity("pizza");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Results 1-2"));
            String page = Emulator.screenText();
            assertTrue(page, page.indexOf("250 Oak Ave") < page.indexOf("100 Main St"));
        } finally {
            server.close();
        }
    }
}
