package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * The results list shows its distances and their unit in the units chosen in
 * Preferences (as the Units list's SAVE sets them), and the route arrives at the place by its name.
 */
public class ResultUnitsTest {

    @Test(timeout = 90000)
    public void resultsListFollowsTheUnitsAndTheRouteArrivesAtThePlaceByName() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            RouteOptions.getInstance().setMapStyle((byte) 0);
            Part001.searchPizza();
            String text = Emulator.screenText();
            assertTrue(text, text.startsWith("km\n") && text.contains("\n2.3\nOak Pizza Kitchen"));
            Emulator.key(-6);
            RouteOptions.getInstance().setMapStyle((byte) 1);
            Part001.searchPizza();
            text = Emulator.screenText();
            assertTrue(text, text.startsWith("mi\n") && text.contains("\n1.4\nOak Pizza Kitchen"));
            Emulator.key(-6);
            Part001.openRouteFormToFirstPizzaResult();
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
            text = Emulator.screenText();
            assertTrue(text, text.contains("Arriving at: \nMain Street Pizza\n"));
        } finally {
            server.close();
        }
    }
}
