import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

import com.lanbedex.midlet.Remix;

import testkit.Emulator;
import unnamed.DownloadThread;

/** With no network the startup stops at the airplane alert and the app stays offline. */
public class StartupAirplaneTest {
    @Test(timeout = 20000)
    public void airplaneModeShowsItsAlertAndGoesOffline() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("remix").toString());
        System.setProperty("remix.airplane", "true");
        Emulator.start(Remix.class, Jad.lines(1));
        RemixFlowTest.waitText("only supports media playback via the native media player while in Airplane Mode");
        assertEquals("OFFLINE_AIRPLANE_MODE", DownloadThread.getStateName());
    }
}
