/*
 * Sets a GPS position, fills the query field directly, then opens the location choices below it,
 * picks Where I Am and searches. The result order is checked against that position instead of
 * against a typed place.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 6: "Where I Am" as the search location asks the GPS for a fix and searches around it. */
public class CurrentLocationTest {

    @Test(timeout = 60000)
    public void findNearWhereIAmUsesTheGpsFix() throws Exception {
        // The property holds the latitude,longitude pair the test expects the GPS fix to report,
        // and it is set before the app starts.
        System.setProperty("location.position", "39.8010,-89.6500");
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            GameScreenCanvas home = (GameScreenCanvas) Emulator.current();
            ((AddressField) home.getBodyContainer().getItem(1)).setCity("pizza");
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Where I Am"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Current Location"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Results 1-2"));
            String page = Emulator.screenText();
            // Near this fix Main St comes first, the reverse of the order that a place typed as
            // Oak gives.
            assertTrue(page, page.indexOf("100 Main St") < page.indexOf("250 Oak Ave"));
        } finally {
            server.close();
        }
    }
}
