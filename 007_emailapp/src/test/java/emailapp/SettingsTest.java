/*
 * Checks that account and app settings persist. The account name edit lands in MailStore field 4.
 * A notification choice updates both the server and field 19. Setting 1 goes from 0 to 1. A
 * restart at the end shows that the name and the setting were stored and not only held in memory.
 */
package emailapp;

import static emailapp.MailTestSupport.*;
import static org.junit.Assert.*;

import emailapp.store.MailStore;

import org.junit.Test;

public class SettingsTest {

    @Test(timeout = 60000)
    public void settingsAndAccountNameAreSavedAndSurviveRestart() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));

        menu("Account");
        assertTrue(screen(), waitScreen("Remember"));
        // One DOWN from the first field of the account form reaches the name field.
        down(1);
        type("Work mail");
        menu("OK");
        assertTrue(screen(), waitScreen("< Inbox >"));
        assertEquals("Work mail", MailStore.getField(0, 4));

        assertEquals("off", server.notification("alice@mail.example"));
        menu("Notifications");
        // The server starts with notifications off. FIRE selects the focused choice, and Yes
        // confirms it, after which both the server and the record must read "all".
        assertTrue(screen(), waitScreen("(o) Off"));
        fire();
        menu("Yes");
        assertTrue(screen(), waitScreen("Notification mode changed"));
        assertEquals("all", server.notification("alice@mail.example"));
        assertEquals("all", MailStore.getField(0, 19));
        assertTrue(screen(), waitScreen("< Inbox >"));

        right();
        assertTrue(screen(), waitScreen("Add account"));
        menu("Settings");
        assertTrue(screen(), waitScreen("List shows"));
        assertEquals(0, MailStore.getSetting((short) 1));
        // One DOWN and FIRE pick the second List shows choice, which is stored as 1. Preferences
        // then reopens the same form.
        down(1);
        fire();
        menu("OK");
        assertEquals(1, MailStore.getSetting((short) 1));
        menu("Preferences");
        assertTrue(screen(), waitScreen("Preferences\nList shows"));
        right();
        assertTrue(screen(), waitScreen("Add account"));

        restartApp();
        assertTrue(screen(), waitScreen("Work mail"));
        assertEquals(1, MailStore.getSetting((short) 1));
    }
}
