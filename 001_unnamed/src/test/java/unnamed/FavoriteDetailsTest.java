package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 7: the two results kept as favorites open from My Favorites with their name over the
 * street, the city line and the formatted phone as the CALL link, as the results' details show them,
 * and CALL dials it.
 */
public class FavoriteDetailsTest {

    @Test(timeout = 90000)
    public void favoriteDetailsShowNameAddressAndPhone() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFirstPizzaResult(server);
            Part001.addToFavorites();
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Results 1-2"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Oak Pizza Kitchen\n1.4mi"));
            Part001.addToFavorites();
            Part001.openMyFavoritesFromDetails();
            // the newest first, under Home and Work
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertShows("Oak Pizza Kitchen\n250 Oak Ave\nSpringfield, IL 62702\n(217) 555-0102\n");
            dials("tel:2175550102");
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Add a Favorite"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertShows("Main Street Pizza\n100 Main St\nSpringfield, IL 62701\n(217) 555-0101\n");
            dials("tel:2175550101");
        } finally {
            server.close();
        }
    }

    /** CALL, the focused link, dials the place's number. */
    private static void dials(final String url) {
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.platformRequests.toString(), Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.platformRequests.contains(url);
            }
        }));
    }

    /** The details show the text; the name on its heading and the focused CALL link in white on blue. */
    private static void assertShows(String text) throws InterruptedException {
        assertTrue(Emulator.screenText(), Part001.shows(text));
        ItemContainer body = ((GameScreenCanvas) Emulator.current()).getBodyContainer();
        assertTrue(Part001.textOn(0x3178b0, Part001.pixels(body.getItem(0))));
        assertTrue(Part001.textOn(0x3178b0, Part001.pixels(((ItemContainer) body.getItem(1)).getItem(2))));
    }
}
