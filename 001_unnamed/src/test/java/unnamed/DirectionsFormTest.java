package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Home tab 2's Switch to Directions shows the directions form from the top: its End field is in sight. */
public class DirectionsFormTest {

    @Test(timeout = 60000)
    public void switchToDirectionsKeepsTheFocusInSight() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openMapTab(server);
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Route (Change)"));
            // Start, its "or Choose Location", then End
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            ScrollPanel form = (ScrollPanel) ((ItemContainer) ((GameScreenCanvas) Emulator.current()).getBodyContainer()).getItem(1);
            Item end = form.getCurrent();
            assertTrue(end.getY() + end.getHeight() + form.scrollOffset + form.extraOffset <= form.getHeight());
        } finally {
            server.close();
        }
    }
}
