/*
 * Checks favorites end to end by driving NavigatorMidlet through emulator keys and reading
 * FavoritesStorage directly. The tests cover label rules, categories, saving a business listing,
 * syncing through the server and editing labels. Before each test, a PlaceServer and the MIDlet
 * start afresh with a fixed position. The key helpers come from NavigationTest. Emulator.restart,
 * given the same jad attributes, shows what survives a restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.NavigationTest.down;
import static unnamed.NavigationTest.fire;
import static unnamed.NavigationTest.press;
import static unnamed.NavigationTest.shows;
import static unnamed.NavigationTest.type;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.p010.PlaceServer;
import testkit.Emulator;

/** Favorites: label rules, categories, recent places, sync; kept in RMS. */
public class FavoritesTest {
    /**
     * Started before each test and stopped after it, so each test has its own server.
     */
    private PlaceServer server;
    /**
     * Holds the attributes passed to both start and restart, so a restarted MIDlet talks to the
     * same server with the same Device-Id.
     */
    private String[] jad;

    @Before
    public void start() throws Exception {
        // Started with 0, then port() is read back to build the Server-URL attribute.
        server = PlaceServer.start(0);
        jad = new String[] {"Server-URL: http://127.0.0.1:" + server.port(), "Device-Id: test"};
        // Set before start so the MIDlet has a position when the current location is saved.
        System.setProperty("location.position", "39.79943,-89.65036");
        Emulator.start(NavigatorMidlet.class, jad);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void up() {
        Emulator.key(Emulator.gameKey(Canvas.UP));
    }

    /** Opens a root row, whatever row is focused and whatever message is shown. */
    private static void root(int row) {
        // The root has rows 0 to 8, so eight UP presses reach row 0 from anywhere; the extra
        // presses cover notices that take a key before the list moves.
        press(Emulator.gameKey(Canvas.UP), 10);
        down(row);
        fire();
    }

    /** Save Current Location with the given label, from the root. */
    private static void saveHere(String label) {
        // Root row 5 opens Create Favorite for the current position.
        root(5);
        shows("Create Favorite");
        // Moves focus up to the label field, then 20 presses of key -8 remove one character each,
        // emptying any prefilled label before the new one is typed.
        up();
        press(-8, 20);
        type(label);
        // DOWN one row to the save choice, then FIRE.
        down(1);
        fire();
    }

    @Test(timeout = 40000)
    public void labelMustBeFilledAndFree() {
        saveHere("");
        assertTrue(shows("Name field cannot be blank."));
        // The label field is still empty after the blank-name notice, so "Home" is typed without
        // clearing it first.
        Emulator.key(-7);
        up();
        type("Home");
        down(1);
        fire();
        assertTrue(shows("Address has been saved successfully."));
        // "HOME" differs from "Home" only in case and is still refused, and the count check
        // confirms nothing new was stored.
        saveHere("HOME");
        assertTrue(shows("This label is already in use. Please use another label."));
        assertEquals(1, FavoritesStorage.favorites().size());
    }

    @Test(timeout = 40000)
    public void newFavoriteFromATypedAddressShowsItsAddress() {
        // City and state are never typed here; the asserted address shows they are filled from the
        // ZIP 62701.
        root(6);
        fire();
        down(2);
        fire();
        fire();
        type("100 MAIN ST");
        down(3);
        type("62701");
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("Create Favorite") && shows("Address: 100 MAIN ST SPRINGFIELD,IL 62701"));
    }

    @Test(timeout = 40000)
    public void categoryIsCreatedThroughEditAndKeptAcrossRestart() throws Exception {
        saveHere("Home");
        // Used only to wait for the save notice; its result is not checked.
        shows("saved successfully");
        root(6);
        // Row 2 of the favorites list is the first saved favorite, below the Refresh Favorites
        // row.
        down(2);
        fire();
        assertTrue(Emulator.screenText(), shows("Edit"));
        down(2);
        fire();
        assertTrue(shows("Edit Favorite"));
        // Two UP presses from the top of Edit Favorite reach the category row.
        up();
        up();
        fire();
        assertTrue(shows("Categories"));
        Emulator.key(Emulator.gameKey(Canvas.UP));
        fire();
        type("Work");
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("Work"));
        // Key -6 takes the new category back to the edit form, which then shows it.
        Emulator.key(-6);
        assertTrue(Emulator.screenText(), shows("Category: Work"));
        fire();
        shows("Drive To");
        // Restarting on the kept record stores proves the category membership was persisted, not
        // just shown.
        Emulator.restart(NavigatorMidlet.class, jad);
        assertEquals("Home", ((Favorite) FavoritesStorage.favoritesIn("Work").elementAt(0)).label);
    }

    @Test(timeout = 40000)
    public void categoriesAreFilteredRenamedAndDeleted() {
        // Storage is filled directly, before any screen opens, so the list starts with one
        // category and one favorite in it.
        Category work = new Category();
        work.name = "Work";
        FavoritesStorage.addCategory(work);
        PlaceRecord place = new PlaceRecord();
        place.subtitle = "100 MAIN ST";
        Favorite home = FavoritesStorage.favoriteFor(place, true);
        home.label = "Home";
        home.categories.addElement("Work");
        FavoritesStorage.updateFavorite(home);
        root(6);
        // Typed text filters the list: "ho" keeps Home and hides the Work category.
        type("ho");
        assertTrue(shows("Home") && !Emulator.screenText().contains("Work"));
        // Two presses of -8 remove the two typed letters. The '*' key then opens the focused row's
        // menu, where row 1 is rename.
        Emulator.key(-8);
        Emulator.key(-8);
        Emulator.key('*');
        down(1);
        fire();
        assertTrue(shows("Category Name: Work"));
        // Four presses clear "Work" letter by letter.
        press(-8, 4);
        type("Office");
        down(1);
        fire();
        assertTrue(shows("Category renamed."));
        // The rename notice must clear on its own within 2.5 seconds.
        Emulator.pause(2500);
        assertFalse(Emulator.screenText().contains("Category renamed."));
        down(2);
        Emulator.key('*');
        down(2);
        fire();
        assertTrue(shows("What would you like to delete?"));
        fire();
        assertTrue(shows("Successfully deleted."));
        // Deleting the category with the first offered choice removes the category but leaves its
        // favorite.
        assertEquals(0, FavoritesStorage.categories().size());
        assertEquals(1, FavoritesStorage.favorites().size());
    }

    @Test(timeout = 40000)
    public void listingIsSavedFromItsDetailsAndDeleted() throws Exception {
        // Root row 3, menu row 0 is the typed business search; the first result is Lincoln Cafe.
        NavigationTest.open(3, 0);
        type("coffee");
        down(1);
        fire();
        assertTrue(shows("Results"));
        fire();
        assertTrue(shows("Save To Favorites"));
        down(4);
        fire();
        // The label defaults to the listing's name.
        assertTrue(shows("Label: Lincoln Cafe"));
        Emulator.key(-6);
        assertTrue(shows("Address has been saved successfully."));
        Emulator.restart(NavigatorMidlet.class, jad);
        root(6);
        down(2);
        fire();
        assertTrue(shows("Delete"));
        down(4);
        fire();
        // The delete prompt must be confirmed before the favorite is removed.
        assertTrue(shows("Delete stop?"));
        fire();
        assertTrue(shows("Refresh Favorites") && !Emulator.screenText().contains("Lincoln Cafe"));
        assertEquals(0, FavoritesStorage.favorites().size());
    }

    @Test(timeout = 40000)
    public void refreshSyncsFavoritesThroughTheServer() throws Exception {
        // The Refresh Favorites row is fired once while the favorite exists.
        saveHere("Home");
        shows("saved successfully");
        root(6);
        down(1);
        fire();
        assertTrue(shows("Home"));
        // start rather than restart begins with empty storage, so the favorite that comes back
        // after the second refresh can only come from the server.
        Emulator.start(NavigatorMidlet.class, jad);
        assertEquals(0, FavoritesStorage.favorites().size());
        root(6);
        down(1);
        fire();
        assertTrue(Emulator.screenText(), shows("Home"));
        // the refreshed list takes the place of the shown one
        Emulator.key(-7);
        assertTrue(Emulator.screenText(), shows("Navigator"));
    }

    @Test(timeout = 40000)
    public void labelEditedFromDetailsShowsInTheListAtOnce() {
        saveHere("Home");
        shows("saved successfully");
        root(6);
        down(2);
        fire();
        down(2);
        fire();
        assertTrue(shows("Edit Favorite"));
        up();
        // Thirty presses of -8 empty the existing label before "Office" is typed.
        press(-8, 30);
        type("Office");
        down(1);
        fire();
        assertTrue(shows("Edit"));
        Emulator.key(-7);
        // Going back shows the new label in the list at once, and no row still begins with the old
        // one.
        assertTrue(Emulator.screenText(), shows("Office - MAIN ST") && !Emulator.screenText().contains("Home - "));
        Emulator.key('*');
        assertTrue(Emulator.screenText(), shows("Rename"));
    }
}
