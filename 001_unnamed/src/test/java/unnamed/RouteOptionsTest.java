package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 4: Preferences, Trip Settings shows the stored route type and avoid flags and moves between
 * them; the route type, avoid and units lists mark their focused and chosen rows, and what is
 * saved there goes with the next route (request 34) and shows in its distance.
 */
public class RouteOptionsTest {

    @Test(timeout = 90000)
    public void tripSettingsAndUnitsAreSavedAndUsedByTheRoute() throws Exception {
        System.setProperty("location.position", "39.8150,-89.6300");
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            openPreferences();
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
            // Shortest is checked, and the focused row's arrow and mark are drawn in blue
            ChoiceGroup types = (ChoiceGroup) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(0);
            assertTrue(types.getMenuItem(1).checked && !types.getMenuItem(0).checked);
            assertTrue(blue(Part001.pixels(types.getItem(1))) > 10);
            Emulator.key(-6);
            assertTrue(Emulator.screenText(), Part001.shows("Shortest"));
            assertEquals(2, RouteOptions.getInstance().getMode());
            // avoid toll roads
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Toll Roads"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("SAVE"));
            Emulator.key(-6);
            assertTrue(Emulator.screenText(), Part001.shows("Shortest"));
            assertEquals(2, RouteOptions.getInstance().getAvoidFlags());
            Emulator.key(-7);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            // Units in Preferences: Metric
            openPreferences();
            for (int i = 0; i < 6; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Non-Metric"));
            Emulator.key(Emulator.gameKey(Canvas.UP));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Emulator.key(-6);
            assertTrue(Emulator.screenText(), Part001.shows("Erase My Favorites"));
            assertEquals(0, StoreCache.getStore(12).get(new Integer(4))[0]);
            // home, a route to the first pizza place: the saved options go with it, in kilometres
            Emulator.key(-6);
            Part001.openRouteFormToFirstPizzaResult();
            assertTrue(Emulator.screenText(), Part001.shows("Shortest Route (Change)"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
            assertEquals("[2, 2]", String.valueOf(server.routeOptions));
            assertTrue(Emulator.screenText(), Part001.shows("km"));
        } finally {
            server.close();
        }
    }

    /** From home (the menu's Back from Trip Settings leads there too), the menu's Preferences. */
    private static void openPreferences() {
        assertTrue(Part001.shows("Business or Category"));
        Emulator.key(-7);
        assertTrue(Emulator.screenText(), Part001.shows("Preferences"));
        for (int i = 0; i < 5; i++) {
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
        }
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), Part001.shows("Trip Settings"));
    }

    private static int blue(int[] pixels) {
        int blue = 0;
        for (int pixel : pixels) {
            blue += (pixel & 0xffffff) == 0x2d80ad ? 1 : 0;
        }
        return blue;
    }
}
