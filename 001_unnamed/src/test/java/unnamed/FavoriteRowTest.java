package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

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
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Add to Favorites"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("enter address"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Address added successfully"));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.screenText().indexOf("Address added successfully") < 0;
                }
            }));
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Home"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Part001.openMyFavorites();
            assertTrue(Emulator.screenText(), Part001.shows("Main Street Pizza\n100 Main St\nSpringfield, IL 62701\n(217) 555-0101\n"));
            String text = Emulator.screenText();
            assertEquals(text, text.indexOf("100 Main St"), text.lastIndexOf("100 Main St"));
        } finally {
            server.close();
        }
    }
}
