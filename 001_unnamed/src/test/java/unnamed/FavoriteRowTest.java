package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 7: a result kept with Add to Favorites is listed on My Favorites as its name, its street,
 * its city line and its phone, the address once.
 */
public class FavoriteRowTest {

    @Test(timeout = 60000)
    public void favoriteRowShowsTheAddressOnce() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFirstPizzaResult(server);
            Part001.addToFavorites();
            Part001.openMyFavoritesFromDetails();
            assertTrue(Emulator.screenText(), Part001.shows("Main Street Pizza\n100 Main St\nSpringfield, IL 62701\n(217) 555-0101\n"));
            String text = Emulator.screenText();
            assertEquals(text, text.indexOf("100 Main St"), text.lastIndexOf("100 Main St"));
        } finally {
            server.close();
        }
    }
}
