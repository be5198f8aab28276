package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import game.MonkeyApp;
import stubs.p009.LicenceServer;
import testkit.Emulator;

/** The game behind the gate, with what the gate asked of it; one gate run per test JVM. */
public class GateRun extends MonkeyApp {
    /**
     * Static because the emulator, not the test, creates the instance; it is shared by everything
     * in one JVM.
     */
    static final List<String> calls = new ArrayList<String>();
    static boolean demo = true;
    static LicenceServer server;

    public void startGame(int mode, boolean resumed) {
        calls.add("startGame " + mode + " " + resumed);
        super.startGame(mode, resumed);
    }

    public boolean isModeAvailable(int mode) {
        return mode == 0 ? demo : super.isModeAvailable(mode);
    }

    public void exit() {
        calls.add("exit");
        super.exit();
    }

    /** Starts the game with the licence server stand-in as CheckURL (or a closed port). */
    static GateRun start(boolean serverUp, String... more) throws IOException {
        // The port is read before any stop, so the URLs below always name this server's port.
        server = LicenceServer.start(0);
        int port = server.port();
        if (!serverUp) {
            // With the server stopped, CheckURL points at a port where nothing listens.
            server.stop();
        }
        // Four fixed properties come first, then the extras. For example, start(true,
        // "CarrierDeviceId: 5550100") gives five.
        String[] props = new String[more.length + 4];
        props[0] = "PurchaseAct_Enable: 1";
        props[1] = "PurchaseAct_CheckURL: http://127.0.0.1:" + port + "/subscription";
        props[2] = "PurchaseAct_BuyURL: http://127.0.0.1:" + port + "/buy?uaid=";
        props[3] = "Subscription_SellableEntityId: 4711";
        System.arraycopy(more, 0, props, 4, more.length);
        GateRun app = (GateRun) Emulator.start(GateRun.class, props);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                // && binds tighter than ||: the wait ends when a PurchaseScreen no longer shows
                // "Validating", or when the game has already been started or told to exit.
                return Emulator.current() instanceof PurchaseScreen
                        && Emulator.screenText().indexOf("Validating") < 0 || !calls.isEmpty();
            }
        });
        return app;
    }
}
