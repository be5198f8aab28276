package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p004.BankServer;

/**
 * RowLayout on the screen of the running client.
 */
public class RowLayoutTest {

    /** Wrapped text is as high as its rows at the width the layout gives it, and sits at the bottom. */
    @Test(timeout = 60000)
    public void aFloatingItemTakesItsHeightAtItsNewWidth() throws Exception {
        Bank.server = new BankServer(0);
        try {
            Bank.start();
            Bank.expect("Welcome");
            Screen screen = new Screen();
            screen.contentPane.setBounds(0, 0, 120, 200);
            WrappedText text = new WrappedText("Mobile banking for the customers of these banks.");
            RowLayout layout = new RowLayout();
            layout.addFloatingItem(text, 6);
            layout.layout(screen);
            assertEquals(112, text.width);
            assertTrue(text.height > 2 * WrappedText.getLineHeight());
            assertEquals(text.getCount(), text.height);
            assertEquals(200 - text.height - 4, text.top);
        } finally {
            Bank.server.stop();
        }
    }
}
