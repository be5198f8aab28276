package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * The map of a typed address on home tab 2, and the map of that address picked from Recent
 * Searches, know the place: # shows its address.
 */
public class AddressMapTest {

    @Test(timeout = 60000)
    public void addressMapsShowTheirPlace() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openMapTab(server);
            Part001.openAddressMap("100 Main St");
            Part001.showsAddress("Springfield, IL 62701");
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            Part001.openRecentSearches();
            assertTrue(Emulator.screenText(), Part001.shows("100 Main St, Springfield, IL 62701"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Part001.showsAddress("Springfield, IL 62701");
        } finally {
            server.close();
        }
    }
}
