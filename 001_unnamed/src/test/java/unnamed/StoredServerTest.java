/*
 * Starts the MIDlet with a JAD SERVER pointing at a port nobody listens on, so the first start
 * cannot connect. The key sequence #*131 then opens the developer menu, where the address of one
 * stub server is typed and saved until store 15 holds it. After the cached client is cleared, a
 * restart handed the other stub server must register with the stored server only.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

import stubs.p001.YpcServer;
import testkit.Emulator;

/**
 * Job 1: a server address typed in the developer menu (stored in RMS) wins over the JAD's SERVER
 * on the next start, which registers there.
 */
public class StoredServerTest {

    @Test(timeout = 90000)
    public void serverStoredByTheDeveloperMenuWinsOverTheJad() throws Exception {
        // Binding to port 0 and closing at once yields a local port with no listener, so the JAD's
        // SERVER is unreachable.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        YpcServer stored = new YpcServer(0), jad = new YpcServer(0);
        try {
            Emulator.start(FenvoVelMidlet.class, "SERVER: 127.0.0.1:" + port, "BuildNumber: 7");
            assertTrue(Emulator.screenText(), Part001.shows("Can not connect to server"));
            for (char c : "#*131".toCharArray()) {
                Emulator.key(c);
            }
            assertTrue(Emulator.screenText(), Part001.shows("production"));
            ((AddressField) ((GameScreenCanvas) Emulator.current()).getBodyContainer().getItem(0)).setCity("127.0.0.1:" + stored.port());
            Emulator.key(Emulator.gameKey(Canvas.FIRE));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return StoreCache.getStore(15).get(new Integer(0)) != null;
                }
            }));
            // a new VM builds its client anew from the address it reads
            Field client = ServerConfig.class.getDeclaredField("apiClient");
            client.setAccessible(true);
            client.set(null, null);
            Part001.restart(jad);
            assertTrue(Emulator.screenText(), Part001.shows("Business or Category"));
            assertEquals(1, stored.users.size());
            assertEquals(0, jad.users.size());
        } finally {
            stored.close();
            jad.close();
        }
    }
}
