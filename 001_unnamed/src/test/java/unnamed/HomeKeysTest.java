/*
 * Presses FIRE on home with an empty query, checks the prompt and the white text of its last item,
 * and dismisses it. It then presses key code -6 and confirms the exit prompt. The test ends once
 * the displayed screen is no longer a GameScreenCanvas.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Jobs 2, 3 and 9 on the home screen: Find with no query, then Exit with its confirm. */
public class HomeKeysTest {

    @Test(timeout = 60000)
    public void emptyFindAsksForAQueryAndExitAsksFirst() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("Business or Category"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Please enter Business or"));
            ItemContainer dialog = (ItemContainer) ((GameScreenCanvas) Emulator.current()).getActivePopup();
            assertTrue(Part001.textOn(0xffffff, Part001.pixels(dialog.getItem(dialog.getItemCount() - 1))));
            // This FIRE dismisses the prompt, so the following -6 reaches home rather than the
            // popup.
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Emulator.key(-6);
            assertTrue(Emulator.screenText(), Part001.shows("Do you really want to exit?"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return !(Emulator.current() instanceof GameScreenCanvas);
                }
            }));
        } finally {
            server.close();
        }
    }
}
