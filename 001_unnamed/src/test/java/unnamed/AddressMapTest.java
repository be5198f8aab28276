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
            ItemContainer map = (ItemContainer) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(0);
            ((AddressField) ((ItemContainer) map.getItem(1)).getItem(0)).setCity("100 Main St");
            Emulator.key(Emulator.gameKey(Canvas.UP));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Part001.showsAddress("Springfield, IL 62701");
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.RIGHT));
            assertTrue(Emulator.screenText(), Part001.shows("Recent Searches"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("100 Main St, Springfield, IL 62701"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Part001.showsAddress("Springfield, IL 62701");
        } finally {
            server.close();
        }
    }
}
