import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;

import com.lanbedex.midlet.Remix;

import stubs.p002.MusicServer;
import testkit.Emulator;
import unnamed.*;

/** An expired session logs in again; a song the PC no longer has is marked invalid and skipped. */
public class ErrorPathsTest {
    static MusicServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void expiredSessionLogsInAgainAndMissingSongIsSkipped() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("remix").toString());
        server = MusicServer.start(0);
        Emulator.start(Remix.class, Jad.lines(server.port()));
        RemixFlowTest.pair();
        String session = Remix.getInstance().config.get("SESSION");
        String databaseFolder = RemixDatabase.getOtherDirectory();
        MusicServer.Song blue = server.songs().remove(1);
        server.expireSessions();
        server.commands.clear();
        RemixFlowTest.back();
        RemixFlowTest.open("All Songs");
        RemixFlowTest.open("Blue Hour");
        RemixFlowTest.waitText("Your data session has expired.");
        assertTrue(Emulator.waitFor(() -> DownloadThread.isOnline() && !session.equals(Remix.getInstance().config.get("SESSION"))));
        // the login syncs again, and the database the handset holds is current: no new download
        assertTrue(Emulator.waitFor(() -> server.commands.toString().equals("[GET, HASH, GET]")));
        Emulator.pause(500);
        assertEquals(databaseFolder, RemixDatabase.getOtherDirectory());
        Emulator.key(-7);
        RemixFlowTest.back();
        RemixFlowTest.open("Blue Hour");
        RemixFlowTest.waitText("File Not Found");
        assertEquals(20, BufferManager.getState(blue.guid));
        // the queue moves on to the next song of the list
        String copper = server.songs().get(2).guid;
        assertTrue(Emulator.waitFor(() -> copper.equals(PlaybackControl.getInstance().currentSong)));

        // the PC goes away: the next download gets 650, and the retries ping the service (force online)
        server.pcConnected = false;
        server.commands.clear();
        RemixFlowTest.back();
        RemixFlowTest.back();
        RemixFlowTest.open("Field Notes");
        RemixFlowTest.waitText("No PC Connection");
        assertEquals("OFFLINE_NO_PC", DownloadThread.getStateName());
        assertTrue(Emulator.waitFor(() -> server.commands.contains("PING")));
    }
}
