/*
 * Starts the app against a stub server, opens the menu with key -7, moves down eight rows and
 * selects, then checks the About text and the colour of its first line. The server is closed in
 * finally, so a failed assertion does not leave it running.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 2: About, chosen from the home menu, shows the version and the JAD's BuildNumber. */
public class AboutTest {

    @Test(timeout = 60000)
    public void aboutFromTheMenuShowsVersionAndBuild() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), Part001.shows("About"));
            // The count of eight DOWN presses depends on where About sits in the menu.
            for (int i = 0; i < 8; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Build: 7"));
            assertTrue(Emulator.screenText(), Emulator.screenText().indexOf("Version: 1.0.0") >= 0);
            // the first line under the title
            GameScreenCanvas about = (GameScreenCanvas) Emulator.current();
            // Samples a strip 12 pixels high, starting right below the title container, across the
            // full width, and requires white (0xffffff) text in it.
            assertTrue(Part001.textOn(0xffffff, Part001.pixels(0, about.getTitleContainer().getHeight(), about.getWidth(), 12)));
        } finally {
            server.close();
        }
    }
}
