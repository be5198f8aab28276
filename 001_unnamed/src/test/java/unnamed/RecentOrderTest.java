package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import stubs.p001.YpcServer;
import testkit.Emulator;

/** Job 7: Recent Searches, after a recent's map and Back. */
public class RecentOrderTest {

    /**
     * A recent's map moves it to the front of Recent Searches; after Back, the list shows that
     * order and each row opens the place it names.
     */
    @Test(timeout = 90000)
    public void recentsOpenTheirRowsPlaceAfterAMap() throws Exception {
        YpcServer server = new YpcServer(0);
        try {
            Part001.openMapTab(server);
            openMap("100 Main St");
            openMap("12 Elm St");
            Part001.openRecentSearches();
            assertTrue(Emulator.screenText(), Part001.shows("12 Elm St, Springfield, IL 62703\n100 Main St"));
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Part001.showsAddress("Springfield, IL 62701");
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            assertTrue(Emulator.screenText(), Part001.shows("100 Main St, Springfield, IL 62701\n12 Elm St"));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Part001.showsAddress("Springfield, IL 62701");
            Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
            Emulator.key(Emulator.gameKey(Canvas.DOWN));
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            Part001.showsAddress("Springfield, IL 62703");
        } finally {
            server.close();
        }
    }

    /** On the Map tab, the typed address's map, then Back. */
    private static void openMap(String address) {
        Part001.openAddressMap(address);
        Emulator.key(GameScreenCanvas.LEFT_SOFTKEY);
        assertTrue(Emulator.screenText(), Part001.shows("Switch to Directions"));
    }
}
