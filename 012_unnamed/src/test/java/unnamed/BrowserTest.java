package unnamed;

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

	private static void start() throws Exception {
		Emulator.start(BrowserMidlet.class, "Start-Page: http://localhost:" + server.port() + "/index.xml");
		shows("Start page");
	}

	private static void shows(final String text) {
		assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screenText().indexOf(text) >= 0;
			}
		}));
	}

	@Test(timeout = 30000)
	public void linkLoadsPageAndClearGoesBack() throws Exception {
		start();
		Emulator.key(Device.getInstance().keyFor(5));
		shows("Clear goes back");
		Emulator.key(Device.getInstance().keyFor(8));
		shows("Start page");
	}

	@Test(timeout = 30000)
	public void scriptFunctionRunsAlertWithVariables() throws Exception {
		start();
		Emulator.key(Device.getInstance().keyFor(4));
		Emulator.key(Device.getInstance().keyFor(5));
		shows("Hello you 1");
		Emulator.key(Device.getInstance().keyFor(5));
		Emulator.key(Device.getInstance().keyFor(5));
		shows("Hello you 2");
	}

	@Test(timeout = 30000)
	public void includedScriptFunctionRuns() throws Exception {
		start();
		Emulator.key('3');
		Emulator.key(Device.getInstance().keyFor(5));
		shows("abab");
	}

	@Test(timeout = 30000)
	public void formGetSendsFields() throws Exception {
		start();
		Emulator.key('4');
		Emulator.key(Device.getInstance().keyFor(5));
		shows("city=Rome");
	}
}
