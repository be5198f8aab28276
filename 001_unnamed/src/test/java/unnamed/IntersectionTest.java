package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 6: Intersection under "or Choose Location" sends the cross streets typed on the keys (request 123), lists the places found; the one picked fills the field. */
public class IntersectionTest {

    @Test(timeout = 60000)
    public void crossStreetsAreLookedUpAndPicked() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.chooseLocation(server, 7);
            assertTrue(Emulator.screenText(), Part001.shows("1st Cross Street"));
            Part001.type("666 2 55 # 2 888 33");
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Part001.type("33 555 6 # 7777 8");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("250 Oak Ave, Springfield, IL 62702"));
            Emulator.pause(500);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            assertTrue(Emulator.screenText(), Part001.shows("250 Oak Ave, Springfield, IL 62702"));
        } finally {
            server.close();
        }
    }
}
