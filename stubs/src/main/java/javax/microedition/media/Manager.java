package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import stubs.audio.SilentPlayer;

/**
 * Stand-in for the handset's media manager, in place of MicroEmulator 2.0.4's (it comes first on
 * the class path), whose createPlayer(String) gives no player: a locator plays on the handset's
 * audio device, here {@link SilentPlayer}. Streams and tones go to MicroEmulator's own Java Sound
 * players, as before; on a machine with no sound device a sampled stream goes to SilentPlayer too.
 */
public final class Manager {
    private static final PCTone tone = new PCTone();

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        return new SilentPlayer(locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            if (!AudioSystem.isLineSupported(new Line.Info(Clip.class))) {
                return new SilentPlayer(type + " stream", stream);
            }
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static void playTone(int note, int duration, int volume) throws MediaException {
        tone.play(note, duration, volume);
    }
}
