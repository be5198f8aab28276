/*
 * Starts the app against a fresh stub server and checks the first start ends on home. It also
 * checks that the server holds exactly one user and that the same id sits in the locale's string
 * slot (1, 0).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 1: the first start registers the user (request 1), stores the id and opens home. */
public class RegistrationTest {

    @Test(timeout = 60000)
    public void firstStartRegistersOnceAndOpensHome() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            assertEquals(1, server.users.size());
            // The server's user map has one key, so that key is the id it handed out, and the app
            // must have stored that exact string.
            String id = server.users.keySet().iterator().next();
            assertEquals(id, AppContext.getLocale().getString((byte) 1, (byte) 0));
        } finally {
            server.close();
        }
    }
}
