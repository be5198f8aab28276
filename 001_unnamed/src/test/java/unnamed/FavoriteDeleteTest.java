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
            // the list (Home, Work) under "Add a Favorite", on the screen, its focused row marked blue
            int[] list = Part001.pixels(((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(1));
            assertTrue(Part001.textOn(0xffffff, list));
            int marker = 0;
            for (int pixel : list) {
                marker += (pixel & 0xffffff) == 0x2d80ad ? 1 : 0;
            }
            assertTrue(marker > 10);
        } finally {
            server.close();
        }
    }
}
