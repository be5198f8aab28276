package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * A result's details screen shows the result's whole name, its distance as the list shows it (the
 * straight line) and its address (labels sized to their text).
 */
public class ResultDetailsTest {

    @Test(timeout = 60000)
    public void detailsShowNameAndAddress() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchPizza(server);
            // Oak Pizza Kitchen, 1.4 miles from Main St in a straight line, in the list and in its details
            assertTrue(Emulator.screenText(), Part001.shows("1.4\nOak Pizza Kitchen"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Oak Pizza Kitchen\n1.4mi"));
            assertTrue(Emulator.screenText(), Part001.shows("250 Oak Ave"));
            // under the name and distance, the address on white
            assertTrue(Part001.textOn(0xffffff, Part001.pixels(((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(1))));
        } finally {
            server.close();
        }
    }
}
