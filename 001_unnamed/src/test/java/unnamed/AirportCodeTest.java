package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 6: an airport code typed and not picked from the list is looked up on the server (request 123) and fills the field. */
public class AirportCodeTest {

    @Test(timeout = 60000)
    public void typedAirportCodeIsLookedUp() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.chooseLocation(server, 5);
            assertTrue(Emulator.screenText(), Part001.shows("SPI Capital Airport"));
            ((AddressField) ((AutoCompletePanel) Emulator.current()).getSecondaryLayer().getItem(0)).setCity("spi");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            assertTrue(Emulator.screenText(), Part001.shows("1200 Capital Airport Dr, Springfield, IL 62707"));
        } finally {
            server.close();
        }
    }
}
