/*
 * Opens the first Pizza result, picks Add to Favorites from the menu that key -7 opens, and
 * confirms the prefilled form showing the result's address. It then checks that the favorite store
 * holds exactly one place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 7: a search result's menu adds it to the favorites through the prefilled favorite form. */
public class FavoritesTest {

    @Test(timeout = 60000)
    public void addToFavoritesFromAResultKeepsThePlace() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFirstPizzaResult(server);
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), Part001.shows("Add to Favorites"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("100 Main St, Springfield, IL 62701"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Address added successfully"));
            // A count of exactly one, not just a non-empty store, catches a second copy being
            // added.
            assertEquals(1, PlaceStore.getFavorites().size());
        } finally {
            server.close();
        }
    }
}
