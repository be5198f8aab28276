/*
 * Saves the first Pizza result as a favorite, opens My Favorites, and edits that favorite's name
 * through the form that Edit opens. The new name is checked on screen and in the store at index 0.
 * It is checked again after a restart, so it must persist between runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 7: a result kept with Add to Favorites; on My Favorites (third home tab), Edit opens it
 * filled in and saves a new name, which the list shows from then on.
 */
public class FavoriteEditTest {

    @Test(timeout = 60000)
    public void editRenamesAFavorite() throws Exception {
        System.setProperty("location.position", "39.8010,-89.6500");
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFirstPizzaResult(server);
            Part001.addToFavorites();
            Part001.openMyFavoritesFromDetails();
            // Two DOWNs move the focus to the saved favorite. RIGHT_SOFTKEY then opens its menu,
            // and FIRE picks the focused entry, which opens the form.
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Delete"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("enter address"));
            GameScreenCanvas form = (GameScreenCanvas) Emulator.current();
            // The form's first field comes filled with the favorite's current name, which the test
            // then replaces directly.
            assertEquals("Main Street Pizza", ((AddressField) form.getBodyContainer().getItem(0)).getCity());
            ((AddressField) form.getBodyContainer().getItem(0)).setCity("PIE SHOP");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Address saved successfully"));
            assertEquals("PIE SHOP", PlaceStore.getFavorite(0).title);
            assertTrue(Emulator.screenText(), Part001.shows("PIE SHOP"));
            // and after a restart
            Part001.restart(server);
            Part001.openMyFavorites();
            assertTrue(Emulator.screenText(), Part001.shows("PIE SHOP"));
        } finally {
            server.close();
        }
    }
}
