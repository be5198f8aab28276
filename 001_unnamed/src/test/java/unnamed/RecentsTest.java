/*
 * Follows the route form from the first pizza result's details into its start choices, and checks
 * that the searched address shows as its own line after a pick.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 7: the place a search resolved is kept in the recents and can be picked as a route start. */
public class RecentsTest {

    @Test(timeout = 60000)
    public void theSearchedPlaceIsOfferedAsARecentStart() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openRouteFormToFirstPizzaResult(server);
            String form = Emulator.screenText();
            // The newlines on both sides make this match only a line that is exactly Current
            // Location.
            assertTrue(form, form.indexOf("\nCurrent Location\n") >= 0);
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Where I Am"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            // Waiting for the list to close keeps the next FIRE from landing on the list while it
            // still shows.
            assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.screenText().indexOf("Where I Am") < 0;
                }
            }));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("\n100 Main St, Springfield, IL 62701\n"));
        } finally {
            // Runs in finally, so the server is closed even when an assertion fails.
            server.close();
        }
    }
}
