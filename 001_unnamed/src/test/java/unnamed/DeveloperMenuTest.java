package unnamed;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

import testkit.Emulator;

/**
 * Job 8: with no server answering, the splash stays; # * 1 3 then 1 opens the server screen, and OK
 * stores the shown address in RMS (store 15), where the next start reads it first.
 */
public class DeveloperMenuTest {

    @Test(timeout = 60000)
    public void hiddenKeysOpenTheServerScreenAndOkStoresTheAddress() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        Emulator.start(FenvoVelMidlet.class, "SERVER: 127.0.0.1:" + port, "BuildNumber: 7");
        assertTrue(Emulator.screenText(), Part001.shows("Can not connect to server"));
        for (char c : "#*131".toCharArray()) {
            Emulator.key(c);
        }
        assertTrue(Emulator.screenText(), Part001.shows("production"));
        assertTrue(Emulator.screenText(), Emulator.screenText().indexOf("127.0.0.1") >= 0);
        Emulator.key(Emulator.gameKey(Canvas.FIRE));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                byte[] stored = StoreCache.getStore(15).get(new Integer(0));
                return stored != null && new String(stored).startsWith("127.0.0.1:");
            }
        }));
    }
}
