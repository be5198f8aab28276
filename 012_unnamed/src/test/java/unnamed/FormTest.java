package unnamed;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.p012.PageServer;
import testkit.Emulator;

public class FormTest {

	private static PageServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PageServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test(timeout = 30000)
	public void typedTextIsPostedWithTheOtherFields() throws Exception {
		BrowserTest.start(server, "forms.xml", "Send by post");
		BrowserTest.press(8, 4);
		Emulator.key('2');
		Emulator.key('2');
		Emulator.key('3');
		BrowserTest.shows("bd");
		BrowserTest.press(4, 3);
		BrowserTest.press(5, 1);
		BrowserTest.shows("POST");
		BrowserTest.shows("city=bd");
		BrowserTest.shows("zip=001");
	}

	@Test(timeout = 30000)
	public void numericFieldTakesDigitsAndGetSendsIt() throws Exception {
		BrowserTest.start(server, "forms.xml", "Send by post");
		BrowserTest.press(4, 1);
		Emulator.key('7');
		BrowserTest.press(4, 3);
		BrowserTest.press(5, 1);
		BrowserTest.shows("GET");
		BrowserTest.shows("zip=0017");
	}

	@Test(timeout = 30000)
	public void comboOpensOnTypingAndPostsPickedValue() throws Exception {
		BrowserTest.start(server, "forms.xml", "Send by post");
		BrowserTest.press(4, 2);
		Emulator.key('2');
		BrowserTest.shows("2 Pear");
		BrowserTest.press(4, 2);
		BrowserTest.press(5, 1);
		BrowserTest.press(4, 1);
		BrowserTest.press(5, 1);
		BrowserTest.shows("fruit=Pear");
	}
}
