package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 3: searching again from home, near the address the first search resolved, lists the results again. */
public class RepeatSearchTest {

    @Test(timeout = 60000)
    public void aRepeatSearchNearTheResolvedAddressListsTheResults() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchPizza(server);
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("100 Main St, Springfield, IL 62701"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Results 1-2"));
        } finally {
            server.close();
        }
    }
}
