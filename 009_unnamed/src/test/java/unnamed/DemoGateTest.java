package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import testkit.Emulator;

public class DemoGateTest {

    @Test(timeout = 30000)
    public void refusedLicenceShowsDemoMessageAndContinueStartsDemoThenResumes() throws Exception {
        GateRun.start(true, "CarrierDeviceId: 5550100");
        String screen = Emulator.screenText();
        assertTrue(screen, screen.indexOf("In demo mode") >= 0);
        assertTrue(screen, screen.endsWith("Buy\nContinue\n"));
        // the refusal and the account id are kept in the gate's store
        assertEquals(1, RecordStore.openRecordStore("purchase_test", false).getNumRecords());

        Emulator.key(-7);
        assertEquals(Arrays.asList("startGame 0 false"), GateRun.calls);
        // the game is paused and resumed: the gate lets the demo go on without a new check
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(Arrays.asList("startGame 0 false", "startGame 0 true"), GateRun.calls);
        GateRun.server.stop();
    }
}
