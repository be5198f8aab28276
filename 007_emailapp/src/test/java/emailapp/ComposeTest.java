/*
 * Drives the composer end to end through the emulator and checks the results on the mail sync
 * server's folder counts as well as on screen. Every test calls startApp, signs in with Remember
 * on and waits for the inbox list before it opens a form. The write helper fills recipient,
 * subject and body in that field order. Deliveries are polled with Emulator.waitFor instead of
 * being asserted right after Send.
 */
package emailapp;

import static emailapp.MailTestSupport.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import testkit.Emulator;

public class ComposeTest {

    /**
     * Fills the compose form from top to bottom. The focus must start on the recipient field, and
     * each down(1) moves to the next field, so an added or missing field would shift every later
     * value into the wrong box.
     */
    private static void write(String to, String subject, String body) throws Exception {
        type(to);
        down(1);
        type(subject);
        down(1);
        type(body);
    }

    @Test(timeout = 60000)
    public void newMailReplyForwardAndDraftReachTheServer() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));

        menu("New mail");
        assertTrue(screen(), waitScreen("Add signature"));
        write("bob@mail.example", "Plans", "See you at ten.");
        menu("Send");
        // The exact count of 1 expects this recipient's inbox to be empty at the start. The later
        // waits expect 2 and then 3 as the reply and the forward arrive.
        assertTrue(Emulator.waitFor(() -> server.count("bob@mail.example", "Inbox") == 1));
        assertEquals(1, server.count("alice@mail.example", "Sent"));
        assertTrue(screen(), waitScreen("< Inbox >"));

        // Row 0 is the seeded "Lunch on Friday?" message. Reply must prefill "Re: " before the
        // subject and put the sender's address in the recipient field.
        focusRow(0);
        fire();
        assertTrue(screen(), waitScreen("Shall we meet at noon?"));
        menu("Reply");
        assertTrue(screen(), waitScreen("Re: Lunch on Friday?"));
        assertTrue(screen(), screen().contains("bob@mail.example"));
        menu("Send");
        assertTrue(Emulator.waitFor(() -> server.count("bob@mail.example", "Inbox") == 2));
        assertTrue(screen(), waitScreen("Message sent"));

        // After sending, the client is expected to return to the opened message, so the forward
        // starts from the same view without opening the row again.
        assertTrue(screen(), waitScreen("Shall we meet at noon?"));
        menu("Forward");
        assertTrue(screen(), waitScreen("Fwd: Lunch on Friday?"));
        // Forward leaves the recipient empty, so the first Send is refused with a prompt. right()
        // closes the prompt, and the address is typed into the field that still has focus, which
        // must be the recipient for the third delivery to arrive.
        menu("Send");
        assertTrue(screen(), waitScreen("Add a recipient"));
        right();
        type("bob@mail.example");
        menu("Send");
        assertTrue(Emulator.waitFor(() -> server.count("bob@mail.example", "Inbox") == 3));

        // The answered flag read below must survive a restart, since the account is opened again
        // from the stored records.
        restartApp();
        menu("Open account");
        assertTrue(screen(), waitScreen("< Inbox >"));
        // indexOf returns -1 when the subject is absent, so the array access would throw instead
        // of failing the assertion.
        assertTrue("the reply marks the original answered and the forward leaves it so",
                inbox().answered[Arrays.asList(inbox().subjects).indexOf("Lunch on Friday?")]);
        menu("New mail");
        assertTrue(screen(), waitScreen("Add signature"));
        // Save draft accepts an empty recipient, and the draft must reach the sender's Drafts
        // folder on the server.
        write("", "Draft one", "Later.");
        menu("Save draft");
        assertTrue(Emulator.waitFor(() -> server.count("alice@mail.example", "Drafts") == 1));
    }

    @Test(timeout = 60000)
    public void replyAllReachesTheSenderAndTheOtherRecipients() throws Exception {
        startApp();
        // Creates the third mailbox, which Reply all is expected to reach along with the original
        // sender.
        server.user("carol@post.example", "secret3", "Carol");
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        focusRow(0);
        fire();
        assertTrue(screen(), waitScreen("Shall we meet at noon?"));
        menu("Reply all");
        assertTrue(screen(), waitScreen("Re: Lunch on Friday?"));
        // Both counts are taken before sending, so the checks hold whatever earlier tests left.
        // The user's own inbox must not grow, which means Reply all leaves out the user's own
        // address.
        int bob = server.count("bob@mail.example", "Inbox");
        int alice = server.count("alice@mail.example", "Inbox");
        menu("Send");
        assertTrue(Emulator.waitFor(() -> server.count("bob@mail.example", "Inbox") == bob + 1
                && server.count("carol@post.example", "Inbox") == 1));
        assertEquals(alice, server.count("alice@mail.example", "Inbox"));
    }

    @Test(timeout = 60000)
    public void aWrongAddressIsShownAndDiscardLeavesTheMail() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        menu("New mail");
        assertTrue(screen(), waitScreen("Add signature"));
        int sent = server.count("alice@mail.example", "Sent");
        // A recipient with no domain part brings up the invalid-address message. Comparing with
        // the Sent count taken earlier shows that Discard sends nothing.
        write("bob", "Plans", "");
        menu("Send");
        assertTrue(screen(), waitScreen("An address is not valid"));
        // right() closes the error so that the menu can be reached, and Discard then asks for
        // confirmation before it returns to the inbox.
        right();
        menu("Discard");
        assertTrue(screen(), waitScreen("Discard this message?"));
        menu("Yes");
        assertTrue(screen(), waitScreen("< Inbox >"));
        assertEquals(sent, server.count("alice@mail.example", "Sent"));
    }

    @Test(timeout = 60000)
    public void contactsLookupFillsTheRecipientFromTheMailbox() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        menu("New mail");
        assertTrue(screen(), waitScreen("Add signature"));
        menu("Contacts");
        assertTrue(screen(), waitScreen("< Recent >"));
        assertTrue(screen(), screen().contains("alice@mail.example"));
        fire();
        assertTrue(screen(), waitScreen("Add signature"));
        assertTrue(screen(), screen().contains("alice@mail.example"));
    }
}
