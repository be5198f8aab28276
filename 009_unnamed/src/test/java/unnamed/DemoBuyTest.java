/*
 * Checks that key -6 on the gate's first screen makes exactly one platform request, to the local
 * server's buy address, and that the game is then only asked to exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import testkit.Emulator;

public class DemoBuyTest {

    @Test(timeout = 30000)
    public void buyOpensBuyUrlWithTheAccountIdAndExits() throws Exception {
        GateRun.start(true, "CarrierDeviceId: 5550100");
        Emulator.key(-6);
        assertEquals(1, Emulator.platformRequests.size());
        // The port and the account id vary, so each is matched as a run of digits.
        assertTrue(Emulator.platformRequests.get(0), Emulator.platformRequests.get(0).matches("http://127.0.0.1:\\d+/buy\\?uaid=\\d+"));
        assertEquals(Arrays.asList("exit"), GateRun.calls);
        GateRun.server.stop();
    }
}
