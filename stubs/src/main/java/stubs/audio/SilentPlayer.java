package stubs.audio;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the handset's audio device playing a media locator, such as a song file on the
 * memory card, or sampled audio handed in as a stream. This machine has no sound device, so it
 * plays silently: as long as the audio lasts (its length read through Java Sound, after an ID3v2
 * tag if one leads, or from the mvhd atom of an MP4 file), in real time, and it sends the events
 * of a device's player: started, stopped, endOfMedia and closed, with the media time in
 * microseconds.
 */
public final class SilentPlayer implements Player {
    private static final Timer clock = new Timer("SilentPlayer", true);
    private final String locator;
    private final InputStream source;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    /** Media time at the last start, stop or seek, in microseconds. */
    private long mediaTime;
    /** Wall time of the last start or seek while started, in ms. */
    private long startedAt;
    private TimerTask end;

    public SilentPlayer(String locator) {
        this(locator, null);
    }

    /** Plays the source, or the locator when the source is null; the locator names it in errors. */
    public SilentPlayer(String locator, InputStream source) {
        this.locator = locator;
        this.source = source;
    }

    public synchronized void realize() throws MediaException {
        if (state != UNREALIZED) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(
                    source != null ? source : Connector.openInputStream(locator)));
            try {
                byte[] head = new byte[10];
                in.mark(head.length);
                in.readFully(head);
                if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                    in.readFully(new byte[head[6] << 21 | head[7] << 14 | head[8] << 7 | head[9]]);
                } else {
                    in.reset();
                }
                if (head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                    // MP4: the atoms are walked into moov up to mvhd (version 0), which gives the
                    // duration in units of its timescale
                    for (String type = ""; !type.equals("mvhd");) {
                        int size = in.readInt();
                        in.readFully(head, 0, 4);
                        type = new String(head, 0, 4, "ISO-8859-1");
                        in.skipBytes(type.equals("moov") || type.equals("mvhd") ? 0 : size - 8);
                    }
                    in.skipBytes(12);
                    long timescale = in.readInt();
                    duration = in.readInt() * 1000000L / timescale;
                } else {
                    AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
                    duration = (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new MediaException(locator + ": " + e);
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            play();
            send("started", new Long(mediaTime));
        }
    }

    /** Counts from the media time on, and ends the media when the rest of it has passed. */
    private void play() {
        startedAt = System.currentTimeMillis();
        end = new TimerTask() {
            public void run() {
                ended(this);
            }
        };
        clock.schedule(end, Math.max(0, (duration - mediaTime) / 1000));
    }

    private synchronized void ended(TimerTask task) {
        if (task == end) {
            end = null;
            mediaTime = duration;
            state = PREFETCHED;
            send("endOfMedia", new Long(duration));
        }
    }

    public synchronized void stop() {
        if (state == STARTED) {
            mediaTime = getMediaTime();
            end.cancel();
            end = null;
            state = PREFETCHED;
            send("stopped", new Long(mediaTime));
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            if (end != null) {
                end.cancel();
                end = null;
            }
            state = CLOSED;
            send("closed", null);
        }
    }

    public synchronized long setMediaTime(long now) {
        mediaTime = Math.max(0, Math.min(now, duration));
        if (state == STARTED) {
            end.cancel();
            play();
        }
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state == STARTED) {
            return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
        }
        return state == CLOSED ? TIME_UNKNOWN : mediaTime;
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return null;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control getControl(String type) {
        return null;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    private void send(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
