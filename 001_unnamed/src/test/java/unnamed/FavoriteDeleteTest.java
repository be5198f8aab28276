package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 7: Delete in a favorite's menu on My Favorites removes it from the list and the store. */
public class FavoriteDeleteTest {

    @Test(timeout = 60000)
    public void deleteRemovesAFavorite() throws Exception {
        System.setProperty("location.position", "39.8010,-89.6500");
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFavoriteMenu(server, "Park");
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.screenText().indexOf("Work") >= 0 && Emulator.screenText().indexOf("Park") < 0;
                }
            }));
            assertEquals(0, PlaceStore.getFavorites().size());
            // the list (Home, Work) under "Add a Favorite", on the screen
            assertTrue(Part001.textOn(0xffffff, ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(1)));
        } finally {
            server.close();
        }
    }
}
