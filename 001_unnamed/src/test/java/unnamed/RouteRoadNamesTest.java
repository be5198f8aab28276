package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 4: the route's roads take their names from the reply's name table (node 18), under each shape's name id. */
public class RouteRoadNamesTest {

    @Test(timeout = 60000)
    public void routeRoadsAreNamed() throws Exception {
        System.setProperty("location.position", "39.815,-89.63");
        YpcServer server = new YpcServer(0);
        try {
            Part001.openRouteFormToFirstPizzaResult(server);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Arriving at:"));
            Field navigator = DirectionsScreen.class.getDeclaredField("navigator");
            navigator.setAccessible(true);
            CommandScreen directions = ((BaseScreenFactory) ((GameScreenCanvas) Emulator.current()).getModel()).display;
            MapLayerData route = ((RouteScreen2) navigator.get(directions)).routeData;
            assertEquals("Main St", route.getShape(0).getPoint(0).getName());
        } finally {
            server.close();
        }
    }
}
