package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 3's typing: `*` right after a letter switches Abc to abc and the same key starts a new letter. */
public class ModeKeyTest {

    @Test(timeout = 60000)
    public void sameKeyAfterTheModeKeyTypesANewLetter() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Part001.type("2*23");
            assertTrue(Emulator.screenText(), Part001.shows("Aad"));
        } finally {
            server.close();
        }
    }
}
