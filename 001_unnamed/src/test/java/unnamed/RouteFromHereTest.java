package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

public class RouteFromHereTest {

    /** Job 4: GET with Current Location as the start asks the GPS for a fix and shows the route. */
    @Test(timeout = 60000)
    public void routeFromCurrentLocationAsksForAFix() throws Exception {
        System.setProperty("location.position", "39.8010,-89.6500");
        YpcServer server = new YpcServer(0);
        try {
            Part001.openRouteFormToFirstPizzaResult(server);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
        } finally {
            server.close();
        }
    }
}
