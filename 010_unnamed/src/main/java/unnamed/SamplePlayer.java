package unnamed;

/**
 * Plays a prompt from recorded samples; none ship with the code, so it plays one tone.
 */
public class SamplePlayer extends PlayerTask {
    public SamplePlayer(Place[] places, String text) {
        super(places, text);
    }

    public void run() {
        tone(69, 200, 80);
    }
}
