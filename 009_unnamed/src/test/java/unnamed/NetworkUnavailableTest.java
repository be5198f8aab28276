/*
 * Starts the gate with false and the swap-keys property set, then expects a "unable to validate"
 * notice that offers Continue before Exit. Pressing key -7 must end in exactly one recorded exit
 * call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import testkit.Emulator;

public class NetworkUnavailableTest {

    @Test(timeout = 30000)
    public void unreachableServerOffersContinueOrExitWithKeysSwapped() throws Exception {
        GateRun.start(false, "PurchaseAct_SwapKeys: yes");
        String screen = Emulator.screenText();
        // The whole screen text is the assertion message, so a failure prints what was actually
        // shown.
        assertTrue(screen, screen.indexOf("unable to validate") >= 0);
        // swapped: Continue on the left soft key, Exit on the right
        assertTrue(screen, screen.endsWith("Continue\nExit\n"));
        Emulator.key(-7);
        assertEquals(Arrays.asList("exit"), GateRun.calls);
    }
}
