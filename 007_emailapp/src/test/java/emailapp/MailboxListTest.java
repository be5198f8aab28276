/*
 * Tests the message list. It covers switching between Inbox and Drafts, deleting a focused row
 * after confirmation, paging in older mail, toggling a row's expansion and Exit. The first test
 * seeds 22 messages so that only one page is loaded at first. Rows are reached through focusRow by
 * their index text.
 */
package emailapp;

import static emailapp.MailTestSupport.*;
import static org.junit.Assert.*;

import emailapp.store.MailStore;
import emailapp.widget.CanvasForm;
import emailapp.widget.FormItem;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import testkit.Emulator;

public class MailboxListTest {

    @Test(timeout = 60000)
    public void switchesMailboxDeletesWithConfirmAndLoadsOlderPages() throws Exception {
        startApp();
        // With 22 messages and row 19 the newest, the first page holds Note 3 to Note 22. The
        // check for "Note 2\n" needs the newline so that "Note 20" to "Note 22" do not match.
        for (int i = 1; i <= 22; i++) {
            server.receive("bob@mail.example", "list@post.example", "Note " + i, "Text " + i);
        }
        signIn("bob@mail.example", "secret2", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        assertFalse(screen(), screen().contains("Note 2\n"));

        // FIRE on the mailbox choice asks before it switches, and Drafts is empty for this user.
        fire();
        assertTrue(screen(), waitScreen("Switch to Drafts?"));
        menu("Yes");
        assertTrue(screen(), waitScreen("No messages"));

        // LEFT on the mailbox choice goes back to Inbox without asking.
        Emulator.key(Emulator.gameKey(Canvas.LEFT));
        assertTrue(screen(), waitScreen("< Inbox >"));
        // Row 19 shows Note 22. After it is deleted, index 19 holds Note 21, and on the server the
        // message moves to Trash instead of vanishing.
        focusRow(19);
        assertTrue(screen(), screen().contains("Note 22"));
        menu("Delete");
        assertTrue(screen(), waitScreen("Delete this message?"));
        menu("Yes");
        assertTrue(Emulator.waitFor(() -> "Note 21".equals(inbox().subjects[19])));
        assertEquals(21, server.count("bob@mail.example", "Inbox"));
        assertEquals(1, server.count("bob@mail.example", "Trash"));

        // Down from row 0 reaches Load older. Fetching puts Note 1 and Note 2 ahead of the rest,
        // so 19 + 2 = 21 messages are held, with Note 1 first.
        focusRow(0);
        down(1);
        assertTrue(screen(), screen().contains("Load older"));
        fire();
        assertTrue(Emulator.waitFor(() -> inbox().count == 21 && "Note 1".equals(inbox().subjects[0])));
    }

    @Test(timeout = 60000)
    public void afterADeleteTheFocusStillReachesTheMailboxChoice() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        focusRow(0);
        menu("Delete");
        assertTrue(screen(), waitScreen("Delete this message?"));
        menu("Yes");
        // The wait also requires the confirmation to be gone and the list to be back, so the keys
        // below reach the list and not the dialog.
        assertTrue(Emulator.waitFor(() -> inbox().count == 2 && !screen().contains("Delete this message?")
                && screen().contains("< Inbox >")));
        // Three UP presses from the first row must still land on the mailbox choice after a row
        // was removed; RIGHT there asks to switch.
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.gameKey(Canvas.UP));
        }
        Emulator.key(Emulator.gameKey(Canvas.RIGHT));
        assertTrue(screen(), waitScreen("Switch to Drafts?"));
    }

    @Test(timeout = 60000)
    public void aRowOffersExpandThenCollapseInOneLineMode() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        // The setting is changed while the list is open. Expand and Collapse must then toggle the
        // focused row's expanded state.
        MailStore.setSetting((short) 3, 0);
        focusRow(0);
        menu("Expand");
        assertTrue(((FormItem) form().getSelectedItem()).isExpanded());
        menu("Collapse");
        assertFalse(((FormItem) form().getSelectedItem()).isExpanded());
    }

    @Test(timeout = 60000)
    public void exitEndsTheProgram() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        // The options command must be absent from this menu. Exit must end the MIDlet, which the
        // emulator shows as "[no midlets]".
        assertFalse(form().getMenu().contains(CanvasForm.optionsCommand));
        menu("Exit");
        assertTrue(screen(), waitScreen("[no midlets]"));
    }
}
