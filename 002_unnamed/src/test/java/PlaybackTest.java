import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;

import com.lanbedex.midlet.Remix;

import stubs.p002.MusicServer;
import testkit.Emulator;
import unnamed.*;

/**
 * Play, next, pause, shuffle, repeat, single-song mode and the idle hold-back. MicroEmulator gives
 * no player for a file URL, so the test hands AudioThread the events a device's player would send.
 */
public class PlaybackTest {
    static MusicServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static void device(String event) {
        AudioThread.getInstance().playerUpdate(null, event, 0L);
    }

    static int state() {
        return PlaybackControl.getInstance().playerState;
    }

    @Test(timeout = 60000)
    public void playsHoldsBackWhenIdleAndStepsThroughTheQueue() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("remix").toString());
        server = MusicServer.start(0);
        Emulator.start(Remix.class, Jad.lines(server.port(), "Mspot-DormancyPeriod: 1"));
        RemixFlowTest.pair();
        String amber = server.songs().get(0).guid;
        String blue = server.songs().get(1).guid;
        RemixFlowTest.back();
        RemixFlowTest.open("All Songs");
        RemixFlowTest.open("Amber Sky");
        assertTrue(Emulator.waitFor(() -> BufferManager.getState(amber) == 19 && state() == 4));
        // 2 s of music came down with no key pressed: the prefetch of the next song waits
        RemixFlowTest.waitText("Application Idle");
        assertEquals(17, BufferManager.getState(blue));
        Emulator.key(-7);
        assertTrue(Emulator.waitFor(() -> BufferManager.getState(blue) == 19));

        device("started");
        assertTrue(Emulator.waitFor(() -> state() == 3));
        Emulator.key(-6);
        assertTrue(Emulator.waitFor(() -> state() == 6));
        device("stopped");
        assertTrue(Emulator.waitFor(() -> state() == 5));
        Emulator.key(-6);
        assertTrue(Emulator.waitFor(() -> state() == 4));
        device("started");
        assertTrue(Emulator.waitFor(() -> state() == 3));
        // left is next: the player closes, then the next song opens
        Emulator.key(-3);
        assertTrue(Emulator.waitFor(() -> state() == 2));
        device("closed");
        assertTrue(Emulator.waitFor(() -> blue.equals(PlaybackControl.getInstance().currentSong) && state() == 4));
        // right goes back to the previous song
        Emulator.key(-4);
        assertTrue(Emulator.waitFor(() -> state() == 2));
        device("closed");
        assertTrue(Emulator.waitFor(() -> amber.equals(PlaybackControl.getInstance().currentSong) && state() == 4));

        // a limit that holds one song: the least recently played one goes, the current one stays
        Remix.getInstance().config.putAndSave("MAX DISK USAGE", String.valueOf(server.songs().get(0).file.length));
        BufferManager.trim(0);
        assertEquals(17, BufferManager.getState(blue));
        assertEquals(19, BufferManager.getState(amber));

        // shuffle, repeat and single-song mode from Settings: one song, played again at its end
        RemixFlowTest.back();
        RemixFlowTest.back();
        RemixFlowTest.open("Settings");
        RemixFlowTest.open("Turn Shuffle On");
        RemixFlowTest.open("Turn Repeat On");
        RemixFlowTest.open("Turn Playlists Off");
        assertTrue(PlaybackControl.getInstance().shuffle && PlaybackControl.getInstance().repeat);
        assertTrue(Remix.getInstance().config.getBoolean("SINGLE SONG MODE"));
        RemixFlowTest.back();
        RemixFlowTest.open("All Songs");
        RemixFlowTest.open("Field Notes");
        String field = server.songs().get(5).guid;
        // the song that is open closes first
        assertTrue(Emulator.waitFor(() -> state() == 2));
        device("closed");
        assertTrue(Emulator.waitFor(() -> field.equals(PlaybackControl.getInstance().currentSong) && state() == 4
                && BufferManager.getState(field) == 19));
        // a song without a cover gets the default album art
        NowPlayingScreen playing = ScreenManager.getInstance().getAudioPlaybackScreen();
        assertTrue(Emulator.waitFor(() -> "Field Notes".equals(RemixFlowTest.field(playing, "artist"))
                && RemixFlowTest.field(playing, "albumArt") != null));
        javax.microedition.lcdui.Image art = (javax.microedition.lcdui.Image) RemixFlowTest.field(playing, "albumArt");
        int[] pixel = new int[1];
        art.getRGB(pixel, 0, 1, 10, 10, 1, 1);
        assertEquals(0x505050, pixel[0] & 0xffffff);
        device("started");
        assertTrue(Emulator.waitFor(() -> state() == 3));
        device("endOfMedia");
        assertTrue(Emulator.waitFor(() -> state() == 2));
        device("closed");
        assertTrue(Emulator.waitFor(() -> state() == 4 && field.equals(PlaybackControl.getInstance().currentSong)));
    }
}
