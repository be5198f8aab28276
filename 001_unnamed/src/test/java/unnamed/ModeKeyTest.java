package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 3's typing: `*` right after a letter switches Abc to abc and the same key starts a new letter;
 * LEFT right after a letter ends it and leaves the caret after it. */
public class ModeKeyTest {

    @Test(timeout = 60000)
    public void sameKeyAfterTheModeKeyTypesANewLetter() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Part001.type("2*23");
            assertTrue(Emulator.screenText(), Part001.shows("Aad"));
            // LEFT right after a letter only ends it, as RIGHT does: the next letter follows it
            Emulator.key('2');
            Emulator.key(Emulator.gameKey(Canvas.LEFT));
            Part001.type("3");
            assertTrue(Emulator.screenText(), Part001.shows("Aadad"));
        } finally {
            server.close();
        }
    }
}
