package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 5: the route shown on the map (route overlay). */
public class MapRouteTest {

    /** Map on the route screen draws the route: centred between its ends, numbered at its start and end; its start can be kept. */
    @Test(timeout = 60000)
    public void routeShownOnTheMap() throws Exception {
        System.setProperty("location.position", "39.815,-89.63");
        YpcServer server = new YpcServer(0);
        try {
            Part001.openRouteFormToFirstPizzaResult(server);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Reverse Trip"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    TileRequest shown = AppContext.getInstance().buildScreen().getCurrentRoute();
                    return shown != null && shown.markers != null && shown.markers.size() == 4
                            && shown.markers.elementAt(1) instanceof RouteRenderer;
                }
            }));
            TileRequest shown = AppContext.getInstance().buildScreen().getCurrentRoute();
            assertEquals(3980800, shown.tileX);
            assertEquals(-8964000, shown.tileY);
            assertBadge(shown.markers, 2, 3981500, -8963000);
            assertBadge(shown.markers, 3, 3980100, -8965000);
            assertTrue("the route's line is drawn", routePixels() > 300);
            // the route's start, handed on from the route screen, can be kept
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Add Start to Favorites"));
        } finally {
            server.close();
        }
    }

    /** Counts the pixels of the map screen that the route's translucent blue line tints. */
    private static int routePixels() throws InterruptedException {
        GameScreenCanvas map = (GameScreenCanvas) Emulator.current();
        int[] pixels = Part001.pixels(0, 0, map.getWidth(), map.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            // the route's blue at half strength over the grey tiles
            if ((pixel & 255) - ((pixel >> 16) & 255) > 60) {
                count++;
            }
        }
        return count;
    }

    /** A route badge holds its point's latitude and longitude as its width and height. */
    private static void assertBadge(Vector markers, int index, int latitude, int longitude) {
        CountBadge badge = (CountBadge) markers.elementAt(index);
        assertEquals(latitude, badge.width);
        assertEquals(longitude, badge.height);
    }
}
