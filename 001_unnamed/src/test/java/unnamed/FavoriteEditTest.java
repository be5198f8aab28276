package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 7: My Favorites (third home tab), Edit on a favorite opens it filled in and saves a new name. */
public class FavoriteEditTest {

    @Test(timeout = 60000)
    public void editRenamesAFavorite() throws Exception {
        System.setProperty("location.position", "39.8010,-89.6500");
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFavoriteMenu(server, "Park");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("enter address"));
            GameScreenCanvas form = (GameScreenCanvas) Emulator.current();
            assertEquals("Park", ((AddressField) form.getBodyContainer().getItem(0)).getCity());
            ((AddressField) form.getBodyContainer().getItem(0)).setCity("Gym");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Address saved successfully"));
            assertEquals("Gym", PlaceStore.getFavorite(0).title);
        } finally {
            server.close();
        }
    }
}
