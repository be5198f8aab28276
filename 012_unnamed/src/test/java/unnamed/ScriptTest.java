package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.p012.PageServer;
import testkit.Emulator;

public class ScriptTest {

	private static PageServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PageServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Starts script.xml and runs the link that is the given number of places below the first. */
	private static void run(int below) throws Exception {
		BrowserTest.start(server, "script.xml", "Strings");
		BrowserTest.press(4, below);
		BrowserTest.press(5, 1);
	}

	@Test(timeout = 30000)
	public void stringMethodsAndNumbers() throws Exception {
		run(0);
		BrowserTest.shows("Hello116Wtrue");
	}

	@Test(timeout = 30000)
	public void loopsConditionsAndArithmetic() throws Exception {
		run(1);
		BrowserTest.shows("loop 40 34-3");
	}

	@Test(timeout = 30000)
	public void arrayLiteralIndexAndLength() throws Exception {
		run(2);
		BrowserTest.shows("array 3y6");
	}

	@Test(timeout = 30000)
	public void nodeTextIsSetAndNodeInserted() throws Exception {
		run(3);
		BrowserTest.shows("node start");
		BrowserTest.shows("2 Two");
	}

	@Test(timeout = 30000)
	public void nodeRemovedAndFocusSetById() throws Exception {
		run(5);
		BrowserTest.shows("Focus");
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return "arrays".equals(BrowserTest.focus().focusedItem.page.attribute(39));
			}
		}));
		assertTrue(Emulator.screenText().indexOf("One") < 0);
	}

	@Test(timeout = 30000)
	public void timerRequestsItsAddressWhileRunning() throws Exception {
		run(4);
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.platformRequests.size() >= 2 && Emulator.platformRequests.get(0).equals("tel:123");
			}
		}));
	}

	@Test(timeout = 30000)
	public void keyTriggerRunsItsFunction() throws Exception {
		BrowserTest.start(server, "script.xml", "Strings");
		Emulator.key('5');
		BrowserTest.shows("key 1");
		Emulator.key('5');
		BrowserTest.shows("key 2");
	}

	@Test(timeout = 30000)
	public void softKeyMenuGoesToTheChosenPage() throws Exception {
		BrowserTest.start(server, "script.xml", "Strings");
		BrowserTest.press(6, 1);
		BrowserTest.shows("Close");
		BrowserTest.press(4, 1);
		BrowserTest.press(5, 1);
		BrowserTest.shows("Say hello");
	}
}
