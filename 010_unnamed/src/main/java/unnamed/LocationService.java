package unnamed;

/**
 * Tracking of the current position, and the voice recorder. Audio capture is a plain stand-in:
 * what is "recorded" is the text typed on the voice prompt, or else the system property
 * voice.text, as bytes.
 */
public final class LocationService {
    private static LocationService service = new LocationService();
    private boolean active;
    private boolean tracking;
    private String text = "";

    public static LocationService instance() {
        return service;
    }

    public boolean isFixed() {
        return DeviceHelper.currentFix() != null;
    }

    /** Keeps the tracker's latest fix fresh, reading one every seconds. */
    public synchronized void startTracking(final long seconds, LocationListener listener) {
        if (tracking) {
            return;
        }
        tracking = true;
        Thread reader = new Thread() {
            public void run() {
                while (tracking) {
                    try {
                        AppContext.gps.nextFix();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(seconds * 1000L);
                    } catch (InterruptedException e) {
                        tracking = false;
                    }
                }
            }
        };
        reader.start();
    }

    /** Starts "recording" what the prompt screen's field holds. */
    public void start(long millis, BasePage page) {
        active = true;
        text = typed(DisplayStack.current());
        if (text.length() == 0) {
            text = typed(DisplayStack.previous());
        }
        if (text.length() == 0) {
            text = System.getProperty("voice.text");
            text = text == null ? "" : text;
        }
    }

    private static String typed(javax.microedition.lcdui.Displayable shown) {
        return shown instanceof ListScreen && ((ListScreen) shown).item(0) != null ? ((ListScreen) shown).item(0).value : "";
    }

    public boolean isActive() {
        return active;
    }

    public void stop() {
        active = false;
    }

    public String getRequestText() {
        return text;
    }

    public byte[] getAudio() {
        return text.getBytes();
    }
}
