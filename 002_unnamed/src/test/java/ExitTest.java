/*
 * Starts the MIDlet against a local music server with a fresh home directory, presses key -7 past
 * the data-charge notice and the validation-code screen, chooses Exit, then waits until the
 * emulator shows its launcher and the UI thread has stopped.
 */
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;

import com.lanbedex.midlet.Remix;

import stubs.p002.MusicServer;
import testkit.Emulator;
import unnamed.UiThread;

/** Exit on the main menu ends the MIDlet: the emulator is back at its launcher. */
public class ExitTest {
    /**
     * Static so the class-level teardown can stop the server this test started.
     */
    static MusicServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test(timeout = 30000)
    public void exitEndsTheProgram() throws Exception {
        // A new temp home per run keeps files from other runs out of this one.
        System.setProperty("user.home", Files.createTempDirectory("remix").toString());
        // Port 0 lets the server pick a free port, which is then passed to the JAD lines.
        server = MusicServer.start(0);
        Emulator.start(Remix.class, Jad.lines(server.port()));
        RemixFlowTest.waitText("YOU ARE RESPONSIBLE FOR ALL DATA CHARGES");
        Emulator.key(-7);
        RemixFlowTest.waitText("Your validation code is");
        Emulator.key(-7);
        RemixFlowTest.open("Exit");
        assertTrue(Emulator.waitFor(() -> Emulator.screenText().contains("[no midlets]")));
        assertTrue(Emulator.waitFor(() -> !UiThread.getInstance().isAlive()));
    }
}
