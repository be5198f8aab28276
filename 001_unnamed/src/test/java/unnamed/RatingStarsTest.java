package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * A result shows its rating as yellow stars, 20 a star: on the list, Main Street Pizza's four over
 * Oak Pizza Kitchen's three, each in its row, and the same four on its details.
 */
public class RatingStarsTest {

    @Test(timeout = 60000)
    public void resultsShowTheirRating() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchPizza(server);
            ScrollPanel rows = ((ResultsPanel) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(1)).contents;
            int four = yellow(rows.getItem(0)), three = yellow(rows.getItem(1));
            assertTrue(four + " " + three, three > 0 && four * 3 == three * 4);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Main Street Pizza"));
            assertEquals(four, yellow(Part001.find(((GameScreenCanvas) Emulator.current()).getBodyContainer(), item -> item instanceof LevelRenderer)));
        } finally {
            server.close();
        }
    }

    private static int yellow(Item item) throws InterruptedException {
        return Part001.count(0xf9cd15, Part001.pixels(item));
    }
}
