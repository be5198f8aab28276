package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 5: Map All on the results page shows the results on the map; 1 shows the first one's address. */
public class MapAllTest {

    @Test(timeout = 60000)
    public void resultsAreShownOnTheMap() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchPizza(server);
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Map All"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Press 1-2 to Show / Hide Addresses"));
            Emulator.key('1');
            assertTrue(Emulator.screenText(), Part001.shows("Main Street Pizza"));
        } finally {
            server.close();
        }
    }
}
