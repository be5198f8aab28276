package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** A result's details screen shows the result's whole name and its address (labels sized to their text). */
public class ResultDetailsTest {

    @Test(timeout = 60000)
    public void detailsShowNameAndAddress() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFirstPizzaResult(server);
            assertTrue(Emulator.screenText(), Part001.shows("Main Street Pizza"));
            assertTrue(Emulator.screenText(), Part001.shows("100 Main St"));
            // under the name and distance, the address on white
            assertTrue(Part001.textOn(0xffffff, Part001.pixels(((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(1))));
        } finally {
            server.close();
        }
    }
}
