/*
 * Holds the single full-screen canvas and the view it shows now; painting, keys and touches all go
 * to that view, and while no view is set they are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The toolkit's one full-screen canvas; it shows one view at a time and gives it the keys. */
public final class Display extends Canvas {
	private static Display instance;
	private View current;

	private Display() {
		setFullScreenMode(true);
	}

	public static Display getInstance() {
		if (instance == null) {
			instance = new Display();
		}
		return instance;
	}

	public View getCurrent() {
		return current;
	}

	public void show(View view) {
		current = view;
		repaint();
	}

	protected void paint(Graphics g) {
		if (current != null) {
			current.paint(g, getWidth(), getHeight());
		}
	}

	protected void keyPressed(int keyCode) {
		if (current != null) {
			current.handleKey(keyCode);
			// The view's handleKey returns nothing, so every key is followed by a repaint whether
			// or not the view used it.
			repaint();
		}
	}

	protected void pointerPressed(int x, int y) {
		if (current != null) {
			current.pointerPressed(x, y);
			repaint();
		}
	}
}
