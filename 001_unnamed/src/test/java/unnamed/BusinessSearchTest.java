/*
 * Runs a business search on the emulator against a stub server: a query typed on the keys, DOWN to
 * the location field, a place typed there, and FIRE to search. The results page is then checked
 * for which result comes first and for the colours behind the focused row and the row after it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 3: a query and a location typed on the multi-tap keys give a page of results (521). */
public class BusinessSearchTest {

    @Test(timeout = 60000)
    public void typedQueryNearATypedPlaceListsTheNearestFirst() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Part001.type("7 444 9999 9999 2");
            assertTrue(Emulator.screenText(), Part001.shows("Pizza"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Part001.type("* 666 2 55");
            assertTrue(Emulator.screenText(), Part001.shows("Oak"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Results 1-2"));
            String page = Emulator.screenText();
            // With the place typed as Oak, the Oak Ave result must be listed above the Main St
            // one.
            assertTrue(page, page.indexOf("250 Oak Ave") < page.indexOf("100 Main St"));
            // the focused row on the highlight bar, the next on white
            ScrollPanel rows = ((ResultsPanel) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(1)).contents;
            assertTrue(Part001.textOn(0x2d80ad, Part001.pixels(rows.getItem(0))));
            assertTrue(Part001.textOn(0xffffff, Part001.pixels(rows.getItem(1))));
        } finally {
            // Closing in finally frees the stub server even when an assertion fails part way
            // through.
            server.close();
        }
    }
}
