package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** A search near a place the server does not know (521 status 74) says so under the kept location. */
public class LocationNotFoundTest {

    @Test(timeout = 60000)
    public void unknownLocationShowsNotFoundUnderTheField() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            Part001.findPizzaNear("Nowhere");
            assertTrue(Emulator.screenText(), Part001.shows("Location not found"));
            assertTrue(Emulator.screenText(), Part001.shows("Nowhere"));
        } finally {
            server.close();
        }
    }
}
