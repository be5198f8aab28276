package javax.microedition.media.protocol;

/**
 * Stand-in for JSR-135's DataSource, which MicroEmulator 2.0.4 lacks: the media locator it stands
 * for, the one member the parts call.
 */
public abstract class DataSource {
    private final String locator;

    public DataSource(String locator) {
        this.locator = locator;
    }

    public String getLocator() {
        return locator;
    }
}
