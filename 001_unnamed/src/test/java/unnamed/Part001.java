package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

import stubs.p001.YpcServer;
import testkit.Emulator;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

/** Starts part 001's MIDlet against a loopback server and waits for what the screen shows. */
final class Part001 {

    static void start(YpcServer server) throws Exception {
        Emulator.start(FenvoVelMidlet.class, "SERVER: 127.0.0.1:" + server.port(), "BuildNumber: 7");
    }

    /**
     * Starts again on the kept record stores (flushed first, as the run's destroyApp does), with the
     * class state a new VM would start without.
     */
    static void restart(YpcServer server) throws Exception {
        StoreCache.flushAll();
        set(AppServices.class, "controller", null);
        set(AppServices.class, "displayScreen", null);
        set(AppServices.class, "localeSettings", null);
        set(AppServices.class, "appContext", null);
        set(SharedFactory.class, "provider", null);
        set(ResourceCache.class, "iconCache", new WorkerPool[9]);
        set(StoreCache.class, "stores", new PersistentRecordCache[16]);
        set(PlaceStore.class, "recents", null);
        Constructor<PlaceStore> places = PlaceStore.class.getDeclaredConstructor();
        places.setAccessible(true);
        set(PlaceStore.class, "instance", places.newInstance());
        Emulator.restart(FenvoVelMidlet.class, "SERVER: 127.0.0.1:" + server.port(), "BuildNumber: 7");
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts, searches "pizza" near "Main St" from home and opens the first result's details. */
    static void openFirstPizzaResult(YpcServer server) throws Exception {
        start(server);
        openFirstPizzaResult();
    }

    /** From home, searches "pizza" near "Main St" and opens the first result's details. */
    static void openFirstPizzaResult() {
        searchPizza();
        Emulator.pause(500);
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), shows("Get Driving Directions"));
    }

    /** Starts and searches "pizza" near "Main St" from home: two results. */
    static void searchPizza(YpcServer server) throws Exception {
        start(server);
        searchPizza();
    }

    /** From home, searches "pizza" near "Main St": two results. */
    static void searchPizza() {
        findPizzaNear("Main St");
        assertTrue(Emulator.screenText(), shows("Results 1-2"));
    }

    /** From home, FIND "pizza" near the location text. */
    static void findPizzaNear(String location) {
        find("pizza", location);
    }

    /** Starts and searches "restaurant" near "Main St" from home: ten results, nine a page. */
    static void searchRestaurants(YpcServer server) throws Exception {
        start(server);
        find("restaurant", "Main St");
        assertTrue(Emulator.screenText(), shows("Results 1-9"));
    }

    /** From home, FIND the query near the location text. */
    static void find(String query, String location) {
        assertTrue(shows("Business or Category"));
        GameScreenCanvas home = (GameScreenCanvas) Emulator.current();
        ((AddressField) home.getBodyContainer().getItem(1)).setCity(query);
        ((AddressField) ((ItemContainer) home.getBodyContainer().getItem(2)).getItem(0)).setCity(location);
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
    }

    /** Starts; from the first result's details, Get Driving Directions opens the route form to it. */
    static void openRouteFormToFirstPizzaResult(YpcServer server) throws Exception {
        start(server);
        openRouteFormToFirstPizzaResult();
    }

    /** From home, the first pizza result's Get Driving Directions opens the route form to it. */
    static void openRouteFormToFirstPizzaResult() {
        openFirstPizzaResult();
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), shows("Route (Change)"));
    }

    /** Starts, stores a favorite of that title at the GPS position (none if null) and opens My Favorites (third home tab). */
    static void openMyFavorites(YpcServer server, String favorite) throws Exception {
        start(server);
        assertTrue(shows("Business or Category"));
        if (favorite != null) {
            ItemState place = CurrentLocation.getLocationInfo();
            place.title = favorite;
            PlaceStore.addFavorite(place);
        }
        openMyFavorites();
    }

    /** Starts and opens home's Map tab (the second). */
    static void openMapTab(YpcServer server) throws Exception {
        start(server);
        openMapTab();
    }

    /** From home, the Map tab (the second). */
    static void openMapTab() {
        assertTrue(Emulator.screenText(), shows("Business or Category"));
        // off the text fields (where right moves the caret) to "or Choose Location"
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(Emulator.screenText(), shows("Switch to Directions"));
    }

    /** On the Map tab, the map of the typed address. */
    static void openAddressMap(String address) {
        ItemContainer map = (ItemContainer) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(0);
        ((AddressField) ((ItemContainer) map.getItem(1)).getItem(0)).setCity(address);
        Emulator.key(Emulator.gameKey(Canvas.UP));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), shows("Show / Hide Address"));
    }

    /** From the Map tab, Recent Searches on the third tab. */
    static void openRecentSearches() {
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(Emulator.screenText(), shows("Recent Searches"));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
    }

    /** On the map, # shows the place's address in place of the hint. */
    static void showsAddress(String cityLine) {
        assertTrue(Emulator.screenText(), shows("Show / Hide Address"));
        Emulator.key('#');
        assertTrue(Emulator.screenText(), shows(cityLine));
    }

    /** From home, My Favorites on the third tab. */
    static void openMyFavorites() {
        openMapTab();
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(Emulator.screenText(), shows("My Favorites"));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), shows("Add a Favorite"));
    }

    /** From a result's details, Add to Favorites as it is filled in; the notice times out, back on the details. */
    static void addToFavorites() {
        Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
        assertTrue(Emulator.screenText(), shows("Add to Favorites"));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), shows("enter address"));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), shows("Address added successfully"));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.screenText().indexOf("Address added successfully") < 0;
            }
        }));
    }

    /** From a result's details, the menu's Home, then My Favorites. */
    static void openMyFavoritesFromDetails() {
        Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
        assertTrue(Emulator.screenText(), shows("Home"));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        openMyFavorites();
    }

    /** Adds the favorite, opens My Favorites and the menu (Edit, Delete, ...) of that favorite. */
    static void openFavoriteMenu(YpcServer server, String favorite) throws Exception {
        openMyFavorites(server, favorite);
        assertTrue(Emulator.screenText(), shows(favorite));
        Emulator.pause(500);
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(-7);
        assertTrue(Emulator.screenText(), shows("Delete"));
        Emulator.pause(500);
    }

    /** Starts and picks the entry that many rows down in home's "or Choose Location" list. */
    static void chooseLocation(YpcServer server, int row) throws Exception {
        start(server);
        assertTrue(shows("Business or Category"));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.DOWN));
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.screenText(), shows("Intersection"));
        for (int i = 0; i < row; i++) {
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
        }
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
    }

    /** Types on the multi-tap keys: each space-separated group is pressed, then the key times out. */
    static void type(String groups) {
        for (String group : groups.split(" ")) {
            for (char c : group.toCharArray()) {
                Emulator.key(c);
            }
            Emulator.pause(1000);
        }
    }

    /** The current screen painted whole, as the device paints it (on the MIDlet's event thread). */
    static Image screenshot() throws InterruptedException {
        final GameScreenCanvas screen = (GameScreenCanvas) Emulator.current();
        final Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
        final boolean[] painted = new boolean[1];
        synchronized (painted) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    screen.dirty = true;
                    screen.paint(shot.getGraphics());
                    synchronized (painted) {
                        painted[0] = true;
                        painted.notifyAll();
                    }
                }
            });
            painted.wait(5000);
        }
        return shot;
    }

    /** The pixels of the painted screen over the item, row after row. */
    static int[] pixels(Item item) throws InterruptedException {
        int x = 0, y = 0;
        for (Item at = item; at != null; at = at.getFont()) {
            x += at.getX();
            y += at.getY();
        }
        return pixels(x, y, item.getWidth(), item.getHeight());
    }

    /** The pixels of the painted screen in the rectangle, row after row. */
    static int[] pixels(int x, int y, int width, int height) throws InterruptedException {
        int[] pixels = new int[width * height];
        screenshot().getRGB(pixels, 0, width, x, y, width, height);
        return pixels;
    }

    /**
     * Whether text shows on the background colour in the pixels: that colour covers most of them,
     * and at least 20 stand out from it.
     */
    static boolean textOn(int background, int[] pixels) {
        int on = 0, standOut = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xffffff) == background) {
                on++;
            } else if (Math.abs(brightness(pixel) - brightness(background)) > 96) {
                standOut++;
            }
        }
        return on * 2 > pixels.length && standOut >= 20;
    }

    private static int brightness(int rgb) {
        return ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
    }

    /** The first item in the container, or in the containers in it, that matches. */
    static Item find(ItemContainer container, Predicate<Item> match) {
        for (int i = 0; i < container.getItemCount(); i++) {
            Item item = container.getItem(i);
            if (match.test(item)) {
                return item;
            }
            if (item instanceof ItemContainer && (item = find((ItemContainer) item, match)) != null) {
                return item;
            }
        }
        return null;
    }

    /** How many of the pixels are of the colour. */
    static int count(int colour, int[] pixels) {
        int n = 0;
        for (int pixel : pixels) {
            n += (pixel & 0xffffff) == colour ? 1 : 0;
        }
        return n;
    }

    static boolean shows(final String text) {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.screenText().indexOf(text) >= 0;
            }
        });
    }
}
