package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 3: a search with more than 9 hits shows 9 nearest first; Sort by Rating asks again best
 * rated first (request 521, order 2), and More Results, scrolled into view, asks for the next 9 in that order.
 */
public class ResultPagesTest {

    private static boolean firstRowAt(String text, String first, String other) {
        return text.indexOf(first) >= 0 && text.indexOf(first) < text.indexOf(other);
    }

    @Test(timeout = 60000)
    public void sortByRatingThenTheNextPage() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.searchRestaurants(server);
            assertTrue(Emulator.screenText(), firstRowAt(Emulator.screenText(), "100 Main St", "250 Oak Ave"));
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Sort by Rating"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            // best rated first: Oak Avenue Grill, then Lakeside Restaurant
            assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    String text = Emulator.screenText();
                    return text.indexOf("Results 1-9") >= 0 && firstRowAt(text, "250 Oak Ave", "400 Lake Dr")
                            && firstRowAt(text, "400 Lake Dr", "100 Main St");
                }
            }));
            for (int i = 0; i < 9; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            // the rows scroll so that the focused one, More Results, is on screen
            ScrollPanel rows = ((ResultsPanel) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(1)).contents;
            Item focused = rows.getCurrent();
            assertTrue(focused.getY() + focused.getHeight() + rows.scrollOffset + rows.extraOffset <= rows.getHeight());
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            // the tenth best rated is Prairie Noodle House on Oak Ave; the tenth nearest would be on Lake Dr
            assertTrue(Emulator.screenText(), Part001.shows("Results 10-10"));
            String page = Emulator.screenText();
            assertTrue(page, page.indexOf("250 Oak Ave") >= 0 && page.indexOf("400 Lake Dr") < 0);
        } finally {
            server.close();
        }
    }
}
