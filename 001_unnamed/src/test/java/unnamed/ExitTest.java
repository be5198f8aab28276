/*
 * Opens the first Pizza result, reaches Exit through two menus and confirms it, then restarts the
 * app on the same stub server. The test passes when the location choices on the new home screen
 * offer the result's address, so the exit must have saved it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 9: Exit, confirmed, saves the recents (StartupTask(4)), and the next start offers them. */
public class ExitTest {
    @Test(timeout = 60000)
    public void exitKeepsTheRecentsForTheNextStart() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFirstPizzaResult(server);
            // Key code -6 brings up a screen offering Map All, and -7 opens the menu that lists
            // Sort by Rating. Five DOWNs from the top of that menu land on Exit.
            Emulator.key(-6);
            assertTrue(Emulator.screenText(), Part001.shows("Map All"));
            Emulator.key(-7);
            assertTrue(Emulator.screenText(), Part001.shows("Sort by Rating"));
            for (int i = 0; i < 5; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Do you really want to exit?"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Launcher"));
            Part001.restart(server);
            assertTrue(Part001.shows("Business or Category"));
            // On the restarted home, the row below Where I Am holds the saved recent.
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Where I Am"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("100 Main St, Springfield, IL 62701"));
        } finally {
            server.close();
        }
    }
}
