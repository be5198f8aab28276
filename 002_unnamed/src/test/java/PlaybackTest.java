import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Test;

import com.lanbedex.midlet.Remix;

import stubs.p002.MusicServer;
import testkit.Emulator;
import unnamed.*;

/**
 * Play, next, previous, pause, shuffle, repeat and single-song mode, on the stand-in device player
 * (stubs.audio.SilentPlayer): a song plays for as long as its audio lasts and sends the events of a
 * device's player.
 */
public class PlaybackTest {
    static MusicServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    static int state() {
        return PlaybackControl.getInstance().playerState;
    }

    static boolean playing(String song) {
        return song.equals(PlaybackControl.getInstance().currentSong) && state() == 3;
    }

    @Test(timeout = 60000)
    public void aSongPlaysToItsEndThenTheNextPausesAndStepsThroughTheQueue() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("remix").toString());
        server = MusicServer.start(0);
        Emulator.start(Remix.class, Jad.lines(server.port()));
        RemixFlowTest.pair();
        String amber = server.songs().get(0).guid;
        String blue = server.songs().get(1).guid;
        String copper = server.songs().get(3).guid;
        RemixFlowTest.back();
        RemixFlowTest.open("All Songs");
        RemixFlowTest.open("Amber Sky");
        assertTrue(Emulator.waitFor(() -> amber.equals(PlaybackControl.getInstance().currentSong)));
        // the 3 s song is downloaded, played to its end, and the next one starts
        assertTrue(Emulator.waitFor(() -> playing(blue)));
        // the left soft key pauses and plays again
        Emulator.key(-6);
        assertTrue(Emulator.waitFor(() -> state() == 5));
        long paused = AudioThread.getInstance().getMediaTime();
        Emulator.pause(300);
        assertEquals(paused, AudioThread.getInstance().getMediaTime());
        assertEquals(19, BufferManager.getState(amber));
        assertTrue(Emulator.waitFor(() -> BufferManager.getState(copper) == 19));
        Emulator.key(-6);
        assertTrue(Emulator.waitFor(() -> playing(blue)));
        // left is next, right goes back to the previous song
        Emulator.key(-3);
        assertTrue(Emulator.waitFor(() -> playing(copper)));
        Emulator.key(-4);
        assertTrue(Emulator.waitFor(() -> playing(blue)));
        // next on a paused song while Now Playing reads the position under the controller's lock, as
        // its paint does, and the audio thread waits for that lock to report the close: no freeze
        Emulator.key(-6);
        assertTrue(Emulator.waitFor(() -> state() == 5));
        Thread paint = new Thread(() -> {
            synchronized (PlaybackControl.getInstance()) {
                PlaybackControl.getInstance().next();
                Emulator.waitFor(() -> java.lang.management.ManagementFactory.getThreadMXBean()
                        .getThreadInfo(AudioThread.getInstance().getId()).getLockOwnerId() == Thread.currentThread().getId());
                PlaybackControl.getInstance().getPlaybackPosition();
            }
        });
        paint.start();
        paint.join(15000);
        assertFalse(paint.isAlive());
        assertTrue(Emulator.waitFor(() -> playing(copper)));
        Emulator.key(-4);
        assertTrue(Emulator.waitFor(() -> playing(blue)));

        // a limit that holds one song: the least recently played one goes, the current one stays
        Remix.getInstance().config.putAndSave("MAX DISK USAGE", String.valueOf(server.songs().get(1).file.length));
        BufferManager.trim(0);
        assertEquals(17, BufferManager.getState(amber));
        assertEquals(19, BufferManager.getState(blue));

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
        assertTrue(Emulator.waitFor(() -> field.equals(PlaybackControl.getInstance().currentSong)
                && BufferManager.getState(field) == 19));
        // a song without a cover gets the default album art
        NowPlayingScreen playing = ScreenManager.getInstance().getAudioPlaybackScreen();
        assertTrue(Emulator.waitFor(() -> "Field Notes".equals(RemixFlowTest.field(playing, "artist"))
                && RemixFlowTest.field(playing, "albumArt") != null));
        javax.microedition.lcdui.Image art = (javax.microedition.lcdui.Image) RemixFlowTest.field(playing, "albumArt");
        int[] pixel = new int[1];
        art.getRGB(pixel, 0, 1, 10, 10, 1, 1);
        assertEquals(0x505050, pixel[0] & 0xffffff);
        assertTrue(Emulator.waitFor(() -> playing(field) && AudioThread.getInstance().getMediaTime() > 1000));
        assertTrue(Emulator.waitFor(() -> playing(field) && AudioThread.getInstance().getMediaTime() < 500));
    }
}
