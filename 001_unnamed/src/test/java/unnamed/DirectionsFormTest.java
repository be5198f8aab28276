package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 4, first step: Get Driving Directions on a result opens the route form from here to it. */
public class DirectionsFormTest {

    @Test(timeout = 60000)
    public void directionsFromAResultStartHereAndEndThere() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            GameScreenCanvas home = (GameScreenCanvas) Emulator.current();
            ((AddressField) home.getBodyContainer().getItem(1)).setCity("pizza");
            ((AddressField) ((ItemContainer) home.getBodyContainer().getItem(2)).getItem(0)).setCity("Main St");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Results 1-2"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Get Driving Directions"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Route (Change)"));
            String form = Emulator.screenText();
            assertTrue(form, form.indexOf("Current Location") >= 0);
            assertTrue(form, form.indexOf("100 Main St, Springfield, IL 62701") >= 0);
        } finally {
            server.close();
        }
    }
}
