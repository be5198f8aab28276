/*
 * Checks the picture viewer on an emulator: rating by digit key or with the arrow-driven rating
 * bar, stepping between pictures, and the Owner and Comment commands. Several tests start from
 * Pix.ratedByBob with a digit key, and the others start the app, log in and open rating
 * themselves. Where the screen alone cannot prove a result, a test queries the server with Pix.ask
 * and looks for the expected field in the raw reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class ViewerTest {
    @Test(timeout = 60000)
    public void ratingByKeyShowsTheNewAverageThenTheNextPicture() throws Exception {
        Pix.ratedByBob('4');
        // After one vote the result screen shows a vote count of 1.
        assertTrue(Emulator.screenText().contains("Votes\n1"));
        Emulator.key(Pix.RIGHT);
        Pix.shows("Dog in the park");
        // A digit key rates the shown picture straight away, and the result screen follows.
        Emulator.key('5');
        Pix.shows("Your rating");
        Emulator.key(Pix.RIGHT);
        Pix.shows("Sleeping cat");
        // Nothing is held back now: the next step asks the server (request 2).
        Emulator.key(Pix.RIGHT);
        Pix.shows("Dog in the park");
        Emulator.key(Pix.RIGHT_SOFT);
        // Leaving the viewer must unwind to the single base screen, and waitFor polls until the
        // stack has shrunk to one screen.
        assertTrue(Emulator.waitFor(() -> Display.screens().size() == 1));
    }

    @Test(timeout = 60000)
    public void arrowsSetTheRatingThatRateSends() throws Exception {
        Pix.start("qwerty: true");
        Pix.loggedIn("bob", "secret2");
        Pix.rateAnimals();
        // From the default 3 up to 5, where the bar stops, then one down.
        Pix.keys(Pix.RIGHT, Pix.RIGHT, Pix.RIGHT, Pix.LEFT);
        Emulator.key(Pix.LEFT_SOFT);
        Pix.shows("Your rating");
        // Switches to alice through request 53 before reading the picture list; the expected 1024
        // below is 4 × 256.
        Pix.ask("requestid=53&subscriberid=t&name=alice&pswd=secret1");
        // The average of the one vote, in 256ths: 4.
        assertTrue(Pix.ask("requestid=13&subscriberid=t&id=-1&start=0").contains("|1024|1|"));
    }

    @Test(timeout = 60000)
    public void ratingNeedsALogin() throws Exception {
        Pix.start("qwerty: true");
        Pix.rateAnimals();
        Emulator.key('5');
        Pix.shows("Log in to rate");
        // Without a login the digit key leads to an ErrorScreen on top rather than to the result
        // screen.
        assertEquals(ErrorScreen.class, Pix.top().getClass());
    }

    @Test(timeout = 60000)
    public void ownerOpensTheProfile() throws Exception {
        Pix.ratedByBob('3');
        Pix.command("Owner");
        Pix.on(ProfileScreen.class);
        Pix.shows("Takes pictures of cats");
    }

    @Test(timeout = 60000)
    public void leftStepsToThePreviousPicture() throws Exception {
        Pix.start("qwerty: true");
        Pix.loggedIn("bob", "secret2");
        // Rated ones show without the rating bar, which would take the key: Night bridge, Old town, Harbour.
        for (int id : new int[] {101, 105, 106}) {
            // selection.name supplies the subscriber id of the logged-in user for each direct
            // rating request.
            Pix.ask("requestid=12&subscriberid=" + ((AppController) AppBase.instance).selection.name + "&pixid=" + id + "&rating=3");
        }
        Pix.home(2);
        Pix.on(ChoiceScreen.class);
        Pix.command("Rate");
        Pix.shows("Night bridge");
        // LEFT on the first picture wraps round to the last of the three rated ones, Harbour.
        Emulator.key(Pix.LEFT);
        Pix.shows("Harbour");
    }

    @Test(timeout = 60000)
    public void commentIsSentToThePicture() throws Exception {
        Pix.ratedByBob('3');
        Pix.command("Comment");
        Pix.on(ReplyScreen.class);
        Pix.type("nice");
        Emulator.key(Pix.LEFT_SOFT);
        Pix.shows("Comment added to");
        // The comment is checked on the server: request 49 lists the comments of picture 100, and
        // the reply must include nice.
        assertTrue(Pix.ask("requestid=49&id=100&start=0").contains("|nice|"));
    }
}
