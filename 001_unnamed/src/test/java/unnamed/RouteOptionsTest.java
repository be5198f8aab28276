package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 4: Preferences, Trip Settings shows the stored route type, moves between its groups; choosing Shortest saves it. */
public class RouteOptionsTest {

    @Test(timeout = 60000)
    public void routeTypeChosenInPreferencesIsSaved() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), Part001.shows("Preferences"));
            for (int i = 0; i < 5; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Trip Settings"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Fastest"));
            assertTrue(Emulator.screenText(), Part001.shows("None"));
            // down to Avoid and up again to Route Type
            GameScreenCanvas trip = (GameScreenCanvas) Emulator.current();
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            assertEquals(trip.getBodyContainer().getItem(1), trip.getFocusedItem());
            Emulator.key(Emulator.gameKey(Canvas.UP));
            assertEquals(trip.getBodyContainer().getItem(0), trip.getFocusedItem());
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("BACK"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("SAVE"));
            Emulator.key(-6);
            assertTrue(Emulator.screenText(), Part001.shows("Shortest"));
            assertEquals(2, RouteOptions.getInstance().getMode());
        } finally {
            server.close();
        }
    }
}
