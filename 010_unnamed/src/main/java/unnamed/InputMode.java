package unnamed;

/**
 * The text input mode of a page's fields (1: letters first).
 */
public final class InputMode {
    public static int mode;

    public static void apply(BasePage page, int inputMode) {
        mode = inputMode;
    }
}
