package unnamed;

/**
 * Speech recognition stand-in: the text typed on the voice prompt is what it recognised.
 */
public final class Recognizer {
    private static Recognizer recognizer = new Recognizer();

    public static Recognizer instance() {
        return recognizer;
    }

    public void finish() {
        LocationService.instance().stop();
    }
}
