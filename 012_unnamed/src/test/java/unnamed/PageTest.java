package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.p012.PageServer;
import testkit.Emulator;

/** Base of the part's tests: the page server on loopback, the browser's start, keys and screen. */
public abstract class PageTest {

	static PageServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PageServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Starts the browser on the server's page and waits for the text. */
	static void start(String page, String text) throws Exception {
		final MIDlet midlet = Emulator.start(BrowserMidlet.class,
				"Start-Page: http://localhost:" + server.port() + "/" + page);
		// Until this start's browser has its page, the screen may still be the previous start's.
		assertTrue(Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				Application application = Application.getInstance();
				return application != null && application.midlet == midlet && application.registry != null;
			}
		}));
		shows(text);
	}

	static void shows(final String text) {
		assertTrue(Emulator.screenText(), Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.screenText().indexOf(text) >= 0;
			}
		}));
	}

	/** Presses the key of an action (3 up, 4 down, 5 select, 6 and 7 soft keys, 8 clear). */
	static void press(int action, int times) {
		for (int i = 0; i < times; i++)
			key(Device.getInstance().keyFor(action));
	}

	/** Presses the key once the page shows (the view ignores keys under the loading splash). */
	static void key(int code) {
		Emulator.waitFor(new Emulator.Condition() {
			public boolean holds() {
				return !Application.getInstance().view.splashVisible;
			}
		});
		Emulator.key(code);
	}

	/** Starts the page and runs the link that is the given number of places below the first. */
	static void run(String page, String text, int below) throws Exception {
		start(page, text);
		press(4, below);
		press(5, 1);
	}

	static FocusState focus() {
		return Application.getInstance().view.mainPanel;
	}
}
