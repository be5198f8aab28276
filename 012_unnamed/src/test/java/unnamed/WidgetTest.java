package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.p012.PageServer;

public class WidgetTest {

	private static PageServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PageServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void start() throws Exception {
		BrowserTest.start(server, "widgets.xml", "Sugar");
	}

	@Test(timeout = 30000)
	public void selectBoxOpensMovesAndKeepsChoice() throws Exception {
		start();
		BrowserTest.press(5, 1);
		BrowserTest.press(4, 1);
		BrowserTest.press(5, 1);
		BrowserTest.shows("picked Green");
	}

	@Test(timeout = 30000)
	public void listEntryRunsItsHrefAndDigitPicksEntry() throws Exception {
		start();
		BrowserTest.press(4, 2);
		BrowserTest.press(5, 1);
		BrowserTest.shows("two");
		BrowserTest.press(3, 1);
		testkit.Emulator.key('1');
		testkit.Emulator.key('1');
		assertEquals(0, ((ListWidget) BrowserTest.focus().focusedItem).getSelectedIndex());
	}

	@Test(timeout = 30000)
	public void radioKeepsOneChoiceAndCheckToggles() throws Exception {
		start();
		BrowserTest.press(4, 4);
		BrowserTest.press(5, 1);
		BrowserTest.shows("(o) Small");
		assertTrue(testkit.Emulator.screenText().indexOf("(o) Large") < 0);
		BrowserTest.press(4, 2);
		BrowserTest.press(5, 1);
		BrowserTest.shows("[x] Milk");
	}

	@Test(timeout = 30000)
	public void mapZoomIsChosenAndLoaded() throws Exception {
		BrowserTest.start(server, "map.xml", "Back");
		BrowserTest.press(5, 1);
		testkit.Emulator.key('1');
		BrowserTest.shows("zoom true 3 3");
		BrowserTest.press(5, 1);
		BrowserTest.press(3, 1);
		BrowserTest.press(5, 1);
		BrowserTest.shows("map city 2 k");
	}
}
