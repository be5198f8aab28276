/*
 * Covers the account list that serves as home. The first run opens the provider picker directly,
 * signing in adds a record to MailStore, and Remove deletes the focused record. To reach the
 * ten-account limit, records are written straight into MailStore instead of signing in ten times.
 */
package emailapp;

import static emailapp.MailTestSupport.*;
import static org.junit.Assert.*;

import emailapp.store.MailStore;

import org.junit.Test;

public class HomeTest {

    @Test(timeout = 60000)
    public void firstRunOpensProvidersThenHomeListsAccountsUpToTen() throws Exception {
        startApp();
        // With no accounts stored, the start screen is the provider list, not home.
        assertTrue(screen(), screen().startsWith("Choose provider\nMailExample"));
        signIn("alice@mail.example", "secret", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        right();
        assertTrue(screen(), waitScreen("Add account"));
        assertEquals(1, MailStore.getFolderCount());
        assertTrue(screen(), screen().contains("MailExample\n(2)"));
        signIn("bob@mail.example", "secret2", true);
        assertTrue(screen(), waitScreen("< Inbox >"));
        assertEquals(2, MailStore.getFolderCount());
        // The second account's record is at index 1, and it keeps the address in field 2.
        assertEquals("bob@mail.example", MailStore.getField(1, 2));
        right();
        assertTrue(screen(), waitScreen("Add account"));

        // Records 2 to 9 bring the total to ten, with the address in field 2 and the name in field
        // 4.
        for (int i = 2; i < 10; i++) {
            String[] rec = MailStore.newRecord(1);
            rec[2] = "user" + i + "@post.example";
            rec[4] = "Account " + i;
            MailStore.saveRecord(rec);
        }
        // An eleventh saveRecord returns -1 instead of a record id. Add account must then show the
        // limit message rather than the providers.
        assertEquals(-1, MailStore.saveRecord(MailStore.newRecord(1)));
        menu("Add account");
        assertTrue(screen(), screen().contains("You can have at most 10\naccounts"));
    }

    @Test(timeout = 60000)
    public void deleteRemovesTheFocusedAccount() throws Exception {
        startApp();
        signIn("alice@mail.example", "secret", true);
        assertTrue(waitScreen("< Inbox >"));
        right();
        waitScreen("Add account");
        // Remove acts on the focused account, which is the only one here, so the store ends empty
        // and home shows its empty text.
        menu("Remove");
        assertEquals(0, MailStore.getFolderCount());
        assertTrue(screen(), waitScreen("No accounts yet"));
    }
}
