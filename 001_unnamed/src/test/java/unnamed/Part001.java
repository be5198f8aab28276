package unnamed;

import stubs.p001.YpcServer;
import testkit.Emulator;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

/** Starts part 001's MIDlet against a loopback server and waits for what the screen shows. */
final class Part001 {

    static void start(YpcServer server) throws Exception {
        Emulator.start(FenvoVelMidlet.class, "SERVER: 127.0.0.1:" + server.port(), "BuildNumber: 7");
    }

    static boolean shows(final String text) {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.screenText().indexOf(text) >= 0;
            }
        });
    }
}
