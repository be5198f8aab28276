/*
 * Fills the query and location fields directly, picks Clear All Fields from the right-softkey menu
 * and confirms it, then opens Help from the same menu. The clear is checked both on the query
 * field's own value and on the screen text.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 2: the home menu's Clear All Fields, confirmed, empties the fields; Help shows the help text. */
public class HomeMenuTest {

    @Test(timeout = 60000)
    public void clearAllFieldsEmptiesThemAndHelpShowsItsText() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            GameScreenCanvas home = (GameScreenCanvas) Emulator.current();
            // The query is item 1 of the home body, and item 2 is a container whose first item is
            // the location field. The field is declared final so the polling condition below can
            // read it.
            final AddressField query = (AddressField) home.getBodyContainer().getItem(1);
            query.setCity("pizza");
            ((AddressField) ((ItemContainer) home.getBodyContainer().getItem(2)).getItem(0)).setCity("Main St");
            assertTrue(Emulator.screenText(), Part001.shows("Main St"));
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Clear All Fields"));
            // Four DOWNs from the top of the menu reach Clear All Fields, and seven reach Help.
            for (int i = 0; i < 4; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Are you sure you want to"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            // The condition is polled rather than checked once, since the fields may empty after
            // the confirm returns.
            assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    String text = Emulator.screenText();
                    return query.getCity().length() == 0 && text.indexOf("pizza") < 0 && text.indexOf("Main St") < 0;
                }
            }));
            Emulator.key(GameScreenCanvas.RIGHT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("Help"));
            for (int i = 0; i < 7; i++) {
                Emulator.key(Emulator.gameKey(Canvas.DOWN));
            }
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("enter a business name or"));
        } finally {
            server.close();
        }
    }
}
