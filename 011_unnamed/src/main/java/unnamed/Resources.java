package unnamed;

import java.io.IOException;

/** Images from the jar; a name without a leading '/' is taken from the root. */
public final class Resources {
	public static Image loadImage(String name) {
		try {
			return new Image(javax.microedition.lcdui.Image.createImage(name.startsWith("/") ? name : "/" + name));
		} catch (IOException e) {
			return null;
		}
	}
}
