import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;

import com.lanbedex.midlet.Remix;

import stubs.p002.MusicServer;
import testkit.Emulator;
import unnamed.*;

/** More music downloaded than the dormancy period with no key pressed: the next download waits. */
public class IdleHoldBackTest {
    static MusicServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void theNextDownloadWaitsUntilTheIdleAlertIsDismissed() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("remix").toString());
        server = MusicServer.start(0);
        Emulator.start(Remix.class, Jad.lines(server.port(), "Mspot-DormancyPeriod: 1"));
        RemixFlowTest.pair();
        String amber = server.songs().get(0).guid;
        String blue = server.songs().get(1).guid;
        RemixFlowTest.back();
        RemixFlowTest.open("All Songs");
        RemixFlowTest.open("Amber Sky");
        assertTrue(Emulator.waitFor(() -> BufferManager.getState(amber) == 19));
        // 3 s of music came down with no key pressed: the prefetch of the next song waits
        RemixFlowTest.waitText("Application Idle");
        assertEquals(17, BufferManager.getState(blue));
        Emulator.key(-7);
        assertTrue(Emulator.waitFor(() -> BufferManager.getState(blue) == 19));
    }
}
