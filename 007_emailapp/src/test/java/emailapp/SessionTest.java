/*
 * Exercises session handling. A session dropped on the server must be renewed with the stored
 * password without prompting the user. Alerts queued on the server pop up over the next screen.
 * Help's Upgrade reports that no newer version exists. After each alert is closed with the right
 * soft key, the list must show the mailbox that was actually chosen.
 */
package emailapp;

import static emailapp.MailTestSupport.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import testkit.Emulator;

public class SessionTest {

    @Test(timeout = 60000)
    public void expiredSessionIsRetriedWithStoredCredentialsAndServerAlertsPopUp() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        // Sessions are dropped and an alert is queued before any further request, so the switch to
        // Drafts is the call that must renew the session and also bring the alert.
        server.dropSessions();
        server.alert("alice@mail.example", "Maintenance tonight");

        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(screen(), waitScreen("Switch to Drafts?"));
        menu("Yes");
        assertTrue(screen(), waitScreen("Maintenance tonight"));
        // Closing the alert must still finish the switch, leaving the list on Drafts, which is
        // empty for this user.
        right();
        assertTrue(screen(), waitScreen("No messages"));
        assertTrue(screen(), screen().contains("< Drafts >"));
    }

    @Test(timeout = 60000)
    public void okOnAnAlertOverTheOpenedAccountReturnsToItsListWhoseSwitchShowsTheChosenMailbox() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        right();
        assertTrue(screen(), waitScreen("Add account"));
        // The alert is queued while home is shown, so it appears when the account opens. After OK,
        // switching to Drafts and back with LEFT must show Inbox with its mail again.
        server.alert("alice@mail.example", "Maintenance tonight");
        menu("Open account");
        assertTrue(screen(), waitScreen("Maintenance tonight"));
        right();
        assertTrue(screen(), waitScreen("< Inbox >"));

        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(screen(), waitScreen("Switch to Drafts?"));
        menu("Yes");
        assertTrue(screen(), waitScreen("No messages"));
        assertTrue(screen(), screen().contains("< Drafts >"));
        Emulator.key(Emulator.gameKey(Canvas.LEFT));
        assertTrue(screen(), waitScreen("Lunch on Friday?"));
        assertTrue(screen(), screen().contains("< Inbox >"));
    }

    @Test(timeout = 60000)
    public void helpUpgradeWithoutANewerVersionSaysSoAndReturnsToTheMail() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        menu("Help");
        assertTrue(screen(), waitScreen("Upgrade"));
        // The server's latest version equals the client's own by default, so Upgrade finds nothing
        // newer, and closing the notice returns to the mail list.
        menu("Upgrade");
        assertTrue(screen(), waitScreen("You have the latest version"));
        right();
        assertTrue(screen(), waitScreen("Lunch on Friday?"));
    }
}
