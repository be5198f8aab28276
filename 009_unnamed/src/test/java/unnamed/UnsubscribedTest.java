/*
 * Starts the gate with demo off, true and a custom unsubscribed message. It expects that message
 * first and Exit before Goto. Key -7 must send one platform request to the store address and
 * record one exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import testkit.Emulator;

public class UnsubscribedTest {

    @Test(timeout = 30000)
    public void withoutDemoARefusalShowsUnsubscribedAndGotoOpensTheStore() throws Exception {
        // demo is static, so it is set before start reads it.
        GateRun.demo = false;
        GateRun.start(true, "PurchaseAct_UnsubMsg: Not subscribed");
        String screen = Emulator.screenText();
        assertTrue(screen, screen.startsWith("Not subscribed\n"));
        assertTrue(screen, screen.endsWith("Exit\nGoto\n"));
        // One key press drives both effects, so both recorded lists are checked after it.
        Emulator.key(-7);
        assertEquals(Arrays.asList("http://www.store.example"), Emulator.platformRequests);
        assertEquals(Arrays.asList("exit"), GateRun.calls);
        GateRun.server.stop();
    }
}
