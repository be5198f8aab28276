import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lanbedex.midlet.Remix;

import stubs.p002.MusicServer;
import testkit.Emulator;
import unnamed.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemixFlowTest {
    static MusicServer server;
    static File card;

    @BeforeClass
    public static void start() throws Exception {
        File home = Files.createTempDirectory("remix").toFile();
        System.setProperty("user.home", home.getPath());
        card = new File(home, ".microemulator/filesystem/e/mspot/remix");
        server = MusicServer.start(0);
        Emulator.start(Remix.class, Jad.lines(server.port()));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static void dump() {
        for (String m : Log.getRecentMessages()) System.out.println("LOG " + m);
        System.out.println("active " + ScreenManager.getInstance().activeScreen + " state " + DownloadThread.getStateName());
    }

    @Test(timeout = 30000)
    public void a_firstRunAsksForDataChargesThenPairs() throws Exception {
        assertTrue(Emulator.waitFor(() -> ScreenManager.getInstance().activeScreen instanceof WrappedTextMenuItem));
        dump();
        Emulator.key(-7);
        assertTrue(Emulator.waitFor(() -> Remix.getInstance().config.get("PASSWORD") != null));
        dump();
        Emulator.key(-7);
        dump();
        for (int i = 0; i < 5; i++) Emulator.key(-2);
        Emulator.key(-5);
        dump();
        for (int i = 0; i < 3; i++) Emulator.key(-2);
        Emulator.key(-5);
        dump();
        assertTrue(Emulator.waitFor(() -> Remix2.getStatus() == 13));
        dump();
        System.out.println("songs " + Remix2.songsMenu.getMenuCount() + " albums " + Remix2.albumsMenu.getMenuCount());
    }
}
