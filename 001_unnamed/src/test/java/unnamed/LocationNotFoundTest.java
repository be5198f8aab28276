package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** A search near a place the server does not know (521 status 74) says so under the kept location. */
public class LocationNotFoundTest {

    @Test(timeout = 60000)
    public void unknownLocationShowsNotFoundUnderTheField() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            GameScreenCanvas home = (GameScreenCanvas) Emulator.current();
            ((AddressField) home.getBodyContainer().getItem(1)).setCity("pizza");
            ((AddressField) ((ItemContainer) home.getBodyContainer().getItem(2)).getItem(0)).setCity("Nowhere");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Location not found"));
            assertTrue(Emulator.screenText(), Part001.shows("Nowhere"));
        } finally {
            server.close();
        }
    }
}
