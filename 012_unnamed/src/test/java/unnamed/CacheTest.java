package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.p012.PageServer;

public class CacheTest {

	@Test(timeout = 30000)
	public void imagesAndSoundsAreKeptInTheStoreForTheNextVisit() throws Exception {
		PageServer server = new PageServer(0);
		String base = "http://localhost:" + server.port() + "/";
		try {
			BrowserTest.start(server, "functions.xml", "Values");
			ScriptEngine.run("loadImage('pic.png'); loadAudio('beep.wav')");
			assertTrue(FocusState.getInstance().contains(base + "pic.png"));
			assertTrue(FocusState.getInstance().contains(base + "beep.wav"));
			ImageCache.removeImage(base + "pic.png");
		} finally {
			server.stop();
		}
		assertEquals(20, ImageCache.getImage("pic.png").getWidth());
	}
}
