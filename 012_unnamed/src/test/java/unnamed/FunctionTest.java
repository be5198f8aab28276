package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.p012.PageServer;
import testkit.Emulator;

public class FunctionTest {

	private static PageServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PageServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Starts functions.xml and runs the link that is the given number of places below the first. */
	private static void run(int below) throws Exception {
		BrowserTest.start(server, "functions.xml", "Values");
		BrowserTest.press(4, below);
		BrowserTest.press(5, 1);
	}

	@Test(timeout = 30000)
	public void deviceAndScreenValues() throws Exception {
		run(0);
		GameView view = Application.getInstance().view;
		String size = view.getCanvasWidth() + "x" + view.getCanvasHeight();
		BrowserTest.shows("42 false " + size + " " + java.util.TimeZone.getDefault().getID() + " .0");
		BrowserTest.shows(";default;");
	}

	@Test(timeout = 30000)
	public void selectFromKeyTriggerRunsFocusedItem() throws Exception {
		BrowserTest.start(server, "functions.xml", "Values");
		Emulator.key('9');
		BrowserTest.shows("42 false");
	}

	@Test(timeout = 30000)
	public void saveLoadAndDeleteUseTheStore() throws Exception {
		run(1);
		BrowserTest.shows("stored v2");
		assertFalse(FocusState.getInstance().contains("k"));
		assertEquals("v2", FocusState.getInstance().readString("k2"));
	}

	@Test(timeout = 30000)
	public void popupShowsHidesAndEvalRuns() throws Exception {
		run(2);
		BrowserTest.shows("true false");
		BrowserTest.press(5, 1);
		BrowserTest.press(4, 1);
		BrowserTest.press(5, 1);
		BrowserTest.shows("42");
	}

	@Test(timeout = 30000)
	public void callAndPlatformRequestGoToThePhone() throws Exception {
		run(4);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.platformRequests.contains("tel:123")
						&& Emulator.platformRequests.contains("http://example.com");
			}
		}));
	}

	@Test(timeout = 30000)
	public void cacheAndDeviceCommandsRunThrough() throws Exception {
		run(5);
		BrowserTest.shows("done");
	}

	@Test(timeout = 30000)
	public void homeAndBackTwoFollowHistory() throws Exception {
		BrowserTest.start(server, "index.xml", "Start page");
		BrowserTest.press(5, 1);
		BrowserTest.shows("Clear goes back");
		Application.getInstance().navigate(new NavigationRequest("functions.xml", null, true, true, true));
		BrowserTest.shows("Back two");
		BrowserTest.press(4, 9);
		BrowserTest.press(5, 1);
		BrowserTest.shows("Say hello");
		Application.getInstance().navigate(new NavigationRequest("functions.xml", null, true, true, true));
		BrowserTest.shows("Back two");
		BrowserTest.press(4, 6);
		BrowserTest.press(5, 1);
		BrowserTest.shows("Say hello");
		assertTrue(Application.getInstance().currentUrl.endsWith("/index.xml"));
	}

	@Test(timeout = 30000)
	public void cleanRunsOnlyUnderItsLocale() throws Exception {
		System.setProperty("microedition.locale", "fr-FR");
		try {
			run(8);
			Emulator.pause(300);
			assertTrue(FocusState.getInstance().contains("kept"));
		} finally {
			System.clearProperty("microedition.locale");
		}
		run(8);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !FocusState.getInstance().contains("kept");
			}
		}));
	}
}
