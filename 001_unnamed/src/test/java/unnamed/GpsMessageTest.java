/*
 * Requests a route starting at Current Location with a set GPS position, goes back to the route
 * form once the route shows, and checks that the form no longer carries the GPS-reading message.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 4: a route from Current Location reads the GPS; once the route shows, "Reading GPS..." is gone from the form. */
public class GpsMessageTest {

    @Test(timeout = 60000)
    public void routeFromCurrentLocationLeavesNoGpsMessage() throws Exception {
        System.setProperty("location.position", "39.8010,-89.6500");
        YpcServer server = new YpcServer(0);
        try {
            Part001.openRouteFormToFirstPizzaResult(server);
            assertTrue(Emulator.screenText(), Part001.shows("Current Location"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Route (Change)"));
            // The half-second pause lets the form repaint before its text is read, so a message
            // left behind would be seen.
            Emulator.pause(500);
            String form = Emulator.screenText();
            assertTrue(form, form.indexOf("Reading GPS...") < 0);
        } finally {
            server.close();
        }
    }
}
