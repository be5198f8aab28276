/*
 * Opens the first pizza result's details on a stub server and checks that the formatted phone
 * number is shown. It then presses FIRE and waits until the emulator has recorded a tel: platform
 * request carrying only the number's digits.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 3: CALL on a result's details shows its phone number and dials it (platformRequest tel:). */
public class ResultCallTest {

    @Test(timeout = 60000)
    public void callDialsTheResultsPhone() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFirstPizzaResult(server);
            assertTrue(Emulator.screenText(), Part001.shows("(217) 555-0101"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            // The request is checked through a condition passed to waitFor rather than by reading
            // the list once, right after the key press.
            assertTrue(Emulator.platformRequests.toString(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.platformRequests.contains("tel:2175550101");
                }
            }));
        } finally {
            server.close();
        }
    }
}
