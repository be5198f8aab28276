package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 5: SELECT on a step of the route screen opens its map centred there; key 7 steps back to the route's start. */
public class RouteStepTest {

    @Test(timeout = 60000)
    public void aStepOfTheRouteOnTheMap() throws Exception {
        System.setProperty("location.position", "39.815,-89.63");
        YpcServer server = new YpcServer(0);
        try {
            Part001.openRouteFormToFirstPizzaResult(server);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
            // down from the first step (Starting at) to the second (Arriving at)
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("End at"));
            TileRequest shown = AppContext.getInstance().buildScreen().getCurrentRoute();
            assertEquals(3980100, shown.tileX);
            assertEquals(-8965000, shown.tileY);
            Emulator.key('7');
            assertTrue(Emulator.screenText(), Part001.shows("Start at"));
            assertTrue(Emulator.screenText(), Part001.shows("Current Location"));
            shown = AppContext.getInstance().buildScreen().getCurrentRoute();
            assertEquals(3981500, shown.tileX);
            assertEquals(-8963000, shown.tileY);
            // the step's map keeps the route
            assertTrue(shown.markers.size() > 2);
        } finally {
            server.close();
        }
    }
}
