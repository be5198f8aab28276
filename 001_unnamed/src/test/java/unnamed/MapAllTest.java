package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 5: Map All on a results page shows the page's places on the map, each under a numbered
 * marker; 1 shows the first one's address. The short last page ("Results 10-10") shows its one.
 */
public class MapAllTest {

    @Test(timeout = 60000)
    public void resultsAreShownOnTheMap() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchRestaurants(server);
            mapAll("Press 1-9 to Show / Hide Addresses");
            Emulator.key('1');
            assertTrue(Emulator.screenText(), Part001.shows("Main Street Diner"));
            // back on the results, More Results, then Map All on the last page
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Results 1-9"));
            for (int i = 0; i < 9; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Results 10-10"));
            mapAll("Press 1 to Show / Hide Addresses");
        } finally {
            server.close();
        }
    }

    /** Map All from the results menu: the hint, and the markers (blue edged) about the map's centre. */
    static void mapAll(String hint) throws Exception {
        Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
        assertTrue(Emulator.screenText(), Part001.shows("Map All"));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), Part001.shows(hint));
        GameScreenCanvas map = (GameScreenCanvas) Emulator.current();
        int edge = 0;
        for (int pixel : Part001.pixels(map.getWidth() / 4, map.getHeight() / 4, map.getWidth() / 2, map.getHeight() / 2)) {
            edge += (pixel & 0xffffff) == 0x2d80ad ? 1 : 0;
        }
        assertTrue(edge > 30);
    }
}
