package unnamed;

/**
 * The device's backlight control is ready once init ran.
 */
public final class Platform {
    public static boolean ready;

    public static void init() {
        ready = true;
    }
}
