package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 6: Airport under "or Choose Location" lists the airport table the server sent (151), a typed
 * letter narrows it to the airports with a word starting so, and the one picked fills the field.
 */
public class AirportTest {

    @Test(timeout = 60000)
    public void typedAndPickedAirportFillsTheField() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.chooseLocation(server, 5);
            assertTrue(Emulator.screenText(), Part001.shows("SPI Capital Airport"));
            Emulator.key(Canvas.KEY_NUM7);
            assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.screenText().indexOf("SPI") < 0 && Emulator.screenText().indexOf("eoria Airport") >= 0;
                }
            }));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            assertTrue(Emulator.screenText(), Part001.shows("3201 Cargo Rd, Peoria, IL 61607"));
        } finally {
            server.close();
        }
    }
}
