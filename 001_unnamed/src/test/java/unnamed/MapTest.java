package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 5: Map on a result's detail screen opens the map screen with the map filling its body. */
public class MapTest {

    /**
     * UP pans; Zoom (Fire) offers the zoom spinner: one step out shows 1000 ft around the same
     * centre, with the tiles at that zoom (request 199).
     */
    @Test(timeout = 60000)
    public void mapOfAResultPansAndZoomsWithItsTilesAtTheNewZoom() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openFirstPizzaResult(server);
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            assertTrue(Emulator.screenText(), Part001.shows("MAP"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.current() instanceof FixedContentScreen;
                }
            }));
            assertTrue(Emulator.screenText(), Part001.shows("BACK"));
            Item map = ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(0);
            assertTrue(map instanceof SelectionPanel && map.getHeight() > 0);
            final MapCamera camera = AppContext.getInstance().buildScreen().getMapRenderer();
            Emulator.key(Emulator.gameKey(Canvas.UP));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return camera.offsetY == -20;
                }
            }));
            assertTrue(Emulator.screenText(), Part001.shows("ZOOM") && Part001.shows("500 ft"));
            // the scale at the map's bottom left on the grey tiles, the soft key labels on their bar
            GameScreenCanvas screen = (GameScreenCanvas) Emulator.current();
            assertTrue(Part001.textOn(0xd0d0d0, Part001.pixels(0, map.getHeight() - 25, 80, 25)));
            assertTrue(Part001.textOn(0x404040, Part001.pixels(0, map.getHeight(), screen.getWidth(), screen.getHeight() - map.getHeight())));
            // the result's place marker: its dark edge on the tiles about the map's centre
            assertTrue(Part001.textOn(0xd0d0d0, Part001.pixels(map.getWidth() / 2 - 20, 30, 40, map.getHeight() - 60)));
            // the map of a result offers to call it and to keep it, and to show the traffic overlay
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            String menu = Emulator.screenText();
            assertTrue(menu, menu.contains("Call\nAdd to Favorites") && menu.contains("Show Traffic"));
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return ((GameScreenCanvas) Emulator.current()).getActivePopup() instanceof IntegerSpinner;
                }
            }));
            IntegerSpinner spinner = (IntegerSpinner) ((GameScreenCanvas) Emulator.current()).getActivePopup();
            assertEquals(2, spinner.value);
            // the zoom levels' names on the spinner's panel
            assertTrue(Part001.textOn(0x404040, Part001.pixels(spinner)));
            Emulator.key(Emulator.gameKey(Canvas.RIGHT));
            assertEquals(3, spinner.value);
            final NavigationController nav = AppContext.getInstance().buildScreen();
            int latitude = nav.getNavigator().getOriginX();
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("1000 ft"));
            assertEquals(4, nav.getMapRenderer().getShift());
            assertEquals(latitude, nav.getCurrentRoute().tileX);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    RangeSampler tiles = nav.getRouteOverlay().boundary;
                    for (int i = 0; i < tiles.tileCount; i++) {
                        if (tiles.tileKeys[i] >>> 48 != 4 || nav.getRouteGuidance().getEntry(tiles.tileKeys[i], false) == null) {
                            return false;
                        }
                    }
                    return tiles.tileCount > 0;
                }
            }));
        } finally {
            server.close();
        }
    }
}
