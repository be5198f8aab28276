package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 1: a registered start asks for the application info (112) and keeps the reply (113); the
 * start after it offers the newer version: Later goes on to home, where Check for Updates offers it
 * again, and Update opens the update URL.
 */
public class UpdateOfferTest {

    @Test(timeout = 60000)
    public void laterGoesHomeAndUpdateOpensTheUpdateUrl() throws Exception {
        System.setProperty("ypc.latest", "1.0.1");
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Part001.restart(server);
            assertTrue(Part001.shows("Business or Category"));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return AppContext.getLocale().loadRecord(113) != null;
                }
            }));
            Part001.restart(server);
            assertTrue(Emulator.screenText(), Part001.shows("Version : 1.0.1"));
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), Part001.shows("Check for Updates"));
            for (int i = 0; i < 6; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Version : 1.0.1"));
            assertEquals(0, Emulator.platformRequests.size());
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertEquals(Arrays.asList("http://127.0.0.1/ypc.jad"), Emulator.platformRequests);
        } finally {
            server.close();
        }
    }
}
