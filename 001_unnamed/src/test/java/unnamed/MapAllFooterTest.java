package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Map All with an address open: the footer names the key that the page then takes, # and what it
 * does (not "* Next 9 Results"), and # opens that place's details.
 */
public class MapAllFooterTest {

    @Test(timeout = 60000)
    public void footerNamesTheKeyOfTheOpenAddress() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchPizza(server);
            MapAllTest.mapAll("Press 1-2 to Show / Hide Addresses");
            Emulator.key('2');
            assertTrue(Emulator.screenText(), Part001.shows("Details"));
            assertFalse(Emulator.screenText(), Emulator.screenText().contains("Next 9 Results"));
            Emulator.key('#');
            assertTrue(Emulator.screenText(), Part001.shows("Get Driving Directions"));
            assertTrue(Emulator.screenText(), Part001.shows("Oak Pizza Kitchen"));
        } finally {
            server.close();
        }
    }
}
