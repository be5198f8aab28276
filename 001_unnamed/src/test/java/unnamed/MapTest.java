package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 5: Map on a result's detail screen opens the map screen with the map filling its body; UP pans it. */
public class MapTest {

    @Test(timeout = 60000)
    public void mapOfAResultFillsTheScreenAndHasABackCommand() throws Exception {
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
        } finally {
            server.close();
        }
    }
}
