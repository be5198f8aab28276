/*
 * Exercises the inbox and comment lists: reading and replying, paging and deleting, an empty
 * inbox, a new picture comment and the sender's profile. Some steps query the test server directly
 * as a second device, to set up messages or to check what the app sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class ListTest {
    private static void inbox() {
        // Opens the inbox entry of the home menu and waits for its list screen.
        Pix.home(Pix.INBOX);
        Pix.on(PixListScreen.class);
    }

    @Test(timeout = 60000)
    public void inboxReadsAndRepliesToAMessage() throws Exception {
        Pix.start("qwerty: true");
        Pix.loggedIn("alice", "secret1");
        inbox();
        Pix.shows("Hello alice,");
        Pix.command("Read");
        Pix.on(ConfirmScreen.class);
        Pix.shows("Hello alice, nice cat");
        Emulator.key(Pix.RIGHT_SOFT);
        Pix.on(PixListScreen.class);
        Pix.command("Reply");
        Pix.on(ReplyScreen.class);
        Pix.type("hi bob");
        Emulator.key(Pix.LEFT_SOFT);
        Pix.shows("Message sent to bob");
        // Logs the other device in as the recipient, so the next list query returns that account's
        // messages.
        Pix.ask("requestid=53&subscriberid=t&name=bob&pswd=secret2");
        assertTrue(Pix.ask("requestid=49&subscriberid=t&id=0&start=0").contains("|hi bob|"));
    }

    @Test(timeout = 60000)
    public void inboxPagesAndDeletes() throws Exception {
        Pix.start("qwerty: true");
        Pix.ask("requestid=53&subscriberid=t&name=bob&pswd=secret2");
        for (int i = 0; i < 6; i++) {
            // Six notes on top of the message already there make the seven entries counted below.
            Pix.ask("requestid=51&subscriberid=t&id=1&private=1&list=0&msg=note+" + i);
        }
        Pix.loggedIn("alice", "secret1");
        inbox();
        Pix.shows("Entry 1/7");
        // Right pages forward, and the counter goes from entry 1 to entry 6.
        Emulator.key(Pix.RIGHT);
        Pix.shows("Entry 6/7");
        assertTrue(Emulator.screenText().contains("note 4"));
        Pix.command("Delete");
        Pix.shows("Entry 6/6");
        // A second device logs in as the inbox owner, and the listed inbox must no longer hold the
        // deleted note.
        assertFalse(Pix.ask("requestid=53&subscriberid=u&name=alice&pswd=secret1").startsWith("1"));
        assertFalse(Pix.ask("requestid=49&subscriberid=u&id=0&start=0").contains("note 4"));
    }

    @Test(timeout = 60000)
    public void leftOnAnEmptyInboxAsksForNoPage() throws Exception {
        Pix.start("qwerty: true");
        Pix.loggedIn("carol", "secret3");
        inbox();
        // With no page to fetch, left must leave the same list screen on top.
        Emulator.key(Pix.LEFT);
        assertEquals(PixListScreen.class, Pix.top().getClass());
    }

    @Test(timeout = 60000)
    public void pictureCommentsListTakesANewComment() throws Exception {
        // The helper leaves the rated picture open, where Comments lists its comments.
        Pix.ratedByBob('2');
        Pix.command("Comments");
        Pix.on(PixListScreen.class);
        Pix.command("Comment");
        Pix.on(ReplyScreen.class);
        Pix.type("cute");
        Emulator.key(Pix.LEFT_SOFT);
        Pix.on(PixListScreen.class);
        Pix.shows("cute");
        Pix.shows("Entry 1/1");
    }

    @Test(timeout = 60000)
    public void ownerOfAMessageOpensTheSenderProfile() throws Exception {
        Pix.start("qwerty: true");
        Pix.loggedIn("alice", "secret1");
        inbox();
        Pix.shows("Hello alice,");
        Pix.command("Owner");
        Pix.on(ProfileScreen.class);
        Pix.shows("Walks a lot");
    }
}
