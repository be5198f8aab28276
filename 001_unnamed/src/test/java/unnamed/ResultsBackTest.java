/*
 * Runs a pizza search, presses the left soft key to leave the results, and checks that home is
 * shown with no Searching notice left on screen. A second left soft key on home must then bring up
 * the exit question, which shows home still takes keys.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 3: BACK from the results goes home, with the search's progress notice gone and home's keys working. */
public class ResultsBackTest {

    @Test(timeout = 60000)
    public void backFromTheResultsLeavesHomeUsable() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchPizza(server);
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            assertFalse(Emulator.screenText(), Emulator.screenText().indexOf("Searching") >= 0);
            // The exit question can only appear if home, not a leftover screen from the search,
            // receives this key.
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Do you really want to exit?"));
        } finally {
            server.close();
        }
    }
}
