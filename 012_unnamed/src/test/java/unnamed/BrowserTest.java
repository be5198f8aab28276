package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.p012.PageServer;
import testkit.Emulator;

public class BrowserTest {

	private static PageServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PageServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static void start(PageServer server, String page, String text) throws Exception {
		Emulator.start(BrowserMidlet.class, "Start-Page: http://localhost:" + server.port() + "/" + page);
		shows(text);
	}

	static void shows(final String text) {
		assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screenText().indexOf(text) >= 0;
			}
		}));
	}

	/** Presses the key of an action (3 up, 4 down, 5 select, 8 clear) the given number of times. */
	static void press(int action, int times) {
		for (int i = 0; i < times; i++)
			Emulator.key(Device.getInstance().keyFor(action));
	}

	static FocusState focus() {
		return Application.getInstance().view.mainPanel;
	}

	@Test(timeout = 30000)
	public void linkLoadsPageAndClearGoesBack() throws Exception {
		start(server, "index.xml", "Start page");
		press(5, 1);
		shows("Clear goes back");
		press(8, 1);
		shows("Start page");
	}

	@Test(timeout = 30000)
	public void downScrollsLongPageToLastLink() throws Exception {
		start(server, "index.xml", "Start page");
		press(4, 15);
		assertEquals(focus().getOwner(), focus().focusedItem);
		assertTrue(focus().focusPos < 0);
		press(3, 15);
		assertEquals("next", focus().focusedItem.page.attribute(39));
		assertEquals(0, focus().focusPos);
	}

	@Test(timeout = 30000)
	public void scriptFunctionRunsAlertWithVariables() throws Exception {
		start(server, "index.xml", "Start page");
		press(4, 1);
		press(5, 1);
		shows("Hello you 1");
		press(5, 2);
		shows("Hello you 2");
	}

	@Test(timeout = 30000)
	public void includedScriptFunctionRuns() throws Exception {
		start(server, "index.xml", "Start page");
		press(4, 2);
		press(5, 1);
		shows("abab");
	}

	@Test(timeout = 30000)
	public void buttonSendsFormByGet() throws Exception {
		start(server, "index.xml", "Start page");
		press(4, 3);
		press(5, 1);
		shows("city=Rome");
	}
}
