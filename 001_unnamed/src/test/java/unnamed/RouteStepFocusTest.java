package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 5: the route screen shows its focused step, Up and Down move it, and SELECT opens that step. */
public class RouteStepFocusTest {

    @Test(timeout = 60000)
    public void theFocusedStepIsSeenAndOpened() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openRouteFormToFirstPizzaResult(server);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
            ResultsPanel steps = ((LocationDetailScreen) Emulator.current()).menu;
            assertTrue("step 1 is marked", shownFocused(steps, 0));
            // up from the top goes round to the last step, and the mark goes with it
            Emulator.key(Emulator.gameKey(Canvas.UP));
            assertTrue("step 2 is marked", shownFocused(steps, 1));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("End at"));
        } finally {
            server.close();
        }
    }

    /** Whether that step's text shows on the focused (black) background, and the others' on white. */
    private static boolean shownFocused(ResultsPanel steps, int focused) throws InterruptedException {
        Emulator.pause(300);
        for (int i = 0; i < steps.contents.getItemCount(); i++) {
            Item text = ((ItemContainer) steps.contents.getItem(i)).getItem(1);
            if (!Part001.textOn(i == focused ? 0x000000 : 0xffffff, Part001.pixels(text))) {
                return false;
            }
        }
        return true;
    }
}
