/*
 * Presses FIRE while the query is empty, checks the notice text, then counts pixels of one yellow
 * over the whole screen; the server is closed in finally.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** FIND with no query shows its notice under the alert's icon, a yellow warning sign. */
public class AlertIconTest {

    @Test(timeout = 60000)
    public void alertShowsItsIcon() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Please enter Business or\nCategory name."));
            GameScreenCanvas screen = (GameScreenCanvas) Emulator.current();
            // At least 40 pixels of 0xf9cd15 anywhere on screen count as the icon being drawn, and
            // the count goes into the failure message.
            int yellow = Part001.count(0xf9cd15, Part001.pixels(0, 0, screen.getWidth(), screen.getHeight()));
            assertTrue("icon pixels: " + yellow, yellow >= 40);
        } finally {
            server.close();
        }
    }
}
