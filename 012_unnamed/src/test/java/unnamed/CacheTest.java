/*
 * Loads an image and a sound by script and checks that the store holds both full addresses. It
 * then removes the image from ImageCache and stops the server, and getImage must still give the
 * 20-pixel-wide picture. The server is restarted at the end for later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheTest extends PageTest {

	@Test(timeout = 30000)
	public void imagesAndSoundsAreKeptInTheStoreForTheNextVisit() throws Exception {
		String base = "http://localhost:" + server.port() + "/";
		start("functions.xml", "Values");
		ScriptEngine.run("loadImage('pic.png'); loadAudio('beep.wav')");
		assertTrue(FocusState.getInstance().contains(base + "pic.png"));
		assertTrue(FocusState.getInstance().contains(base + "beep.wav"));
		ImageCache.removeImage(base + "pic.png");
		server.stop();
		assertEquals(20, ImageCache.getImage("pic.png").getWidth());
		startServer();
	}
}
