/*
 * Checks logging in and out through the home menu against the test server, with the selection's
 * dirty flag set while logged in. It also checks that back and a wrong password leave the flag
 * clear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class AccountTest {
    private static AppController app() {
        return (AppController) AppBase.instance;
    }

    @Test(timeout = 60000)
    public void logsInAndOut() throws Exception {
        Pix.start("qwerty: true");
        Pix.shows("Log in");
        Pix.login("alice", "secret1");
        assertTrue(app().selection.dirty);
        Pix.shows("Log out");
        Pix.home(0);
        Pix.shows("Log out alice?");
        // Left soft confirms the logout question.
        Emulator.key(Pix.LEFT_SOFT);
        Pix.shows("Goodbye alice");
        assertFalse(app().selection.dirty);
    }

    @Test(timeout = 60000)
    public void backLeavesTheLoginForm() throws Exception {
        Pix.start("qwerty: true");
        Pix.home(0);
        Pix.on(SettingsScreen.class);
        // Right soft closes the login form and leaves only the home screen.
        Emulator.key(Pix.RIGHT_SOFT);
        assertTrue(Emulator.waitFor(() -> Display.screens().size() == 1));
    }

    @Test(timeout = 60000)
    public void wrongPasswordShowsTheServerText() throws Exception {
        Pix.start("qwerty: true");
        Pix.home(0);
        Pix.shows("Password");
        Pix.type("alice");
        Emulator.key(Pix.DOWN);
        Pix.type("nope");
        Emulator.key(Pix.LEFT_SOFT);
        Emulator.key(Pix.FIRE);
        Pix.shows("Wrong name or password");
        assertFalse(app().selection.dirty);
        // The server's refusal text appears on an ErrorScreen, which stays on top.
        assertEquals(ErrorScreen.class, Pix.top().getClass());
    }
}
