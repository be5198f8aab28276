/*
 * Plays one short tone per space-separated word of the text, at a settable volume, with a 150 ms
 * pause after each tone.
 */
package unnamed;

/**
 * Plays a prompt as tones, one per word of its text.
 */
public class TonePlayer extends PlayerTask {
    private int volume = 80;

    public TonePlayer(Place[] places, String text) {
        super(places, text);
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void run() {
        String words = text == null ? "" : text.trim();
        // "go left" gives i = 0, 3 and 8, so two tones; an empty text still plays one.
        for (int i = 0; i <= words.length(); i = words.indexOf(' ', i) < 0 ? words.length() + 1 : words.indexOf(' ', i) + 1) {
            tone(72, 120, volume);
            Geometry.pause(150L);
        }
    }
}
