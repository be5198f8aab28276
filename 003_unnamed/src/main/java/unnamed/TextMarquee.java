package unnamed;

/**
 * Scrolls a text that is wider than its room, one character a step, and back to the start at the
 * end.
 */
public final class TextMarquee {
    private int start;

    public final void reset() {
        start = 0;
    }

    /** The text from the present start on. */
    public final String wrap(String text) {
        return start < text.length() ? text.substring(start) : text;
    }

    public final String visibleText(String text) {
        return wrap(text);
    }

    /** Steps once when the text overflows the width; returns the wait in ms, 0 when it fits. */
    public final long advance(String text, BitmapFont font, int width) {
        if (font.measureString(text) <= width) {
            return 0;
        }
        boolean atEnd = font.measureString(wrap(text)) <= width;
        start = atEnd ? 0 : start + 1;
        return atEnd || start == 1 ? 1000 : 250;
    }

    public final long measure(String text, BitmapFont font, int width) {
        return advance(text, font, width);
    }
}
