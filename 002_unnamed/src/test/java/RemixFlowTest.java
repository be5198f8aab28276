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
        System.out.println("active " + ScreenManager.getInstance().activeScreen + " state " + DownloadThread.getStateName() + " " + text());
    }

    /** The text of the dialog on screen (WrappedTextMenuItem keeps it wrapped in lines). */
    static String text() {
        try {
            java.lang.reflect.Field f = WrappedTextMenuItem.class.getDeclaredField("lines");
            f.setAccessible(true);
            Object active = ScreenManager.getInstance().activeScreen;
            return active instanceof WrappedTextMenuItem ? String.join(" ", (String[]) f.get(active)) : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static RemixScreen active() {
        return ScreenManager.getInstance().activeScreen;
    }

    /** Waits for a dialog whose text holds the words. */
    static void waitText(String words) {
        assertTrue(words + " / " + text(), Emulator.waitFor(() -> text().replaceAll("\\s+", " ").contains(words)));
    }

    /** Moves down the active menu to the row and presses fire. */
    static void open(String row) {
        assertTrue(Emulator.waitFor(() -> active() instanceof MenuBase && ((MenuBase) active()).rows[0] != null));
        MenuBase menu = (MenuBase) active();
        for (int i = 0; i < 20 && !row.equals(menu.rows[menu.selectedIndex]); i++) {
            Emulator.key(-2);
        }
        assertEquals(row, menu.rows[menu.selectedIndex]);
        Emulator.key(-5);
    }

    @Test(timeout = 30000)
    public void a_firstRunAsksForDataChargesThenPairs() throws Exception {
        waitText("YOU ARE RESPONSIBLE FOR ALL DATA CHARGES");
        Emulator.key(-7);
        waitText("Your validation code is");
        String code = Remix.getInstance().config.get("PASSWORD");
        waitText("Your validation code is " + code + ".");
        assertEquals("OFFLINE_FORCED", DownloadThread.getStateName());
        Emulator.key(-7);
        open("Settings");
        open("Go Online");
        assertTrue(Emulator.waitFor(() -> Remix2.getStatus() == 13));
        assertEquals("ONLINE", DownloadThread.getStateName());
        assertEquals("user5550100", Remix.getInstance().config.get("USERNAME"));
        assertNotNull(Remix.getInstance().config.get("X-MSPOT-HASH"));
        assertEquals(6, Remix2.songsMenu.getMenuCount());
    }

    @Test(timeout = 30000)
    public void b_browseAndPlay() throws Exception {
        Emulator.key(-7);
        open("All Songs");
        dump();
        MenuBase songs = (MenuBase) ScreenManager.getInstance().activeScreen;
        System.out.println(java.util.Arrays.asList(songs.rows) + java.util.Arrays.toString(songs.rowDimmed));
        Emulator.key(-5);
        Emulator.pause(3000);
        dump();
        System.out.println("state " + PlaybackControl.stateName(PlaybackControl.getInstance().playerState) + " cur " + PlaybackControl.getInstance().currentSong
            + " buf " + BufferManager.getState(PlaybackControl.getInstance().currentSong) + " completed " + server.completed);
        System.out.println(java.util.Arrays.toString(card.list()));
    }
}
