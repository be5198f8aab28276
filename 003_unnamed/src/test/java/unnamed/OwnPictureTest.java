/*
 * Tests the section of the user's own pictures: the stats screen with and without votes, editing
 * the title, description and category, leaving and validating the edit form, and the category info
 * text. Each test starts the app anew, and myPictures logs in and waits for the two-entry section.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import testkit.Emulator;

public class OwnPictureTest {
    private static void myPictures() throws Exception {
        // Logs in at the server directly, without the login form.
        Pix.loggedIn("alice", "secret1");
        Pix.home(Pix.MY_PICTURES);
        Pix.on(SectionScreen.class);
        Pix.shows("Entry 1/2");
    }

    @Test(timeout = 60000)
    public void statsShowTheChartOfTheVotes() throws Exception {
        Pix.start("qwerty: true");
        // A second device logs in and rates picture 100 with 4, which gives the one vote and the
        // 4.00 average checked below.
        Pix.ask("requestid=53&subscriberid=t&name=bob&pswd=secret2");
        Pix.ask("requestid=12&subscriberid=t&pixid=100&categoryid=0&rating=4");
        myPictures();
        // Fire on an own picture opens its stats, not the picture.
        Emulator.key(Pix.FIRE);
        Pix.on(InfoScreen.class);
        Pix.shows("Ratings");
        assertTrue(Emulator.screenText().contains("Votes\n1"));
        assertTrue(Emulator.screenText().contains("4.00"));
        Pix.command("View");
        Pix.on(ItemScreen.class);
        Pix.shows("Sleeping cat");
    }

    @Test(timeout = 60000)
    public void statsOfAPictureWithoutVotesShowAllItsLines() throws Exception {
        Pix.start("qwerty: true");
        myPictures();
        // The second picture has no votes, yet its stats still show every line.
        Emulator.key(Pix.DOWN);
        Emulator.key(Pix.FIRE);
        Pix.on(InfoScreen.class);
        Pix.shows("Night bridge");
        Pix.shows("Votes\n0");
    }

    @Test(timeout = 60000)
    public void editSavesTitleDescriptionAndCategory() throws Exception {
        Pix.start("qwerty: true");
        myPictures();
        Pix.command("Edit");
        Pix.on(EntryEditScreen.class);
        Pix.shows("Allow comments");
        // The title field has focus first, and down moves to the description.
        Pix.type("Cat");
        Emulator.key(Pix.DOWN);
        Pix.type("soft");
        Pix.command("Save");
        Pix.shows("Saved Cat");
        // Lists this device's own section at the server, as the section page request does with
        // kind -1, to check the saved fields.
        String mine = Pix.ask("requestid=13&subscriberid=" + ((AppController) AppBase.instance).selection.name + "&id=-1&start=0");
        assertTrue(mine, mine.contains("|Cat|soft|1|"));
    }

    @Test(timeout = 60000)
    public void editFormShowsItsChoices() throws Exception {
        Pix.start("qwerty: true");
        myPictures();
        Pix.command("Edit");
        Pix.on(EntryEditScreen.class);
        // The form panel is taken from the screen's scroll panel so the test can watch which child
        // has focus.
        final Panel form = (Panel) ((ScrollPanel) ((Panel) Pix.top()).focused).content;
        Pix.keys(Pix.DOWN, Pix.DOWN);
        assertTrue(Emulator.waitFor(() -> form.focused instanceof TextLabel));
        // Pixels with the box ticked, for comparison after fire unticks it.
        int[] ticked = Emulator.pixels();
        Emulator.key(Pix.FIRE);
        assertFalse("Allow comments looks the same unticked", Arrays.equals(ticked, Emulator.pixels()));
        // The first category is the choice until another is picked, and looks chosen from the start.
        Emulator.key(Pix.DOWN);
        int[] first = Emulator.pixels();
        Pix.keys(Pix.DOWN, Pix.FIRE, Pix.UP, Pix.FIRE);
        assertArrayEquals(first, Emulator.pixels());
    }

    @Test(timeout = 60000)
    public void backLeavesTheEditForm() throws Exception {
        Pix.start("qwerty: true");
        myPictures();
        Pix.command("Edit");
        Pix.on(EntryEditScreen.class);
        Emulator.key(Pix.RIGHT_SOFT);
        Pix.on(SectionScreen.class);
    }

    @Test(timeout = 60000)
    public void editNeedsATitle() throws Exception {
        Pix.start("qwerty: true");
        myPictures();
        Pix.command("Edit");
        Pix.on(EntryEditScreen.class);
        // Saving with an empty title shows the field's required message on an ErrorScreen.
        Pix.command("Save");
        Pix.shows("Please fill in the field");
        assertEquals(ErrorScreen.class, Pix.top().getClass());
    }

    @Test(timeout = 60000)
    public void categoryScreenShowsTheServerInfo() throws Exception {
        Pix.start("qwerty: true");
        // Index 2 opens a category from the home menu.
        Pix.home(2);
        Pix.on(ChoiceScreen.class);
        Pix.shows("Rate the pictures of this category");
        Pix.command("Info");
        Pix.shows("7 pictures in 3 categories");
    }
}
