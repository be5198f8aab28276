/*
 * Drives text entry on the login form: multi-tap letters on a keypad without the qwerty property,
 * a full field, the symbol picker, and cancelling the progress popup while a request waits.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

import testkit.Emulator;

public class InputTest {
    @Test(timeout = 60000)
    public void keypadTapsCycleLettersAndAnotherKeyCommits() throws Exception {
        Pix.start();
        Pix.home(0);
        Pix.shows("Password");
        // Two taps on 2 give b, then 3 commits it and three taps give f.
        Pix.keys('2', '2', '3', '3', '3');
        Pix.shows("bf");
    }

    @Test(timeout = 60000)
    public void tapsOnAFullFieldChangeNoLetter() throws Exception {
        Pix.start();
        Pix.home(0);
        Pix.shows("Password");
        // Six pairs type twelve letters, which the test expects to fill the field, so the last
        // taps on 2 add and cycle nothing.
        for (int i = 0; i < 6; i++) {
            Pix.keys('2', '3');
        }
        Pix.keys('2', '2');
        Pix.shows("adadadadadad");
    }

    @Test(timeout = 60000)
    public void starOpensTheSymbolPicker() throws Exception {
        Pix.start("qwerty: true");
        Pix.home(0);
        Pix.shows("Password");
        Pix.type("a");
        Emulator.key('*');
        Pix.on(CharacterPickerScreen.class);
        // Right moves to the next symbol, and left soft inserts it after the typed a.
        Emulator.key(Pix.RIGHT);
        Emulator.key(Pix.LEFT_SOFT);
        Pix.on(SettingsScreen.class);
        Pix.shows("a,");
    }

    @Test(timeout = 60000)
    public void progressDialogCancelsAPendingRequest() throws Exception {
        // A socket that takes connections but never answers keeps the first request pending, so
        // the progress popup stays up until it is cancelled.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        try {
            Pix.startAt("http://127.0.0.1:" + silent.getLocalPort());
            Pix.shows("Please wait...");
            Emulator.key(Pix.RIGHT_SOFT);
            Pix.shows("Cancelled");
            for (Object screen : Display.screens()) {
                assertFalse(screen instanceof DelayedScreen);
            }
            assertTrue(Emulator.screenText().contains("Search profiles"));
        } finally {
            silent.close();
        }
    }
}
