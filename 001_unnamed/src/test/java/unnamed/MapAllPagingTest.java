package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Map All on page 1 of 10 held results (page 2 seen, then Previous Results): * shows page 2, its
 * one result under marker 1 and no other marker.
 */
public class MapAllPagingTest {

    @Test(timeout = 60000)
    public void starShowsTheOneResultOfPageTwo() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchRestaurants(server);
            for (int i = 0; i < 9; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Results 10-10"));
            Emulator.key(Emulator.gameKey(Canvas.UP));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Results 1-9"));
            MapAllTest.mapAll("Press 1-9 to Show / Hide Addresses");
            Emulator.key('*');
            Emulator.key('1');
            assertTrue(Emulator.screenText(), Part001.shows("Shelbyville Fish Fry"));
            // no marker of page 1 stays beside it
            assertFalse(Emulator.screenText(), ("\n" + Emulator.screenText()).contains("\n2\n"));
            // * on the short last page goes back to page 1
            Emulator.key('*');
            Emulator.key('1');
            assertTrue(Emulator.screenText(), Part001.shows("Main Street Diner"));
        } finally {
            server.close();
        }
    }
}
