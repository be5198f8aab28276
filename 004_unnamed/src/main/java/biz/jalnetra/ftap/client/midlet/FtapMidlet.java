/*
 * Runs as the MIDlet entry point. The first startApp builds a MainMidlet controller with this
 * object and starts it, later startApp calls resume that controller, and destroyApp tells it to
 * exit. Any error during start shows a dialog whose right command is a ViewNode with response id
 * 1045 and this object as handler, and handleResponse ends the MIDlet when that id comes back. A
 * static helper loads images from bundled resources.
 */
package biz.jalnetra.ftap.client.midlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.DialogBuilder;
import unnamed.MainMidlet;
import unnamed.ResultHandler;
import unnamed.Screen;
import unnamed.UiManager;
import unnamed.ViewNode;

public class FtapMidlet extends MIDlet implements ResultHandler {
    /**
     * Null until the first startApp. Once it is set, later startApp calls resume the existing
     * controller instead of creating a second one.
     */
    private MainMidlet controller;

    /*
     * Pause application.
     */
    public void pauseApp() {
	// no work to do.
    }

    /**
     * Handle error
     * 
     * @param t
     *                throwable
     */
    public final void handleError(final Throwable t) {
	t.printStackTrace();
	// Response id 1045 matches the check in handleResponse, so choosing this command calls
	// notifyDestroyed.
	final ViewNode node = new ViewNode(1045, this, "");
	final Screen screen = DialogBuilder.create("", "", null);
	screen.setRightCommand(node);
	UiManager.show(screen, Display.getDisplay(this));
    }

    /**
     * Start application.
     */
    public void startApp() {
	try {
	    if (this.controller != null) {
		this.controller.resumeController();
		return;
	    }
	    this.controller = new MainMidlet(this);
	    this.controller.start();
	} catch (final OutOfMemoryError e) {
	    // Out of memory gets the same exit dialog as handleError, but no stack trace is printed.
	    final ViewNode node = new ViewNode(1045, this, "");
	    final Screen screen = DialogBuilder.create("", "", null);
	    screen.setRightCommand(node);
	    UiManager.show(screen, Display.getDisplay(this));
	} catch (final Throwable t) {
	    handleError(t);
	}
    }

    /**
     * Load image from resources.
     * 
     * @param path
     *                path
     * @return loaded image
     * @throws IOException
     *                 IO error
     */
    public static Image loadImage(String path) throws IOException {
	try {
	    if (path.length() != 0) {
		if (path.charAt(0) != '/') {
		    path = "" + path;
		}

		path = path.replace('\\', '/');
		int index;
		while ((index = path.indexOf("")) != -1) {
		    path = path.substring(0, index)
		    + path.substring(index + 2);
		}
		while (true) {
		    index = path.indexOf("");
		    if (index == -1) {
			break;
		    }
		    if (index == 0) {
			throw new IOException();
		    }
		    int index2 = path.substring(0, index).lastIndexOf('/');
		    path = path.substring(0, index2) + path.substring(index + 3);
		}
	    }

	    int index = 0;
	    final int length = path.length();

	    for (;;) {
		index = "".indexOf(
		    path, index + 1);
		if (index == -1) {
		    throw new IOException();
		}
		if ("".charAt(index - 1) == 0) {
		    index += length;
		    if ("".charAt(index + 1) == 0) {

			final int imageIndex = ""
			    .charAt(index);

			if (imageIndex == 1) {
			    return Image.createImage(path);
			}
			// Each table entry after type 1 takes two characters: a byte count to skip and a byte
			// count to read. For example, type 3 gives offset 2, so the characters at 2 and 3 are
			// used.
			final int offset = (imageIndex - 2) << 1;
			final DataInputStream dataInputStream = new DataInputStream(
			    path.getClass()
			    .getResourceAsStream(""));

			dataInputStream.skipBytes("".charAt(offset));

			final byte bytes[] = new byte["".charAt(offset + 1)];

			dataInputStream.readFully(bytes);

			dataInputStream.close();
			return Image.createImage(bytes, 0, bytes.length);
		    }
		}
	    }
	} catch (final Throwable t) {
	    // rethrow never returns. Writing throw in front only lets the compiler treat this branch
	    // as ending the method.
	    throw rethrow(t);
	}
    }

    /*
     * Destroy application.
     */
    public void destroyApp(final boolean unconditional) {
	// Destroy before any startApp does nothing, because there is no controller yet.
	if (this.controller != null) {
	    this.controller.exit();
	}
    }

    /*
     * Handle response.
     */
    public final void handleResponse(final int responseId,
	final Hashtable params) {
	if (responseId == 1045) {
	    notifyDestroyed();
	}
    }

    /*
     * Rethrows the given throwable unchanged, even a checked one, without
     * declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
	// The cast to T is erased and not checked at run time, so any throwable, checked or not,
	// leaves the method unchanged.
	throw (T) thrown;
    }

}
