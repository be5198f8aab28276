package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 6: Intersection under "or Choose Location" sends the cross streets (request 123) lists the places found; the one picked fills the field. */
public class IntersectionTest {

    @Test(timeout = 60000)
    public void crossStreetsAreLookedUpAndPicked() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.chooseLocation(server, 7);
            assertTrue(Emulator.screenText(), Part001.shows("1st Cross Street"));
            ItemContainer fields = (ItemContainer) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(0);
            ((AddressField) fields.getItem(0)).setCity("Oak Ave");
            ((AddressField) fields.getItem(1)).setCity("Elm St");
            ((AddressField) fields.getItem(2)).setCity("Springfield");
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("250 Oak Ave, Springfield, IL 62702"));
            Emulator.pause(500);
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            assertTrue(Emulator.screenText(), Part001.shows("250 Oak Ave, Springfield, IL 62702"));
        } finally {
            server.close();
        }
    }
}
