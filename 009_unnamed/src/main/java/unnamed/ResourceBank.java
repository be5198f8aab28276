/*
 * Maps numeric resource ids to jar paths: /res/<id> for raw streams and /res/<id>.png for images.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** The game's numbered resources, stored in the jar as /res/<id>. */
public final class ResourceBank {

    public final InputStream openStream(int id) throws IOException {
        InputStream in = getClass().getResourceAsStream("/res/" + id);
        // A missing resource becomes an IOException, so callers handle one kind of failure.
        if (in == null) {
            throw new IOException("no resource " + id);
        }
        return in;
    }

    public final Image loadImage(int id) throws IOException {
        return Image.createImage("/res/" + id + ".png");
    }
}
