/*
 * Moves the focus on home off the text fields, then sends the hidden key sequence followed by 4.
 * The screen that opens must show the user id string from the locale table, along with the device
 * and version names. Focus is confirmed before any key is sent.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 8: on home, with the focus off the text fields, # * 1 3 opens the developer menu too; its
 * choice 4 lists the names the code stores (user id, device, version).
 */
public class HomeDeveloperMenuTest {

    @Test(timeout = 60000)
    public void hiddenKeysOnHomeListTheStoredNames() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.start(server);
            assertTrue(Part001.shows("or Choose Location"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            // The focused item is found by following each container's current item down to the
            // innermost one. The keys are sent only once that item is a ScrollingText, so they are
            // not taken as text in a field.
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    Item focused = ((GameScreenCanvas) Emulator.current()).getBodyContainer();
                    while (focused instanceof ItemContainer && ((ItemContainer) focused).getCurrent() != null) {
                        focused = ((ItemContainer) focused).getCurrent();
                    }
                    return focused instanceof ScrollingText;
                }
            }));
            for (char c : "#*134".toCharArray()) {
                Emulator.key(c);
            }
            String id = AppContext.getLocale().getString((byte) 1, (byte) 0);
            assertTrue(Emulator.screenText(), Part001.shows(id));
            String names = Emulator.screenText();
            assertTrue(names, names.indexOf("CARRIER_SE_Z750") >= 0 && names.indexOf("1.0.0") >= 0);
        } finally {
            server.close();
        }
    }
}
