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
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.RIGHT));
            assertTrue(Emulator.screenText(), Part001.shows("Switch to Directions"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Item link = find(((GameScreenCanvas) Emulator.current()).getBodyContainer(), "Switch to Directions");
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

    private static Item find(ItemContainer container, String text) {
        for (int i = 0; i < container.getItemCount(); i++) {
            Item item = container.getItem(i);
            if (item instanceof ScrollingText && text.equals(((ScrollingText) item).text)) {
                return item;
            }
            if (item instanceof ItemContainer && (item = find((ItemContainer) item, text)) != null) {
                return item;
            }
        }
        return null;
    }
}
