/*
 * Runs the links of functions.xml and checks their effects: the emulator screen, the store reached
 * through FocusState, the platform requests the emulator records, history and focus. Most tests go
 * through the run helper, which selects a link by how far it sits below the first. Checks poll
 * with Emulator.waitFor, so effects that appear after a key press returns are still seen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testkit.Emulator;

public class FunctionTest extends PageTest {

	/**
	 * With below = 0 the first link is selected; below = 4 presses down four times before select.
	 */
	private static void run(int below) throws Exception {
		run("functions.xml", "Values", below);
	}

	@Test(timeout = 30000)
	public void deviceAndScreenValues() throws Exception {
		run(0);
		GameView view = Application.getInstance().view;
		// The canvas size appears twice in the expected line, so it is built once from the view.
		String size = view.getCanvasWidth() + "x" + view.getCanvasHeight();
		final String text = "42 false " + size + " " + java.util.TimeZone.getDefault().getID() + " .0 "
				+ Application.description + ";default;" + size + " " + Application.description + " 13";
		// Newlines are removed before searching, so the expected line still matches where the
		// screen breaks it across lines.
		assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screenText().replace("\n", "").indexOf(text) >= 0;
			}
		}));
	}

	@Test(timeout = 30000)
	public void keysAndClearWorkAfterARedrawOfATallPage() throws Exception {
		start("index.xml", "Start page");
		press(4, 8);
		press(5, 1);
		shows("Values");
		press(5, 1);
		shows("42 false");
		press(4, 1);
		// After the first link redraws the tall page, down must still move the focus to the link
		// whose attribute 39 is store.
		assertEquals("store", focus().focusedItem.page.attribute(39));
		press(8, 1);
		shows("Second page");
	}

	@Test(timeout = 30000)
	public void selectFromKeyTriggerRunsFocusedItem() throws Exception {
		start("functions.xml", "Values");
		// Key 9 alone must run the focused first link, which shows 42 false.
		key('9');
		shows("42 false");
	}

	@Test(timeout = 30000)
	public void saveLoadAndDeleteUseTheStore() throws Exception {
		run(1);
		shows("stored v2");
		// The script saved k and k2 and deleted k, so only k2 remains, holding v2.
		assertFalse(FocusState.getInstance().contains("k"));
		assertEquals("v2", FocusState.getInstance().readString("k2"));
	}

	@Test(timeout = 30000)
	public void popupShowsHidesAndEvalRuns() throws Exception {
		run(2);
		shows("true false");
		press(5, 1);
		press(4, 1);
		press(5, 1);
		shows("42");
	}

	@Test(timeout = 30000)
	public void callPlatformRequestAndAddressBookGoToThePhone() throws Exception {
		run(4);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.platformRequests.contains("tel:123")
						&& Emulator.platformRequests.contains("http://example.com")
						&& Emulator.platformRequests.contains("contacts:all");
			}
		}));
	}

	@Test(timeout = 30000)
	public void cacheAndDeviceCommandsRunThrough() throws Exception {
		run(5);
		shows("done");
	}

	@Test(timeout = 30000)
	public void homeAndBackTwoFollowHistory() throws Exception {
		start("index.xml", "Start page");
		press(5, 1);
		shows("Clear goes back");
		Application.getInstance().navigate(new NavigationRequest("functions.xml", null, true, true, true));
		// History is now start page, second page, functions.xml. The link nine below the first
		// goes back two entries and shows Say hello.
		shows("Back two");
		press(4, 9);
		press(5, 1);
		shows("Say hello");
		Application.getInstance().navigate(new NavigationRequest("functions.xml", null, true, true, true));
		shows("Back two");
		press(4, 6);
		press(5, 1);
		shows("Say hello");
		// The link six below the first must also land on the start page, shown by currentUrl
		// ending in /index.xml.
		assertTrue(Application.getInstance().currentUrl.endsWith("/index.xml"));
	}

	@Test(timeout = 30000)
	public void soundIsReadAndPlayed() throws Exception {
		run(10);
		shows("played");
		// Reading the sound must also keep its full loopback address in the store.
		assertTrue(FocusState.getInstance().contains("http://localhost:" + server.port() + "/beep.wav"));
	}

	@Test(timeout = 30000)
	public void setFocusMovesTheFocusToTheId() throws Exception {
		run(11);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return "values".equals(focus().focusedItem.page.attribute(39));
			}
		}));
	}

	@Test(timeout = 30000)
	public void pauseLetsTheScriptGoOnAndExitEndsTheProgram() throws Exception {
		run(12);
		shows("paused");
		// The next link ends the program, and the emulator then lists [no midlets].
		run(13);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screenText().indexOf("[no midlets]") >= 0;
			}
		}));
	}

	@Test(timeout = 30000)
	public void cleanAndGpsStartRunOnlyUnderTheirLocale() throws Exception {
		// Under fr-FR, the entry kept must still be in the store after a 300 ms pause. With the
		// locale cleared, it must disappear and gps on must show.
		System.setProperty("microedition.locale", "fr-FR");
		try {
			run(8);
			Emulator.pause(300);
			assertTrue(FocusState.getInstance().contains("kept"));
		} finally {
			// The locale is cleared in finally, so a failed check does not leave fr-FR set for
			// later tests.
			System.clearProperty("microedition.locale");
		}
		run(8);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !FocusState.getInstance().contains("kept");
			}
		}));
		shows("gps on");
	}
}
