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
        if (server != null) System.out.println("commands " + server.commands);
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
        boolean shown = Emulator.waitFor(() -> text().replaceAll("\\s+", " ").contains(words));
        if (!shown) {
            dump();
        }
        assertTrue(words + " / " + text(), shown);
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

    /** First run: accepts the data charges, then pairs through Settings > Go Online. */
    static void pair() {
        waitText("YOU ARE RESPONSIBLE FOR ALL DATA CHARGES");
        Emulator.key(-7);
        waitText("Your validation code is");
        String code = Remix.getInstance().config.get("PASSWORD");
        waitText("Your validation code is " + code + ".");
        assertEquals("OFFLINE_FORCED", DownloadThread.getStateName());
        Emulator.key(-7);
        open("Settings");
        open("Go Online");
        assertTrue(Emulator.waitFor(() -> RemixDatabase.getStatus() == 13));
    }

    @Test(timeout = 30000)
    public void a_firstRunAsksForDataChargesThenPairs() throws Exception {
        pair();
        assertEquals("ONLINE", DownloadThread.getStateName());
        assertEquals("user5550100", Remix.getInstance().config.get("USERNAME"));
        assertNotNull(Remix.getInstance().config.get("X-MSPOT-HASH"));
        assertEquals(6, RemixDatabase.songsMenu.getMenuCount());
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The colour at the centre of Now Playing's cover. */
    static int coverCentre() throws Exception {
        javax.microedition.lcdui.Image art = (javax.microedition.lcdui.Image) field(active(), "albumArt");
        int[] pixel = new int[1];
        art.getRGB(pixel, 0, 1, art.getWidth() / 2, art.getHeight() / 2, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** No song plays and the album's list is shown again. */
    static boolean albumShown() {
        return PlaybackControl.getInstance().currentSong == null && active() instanceof PlayableMenu;
    }

    static java.util.List<String> rows() {
        assertTrue(Emulator.waitFor(() -> active() instanceof MenuBase && ((MenuBase) active()).rows[0] != null));
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (String row : ((MenuBase) active()).rows) {
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    static void back() {
        Emulator.key(-7);
    }

    @Test(timeout = 30000)
    public void b_browseArtistsAlbumsPlaylistsAndLetterJump() throws Exception {
        back();
        // up on a list with no rows keeps the highlight on the first row
        open("On My Phone");
        assertTrue(Emulator.waitFor(() -> "On My Phone".equals(active().name)));
        Emulator.key(-1);
        assertEquals(0, ((MenuBase) active()).selectedIndex);
        back();
        open("All Songs");
        assertEquals(java.util.Arrays.asList("Amber Sky", "Blue Hour", "Copper Wire", "Dawn Chorus", "Echo Park", "Field Notes"), rows());
        Emulator.key('3');
        assertEquals("Dawn Chorus", ((MenuBase) active()).rows[((MenuBase) active()).selectedIndex]);
        back();
        open("Artists");
        assertEquals(java.util.Arrays.asList("Aurora Lane", "Brass Tacks", "Cello Club"), rows());
        open("Aurora Lane");
        assertEquals(java.util.Arrays.asList("First Light", "Night Drive"), rows());
        open("First Light");
        assertEquals(java.util.Arrays.asList("Amber Sky", "Blue Hour"), rows());
        back();
        back();
        back();
        open("Albums");
        open("Copper");
        assertEquals(java.util.Arrays.asList("Copper Wire", "Echo Park"), rows());
        back();
        back();
        open("Playlists");
        assertEquals(java.util.Arrays.asList("Favourites", "Road Trip"), rows());
        open("Road Trip");
        assertEquals(java.util.Arrays.asList("Dawn Chorus", "Echo Park"), rows());
        back();
        back();
    }

    /** Whether the selected row moves by itself once it has waited its turn. */
    static boolean selectedRowMoves() {
        Emulator.pause(1500);
        int[] before = Emulator.pixels();
        Emulator.pause(1000);
        return !java.util.Arrays.equals(before, Emulator.pixels());
    }

    @Test(timeout = 30000)
    public void ba_rowWiderThanTheScreenScrollsLikeAMarquee() throws Exception {
        open("Albums");
        // a short row stays still (a change in one window alone may be a late redraw of the list)
        assertFalse(selectedRowMoves() && selectedRowMoves());
        MenuBase menu = (MenuBase) active();
        while (!menu.rows[menu.selectedIndex].startsWith("Strings Attached")) {
            Emulator.key(-2);
        }
        assertTrue(selectedRowMoves());
        back();
    }

    @Test(timeout = 60000)
    public void c_playDownloadsTheSongAndReportsIt() throws Exception {
        MusicServer.Song amber = server.songs().get(0);
        open("Albums");
        open("First Light");
        open("Amber Sky");
        assertTrue(Emulator.waitFor(() -> active() instanceof NowPlayingScreen));
        // picked before it is downloaded, the song shows as playing, not as starting
        assertTrue(Emulator.waitFor(() -> amber.guid.equals(PlaybackControl.getInstance().currentSong)
                && PlaybackControl.getInstance().playerState == 3));
        assertTrue(Emulator.waitFor(() -> BufferManager.getState(amber.guid) == 19));
        assertEquals(amber.guid, PlaybackControl.getInstance().currentSong);
        assertTrue(new File(card, amber.guid).length() >= amber.file.length);
        assertTrue(Emulator.waitFor(() -> server.completed.contains(amber.guid)));
        // the tags of the downloaded file reach the Now Playing screen, the cover scaled from its tag
        assertTrue(Emulator.waitFor(() -> "Amber Sky".equals(field(active(), "artist")) && field(active(), "albumArt") != null));
        assertEquals("Aurora Lane", field(active(), "title"));
        assertEquals(0xff8000, coverCentre());
        // the album's two songs play to their end, and Now Playing gives way to the album (the second
        // song downloads first, so this may take longer than one wait)
        assertTrue(Emulator.waitFor(RemixFlowTest::albumShown) || Emulator.waitFor(RemixFlowTest::albumShown));
        // both rows are now flagged as on the phone, so they are drawn apart from the rest
        assertTrue(Emulator.waitFor(() -> ((MenuBase) active()).rowDimmed[0] && ((MenuBase) active()).rowDimmed[1]));
    }

    @Test(timeout = 30000)
    public void ca_mp4SongShowsItsTagsAndCoverAndPlaysItsLength() throws Exception {
        back();
        open("Copper");
        open("Echo Park");
        // the MP4 file's ilst tags and cover reach Now Playing
        assertTrue(Emulator.waitFor(() -> active() instanceof NowPlayingScreen && "Echo Park".equals(field(active(), "artist"))));
        assertEquals("Brass Tacks", field(active(), "title"));
        assertEquals(2, field(active(), "durationSeconds"));
        assertEquals(0x0080ff, coverCentre());
        // the device plays it for the length in its mvhd atom, then the album shows again
        assertTrue(Emulator.waitFor(() -> {
            javax.microedition.media.Player player = AudioThread.getPlayer(AudioThread.getInstance());
            return player != null && player.getDuration() == 2000000;
        }));
        assertTrue(Emulator.waitFor(RemixFlowTest::albumShown));
    }

    @Test(timeout = 30000)
    public void d_onMyPhoneListsDownloadsAndLongBackDeletesOne() throws Exception {
        MusicServer.Song amber = server.songs().get(0);
        back();
        back();
        // the album's songs have ended: the main menu has lost its Now Playing row, and no other row
        assertEquals(java.util.Arrays.asList("On My Phone", "All Songs", "Albums", "Artists", "Playlists", "Settings", "Exit"), rows());
        open("On My Phone");
        assertTrue(rows().contains("Amber Sky"));
        assertTrue(((MenuBase) active()).rowDimmed[0]);
        MenuBase menu = (MenuBase) active();
        while (!"Amber Sky".equals(menu.rows[menu.selectedIndex])) {
            Emulator.key(-2);
        }
        java.util.Timer repeats = (java.util.Timer) field(GameMenuCanvas.getInstance(), "repeatTimer");
        Emulator.display().keyPressed(42);
        Emulator.pause(2900);
        Emulator.display().keyReleased(42);
        assertTrue(Emulator.waitFor(() -> BufferManager.getState(amber.guid) == 17));
        // the held key's Timer is stopped with its task (MicroEmulator's own Timer, in ./run, runs
        // a repeating task on once it has run, whatever its cancel)
        assertThrows(IllegalStateException.class, () -> repeats.schedule(new java.util.TimerTask() {
            public void run() {
            }
        }, 0));
        assertFalse(new File(card, amber.guid).exists());
        assertFalse(rows().contains("Amber Sky"));
        back();
    }

    @Test(timeout = 30000)
    public void e_statisticsValidationAboutAndLimits() throws Exception {
        open("Settings");
        open("Statistics");
        waitText("Remaining Downloads: 17");
        waitText("Songs: 6 Albums: 4 Playlists: 2");
        back();
        open("Validation");
        waitText("Your validation code is " + Remix.getInstance().config.get("PASSWORD") + ".");
        back();
        open("About");
        waitText("Version: 1.0");
        back();
        String limit = Remix.getInstance().config.get("MAX DISK USAGE");
        open("Set Limits");
        assertTrue(Emulator.waitFor(() -> active() instanceof MemoryLimitScreen));
        Emulator.key(-4);
        Emulator.key(-6);
        assertTrue(Emulator.waitFor(() -> !limit.equals(Remix.getInstance().config.get("MAX DISK USAGE"))));
    }

    @Test(timeout = 30000)
    public void f_goOfflineThenOnlineSendsNop() throws Exception {
        assertTrue(Emulator.waitFor(() -> active() instanceof ChildrenMenu));
        open("Go Offline");
        assertEquals("OFFLINE_FORCED", DownloadThread.getStateName());
        server.commands.clear();
        open("Go Online");
        assertTrue(Emulator.waitFor(() -> DownloadThread.isOnline()));
        assertEquals("[NOP]", server.commands.toString());
    }

    @Test(timeout = 30000)
    public void g_resetApplicationRemovesTheFolder() throws Exception {
        open("Reset Application");
        waitText("Are you sure that you want to reset the application?");
        Emulator.key(-7);
        waitText("The application has been successfully reset.");
        assertFalse(new File(card, "db1").exists() || new File(card, "db2").exists());
    }
}
