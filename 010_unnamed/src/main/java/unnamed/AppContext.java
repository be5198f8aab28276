package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The program's context, set up by the start MIDlet: its display metrics, fonts, images, location
 * tracker and the services the pages reach through it (route cache, network, audio).
 */
public class AppContext {
    private static AppContext context = new AppContext();
    public static MIDlet midlet;
    public static Object cache;
    public static AppConfig config = AppConfig.display;
    public static AppConfig display = AppConfig.display;
    public static Resources images = Resources.images;
    public static Resources icons = Resources.images;
    public static TrackerBase gps;
    public static AppContext audio = context;
    public static AppContext network = context;
    public static AppContext protocol = context;
    public static AppContext dataStore = context;
    public static AppContext routes = context;
    private static TextRenderer[] fonts = new TextRenderer[16];
    private DataBuffer lastRoute;

    public static AppContext instance() {
        return context;
    }

    public static TextRenderer getFont(int id) {
        if (fonts[id] == null) {
            fonts[id] = new TextRenderer(javax.microedition.lcdui.Font.getDefaultFont());
        }
        return fonts[id];
    }

    public static boolean featureEnabled(int feature) {
        return true;
    }

    public void dial(String number) {
        try {
            midlet.platformRequest("tel:" + number);
        } catch (Exception e) {
        }
    }

    public void stop() {
    }

    public void release() {
    }

    public boolean isBusy() {
        return false;
    }

    public DataBuffer bufferFor(String id) {
        return new DataBuffer();
    }

    public DataBuffer load(String id) {
        return lastRoute;
    }

    public Packet[] build(DataBuffer request, DataBuffer location) {
        return new Packet[] {new Packet(request, location)};
    }

    public Packet[] buildForPlace(DataBuffer request, DataBuffer location, PlaceRecord place) {
        return build(request, location);
    }

    public void send(Packet[] packets, String url) {
    }

    public void clearCache() {
        lastRoute = null;
    }

    public RoutePoint[] plan(DataBuffer route, int style) {
        return new RoutePoint[0];
    }

    public void send(RoutePoint[] points, String url) {
    }
}
