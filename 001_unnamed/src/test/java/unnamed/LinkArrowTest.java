package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** A focused link ("Switch to Directions" on home's Map tab) draws its arrow white on the focus bar, as its text. */
public class LinkArrowTest {

    @Test(timeout = 60000)
    public void focusedLinkArrowShowsOnTheBar() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openMapTab(server);
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Item link = Part001.find(((GameScreenCanvas) Emulator.current()).getBodyContainer(),
                    item -> item instanceof ScrollingText && "Switch to Directions".equals(((ScrollingText) item).text));
            assertNotNull(link);
            assertTrue(link.isVisible());
            // the 7x9 arrow, left in the link and centred on its height
            int[] pixels = Part001.pixels(link);
            int white = 0;
            for (int y = link.getHeight() / 2 - 4; y < link.getHeight() / 2 + 5; y++) {
                for (int x = link.getBorderTop() + 2; x < link.getBorderTop() + 9; x++) {
                    white += (pixels[y * link.getWidth() + x] & 0xffffff) == 0xffffff ? 1 : 0;
                }
            }
            assertTrue("white arrow pixels: " + white, white >= 20);
        } finally {
            server.close();
        }
    }
}
