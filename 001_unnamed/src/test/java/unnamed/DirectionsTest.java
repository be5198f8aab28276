/*
 * Opens the route form to the first Pizza result, whose start is Current Location and whose end is
 * that result's address. The start is changed through Address Detail Entry, where street and city
 * are set directly on the fields. FIRE looks the address up and shows the matched address, and a
 * further FIRE requests the route, whose screen is checked for its start and end.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 4: Get Driving Directions on a result opens the route form from here to it; a start typed
 * in Address Detail Entry is validated (request 123) and GET shows the route (request 34).
 */
public class DirectionsTest {

    @Test(timeout = 60000)
    public void directionsFromATypedStartToAResult() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openRouteFormToFirstPizzaResult(server);
            String form = Emulator.screenText();
            assertTrue(form, form.indexOf("Current Location") >= 0);
            assertTrue(form, form.indexOf("100 Main St, Springfield, IL 62701") >= 0);
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Address Detail Entry"));
            // Six DOWNs and then FIRE reach the entry of Address Detail Entry that opens the
            // street and city fields.
            for (int i = 0; i < 6; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("enter city"));
            // Item 0 of the body holds the fields: its item 0 is the street and its item 1 is the
            // city.
            ItemContainer fields = (ItemContainer) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(0);
            ((AddressField) fields.getItem(0)).setCity("250 Oak Ave");
            ((AddressField) fields.getItem(1)).setCity("Springfield");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("250 Oak Ave, Springfield, IL 62702"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
            String route = Emulator.screenText();
            assertTrue(route, route.indexOf("Starting at:") >= 0 && route.indexOf("Main Street Pizza") >= 0);
        } finally {
            server.close();
        }
    }
}
