/*
 * Drives the member search and profile screens on an emulator through the Pix helpers. Each test
 * starts the app, searches a member by name, then checks the text on screen, the stored search
 * history or the screen stack. The search helper opens the search home screen and waits for its
 * prompt, so it must run after Pix.start. The last two tests log in as alice before searching.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class ProfileTest {
    /**
     * Waits for the Member name prompt before typing, and the left soft key then submits the typed
     * name.
     */
    private static void search(String name) {
        Pix.home(Pix.SEARCH);
        Pix.shows("Member name");
        Pix.type(name);
        Emulator.key(Pix.LEFT_SOFT);
    }

    @Test(timeout = 60000)
    public void searchKeepsHistoryAndThePickerFillsTheInput() throws Exception {
        Pix.start("qwerty: true");
        search("bob");
        Pix.shows("Walks a lot");
        // A successful search puts the name first in the history file, and a fresh RecentStore
        // reads it back from that same file.
        assertEquals("bob", new RecentStore("profilehistory.dat", 30).items.elementAt(0));
        Emulator.key(Pix.RIGHT_SOFT);
        Pix.home(Pix.SEARCH);
        // Opening History from the search screen and firing on the bob row must copy that name
        // into the picker's input field.
        Pix.command("History");
        Pix.shows("bob");
        Emulator.key(Pix.FIRE);
        ProfileHistoryScreen screen = (ProfileHistoryScreen) Pix.top();
        assertEquals("bob", screen.input.getText());
    }

    @Test(timeout = 60000)
    public void unknownNameShowsTheServerError() throws Exception {
        Pix.start("qwerty: true");
        search("zed");
        Pix.shows("No member named zed");
        // A search the server rejects must leave the history file empty.
        assertEquals(0, new RecentStore("profilehistory.dat", 30).items.size());
    }

    @Test(timeout = 60000)
    public void profileListsPicturesAndHidesTheMember() throws Exception {
        Pix.start("qwerty: true");
        Pix.loggedIn("alice", "secret1");
        search("bob");
        Pix.shows("Walks a lot");
        Pix.command("Pictures");
        Pix.shows("Entry 1/2");
        assertTrue(Emulator.screenText().contains("Nature"));
        Emulator.key(Pix.RIGHT_SOFT);
        Pix.command("Message");
        Pix.on(ReplyScreen.class);
        Pix.shows("Write a message to bob");
        Pix.type("hello");
        Emulator.key(Pix.LEFT_SOFT);
        Pix.shows("Message sent to bob");
        Emulator.key(Pix.FIRE);
        // The reply screen stays: the right soft key deletes the text, then goes back.
        for (int i = 0; i < 6; i++) {
            Emulator.key(Pix.RIGHT_SOFT);
        }
        // The five presses clear the five letters of hello, and the sixth leaves the reply screen
        // for the profile.
        Pix.on(ProfileScreen.class);
        Pix.command("Hide profile");
        Pix.shows("Hide this profile?");
        Emulator.key(Pix.LEFT_SOFT);
        Pix.shows("bob is hidden now");
        // After hiding, no ProfileScreen may remain anywhere on the screen stack, not only on top.
        for (int i = 0; i < Display.screens().size(); i++) {
            assertFalse(Display.screens().elementAt(i) instanceof ProfileScreen);
        }
    }

    @Test(timeout = 60000)
    public void hiddenProfileIsShownAgain() throws Exception {
        Pix.start("qwerty: true");
        Pix.loggedIn("alice", "secret1");
        // The request is sent before the search so that bob's profile comes up offering Show
        // profile.
        Pix.ask("requestid=48&id=2");
        search("bob");
        Pix.shows("Walks a lot");
        Pix.command("Show profile");
        Pix.shows("Show this profile?");
        Emulator.key(Pix.LEFT_SOFT);
        Pix.shows("bob is shown now");
    }
}
