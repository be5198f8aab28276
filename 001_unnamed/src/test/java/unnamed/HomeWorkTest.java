package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 7: Home on My Favorites asks for an address under its field when OK finds none, takes an address typed on the
 * keys (looked up, request 123) and saves it; back on the search tab, Home under "or Choose Location" fills the field
 * with it.
 */
public class HomeWorkTest {

    @Test(timeout = 60000)
    public void homeIsSetAndUsed() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openMyFavorites(server, null);
            assertTrue(Emulator.screenText(), Part001.shows("Work"));
            Emulator.pause(500);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("enter address"));
            // OK with no address: the status line under the field says so, in red, whole
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Please enter a location"));
            Canvas form = (Canvas) Emulator.current();
            int red = 0;
            for (int pixel : Part001.pixels(0, 0, form.getWidth(), form.getHeight())) {
                red += (pixel & 0xffffff) == 0xff0000 ? 1 : 0;
            }
            assertTrue(red > 100);
            // the address field takes keys once an input mode is picked from its menu (Abc)
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), Part001.shows("Abc"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Part001.type("6 2 444 66 # 7777 8");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Home address saved"));
            assertTrue(Emulator.screenText(), Part001.shows("Home\n100 Main St\nSpringfield, IL 62701"));
            Emulator.key(-6);
            assertTrue(Emulator.screenText(), Part001.shows("Recent Searches"));
            Emulator.key(Emulator.gameKey(Canvas.LEFT));
            assertTrue(Emulator.screenText(), Part001.shows("Switch to Directions"));
            Emulator.key(Emulator.gameKey(Canvas.LEFT));
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Intersection"));
            for (int i = 0; i < 3; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            assertTrue(Emulator.screenText(), Part001.shows("100 Main St, Springfield, IL 62701"));
        } finally {
            server.close();
        }
    }
}
