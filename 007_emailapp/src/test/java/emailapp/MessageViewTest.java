/*
 * Checks the opened-message view. Opening a message marks it seen both on the server and in the
 * local store. The body arrives 1024 characters at a time behind a Load more row. Mark unread,
 * Delete, Details and link activation are also driven from the view. Rows are addressed by list
 * index: row 0 holds links, row 1 is the long report and row 2 is the welcome mail.
 */
package emailapp;

import static emailapp.MailTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

import testkit.Emulator;

public class MessageViewTest {

    @Test(timeout = 60000)
    public void opensMarksSeenAndLoadsTheBodyIn1024ByteChunks() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        // The flag is checked false first, so that the later true shows that opening set it.
        assertFalse(server.seen("alice@mail.example", "Inbox", "Quarterly report"));
        focusRow(1);
        fire();
        assertTrue(screen(), waitScreen("carol@post.example <Carol>"));
        // Right after opening, only the first chunk is held, and index 1 matches the focused row.
        assertEquals(1024, inbox().contentText[1].length());
        assertTrue(server.seen("alice@mail.example", "Inbox", "Quarterly report"));
        // seenStates holds 1 for seen and 0 for unseen, as the Mark unread test also checks.
        assertEquals(1, inbox().seenStates[1]);

        down(30);
        assertTrue(screen(), screen().contains("Load more"));
        fire();
        assertTrue(Emulator.waitFor(() -> inbox().contentText[1].length() == 2048));
        assertTrue(screen(), waitScreen("Line 18 of"));

        menu("Details");
        assertTrue(screen(), waitScreen("2026-12-"));
    }

    @Test(timeout = 60000)
    public void markUnreadOnTheOpenedMailClearsItsSeenFlag() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        focusRow(1);
        fire();
        assertTrue(screen(), waitScreen("carol@post.example <Carol>"));
        assertTrue(server.seen("alice@mail.example", "Inbox", "Quarterly report"));
        // Mark unread acts on the opened mail: it clears the server flag and sets the local state
        // back to 0.
        menu("Mark unread");
        assertTrue(screen(), waitScreen("Marked as unread"));
        assertFalse(server.seen("alice@mail.example", "Inbox", "Quarterly report"));
        assertEquals(0, inbox().seenStates[1]);
    }

    @Test(timeout = 60000)
    public void deleteOnTheOpenedMailAsksThenMovesItToTheTrash() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        focusRow(2);
        fire();
        // Row 2 is the welcome message. Deleting it from the view must put one message into the
        // user's Trash on the server.
        assertTrue(screen(), waitScreen("Welcome to your mailbox."));
        menu("Delete");
        assertTrue(screen(), waitScreen("Delete this message?"));
        menu("Yes");
        assertTrue(Emulator.waitFor(() -> server.count("alice@mail.example", "Trash") == 1));
    }

    @Test(timeout = 60000)
    public void webAddressAndPhoneNumberInTheTextOpenOnFire() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        focusRow(0);
        fire();
        assertTrue(screen(), waitScreen("Menu: www.lunch.example"));
        down(1);
        fire();
        assertTrue(Emulator.platformRequests.toString(), Emulator.platformRequests.contains("http://www.lunch.example"));
        down(1);
        fire();
        assertTrue(Emulator.platformRequests.toString(), Emulator.platformRequests.contains("tel:+15551234567"));
    }

    @Test(timeout = 60000)
    public void webAddressWithUpperCaseSchemeOpensWithItsPathAsWritten() throws Exception {
        startApp();
        server.user("dan@mail.example", "secret3", "Dan");
        server.receive("dan@mail.example", "shop@post.example", "Order", "Cart: HTTP://Shop.example/Cart?Id=AbC");
        signIn("dan@mail.example", "secret3", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        focusRow(0);
        fire();
        assertTrue(screen(), waitScreen("Cart: HTTP://Shop.example/Cart?Id=AbC"));
        down(1);
        fire();
        assertTrue(Emulator.platformRequests.toString(),
                Emulator.platformRequests.contains("http://Shop.example/Cart?Id=AbC"));
    }
}
