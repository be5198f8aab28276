package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 1: a registration the server refuses (status 69) shows the code's message and stores no user id (at least 5 characters). */
public class RegistrationRefusedTest {

    @Test(timeout = 60000)
    public void refusedRegistrationShowsTheMessageAndKeepsNoId() throws Exception {
        System.setProperty("ypc.refuse", "Registration closed");
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Emulator.screenText(), Part001.shows("Can not connect to server"));
            assertTrue(server.users.isEmpty());
            // no user id of the form the start sends ("0" and nine digits), so the next start registers again
            String id = AppContext.getLocale().getString((byte) 1, (byte) 0);
            assertTrue(id, id == null || id.length() < 5);
        } finally {
            server.close();
        }
    }
}
