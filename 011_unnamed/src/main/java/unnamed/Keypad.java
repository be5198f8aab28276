/*
 * Turns touches into key codes for a keypad laid out by a KeyLayout, with either an entry box
 * above the keys or an enter row below them, chosen through the private constructor.
 * pointerPressed maps a touch to a row and a cell and sends that code to the listener. paint draws
 * each key, using the pressed image for the last key touched.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Touch keypad: rows of key buttons, each touch sent to the listener as an Integer key code with
 * the keypad as source. Style 1 holds the entry above its keys; the other style has an enter row
 * below them, with Delete (the clear key, -8) and Enter (the fire key, -5).
 */
public class Keypad extends Element {
	final TextBox entry;
	private final Image normal;
	private final Image press;
	private final Image enterNormal;
	private final Image enterPress;
	private final KeyLayout layout;
	private final Interactable listener;
	private int pressedCode;

	private static final String[] ENTER_LABELS = {"Delete", "Enter"};
	private static final int[] ENTER_CODES = {-8, -5};

	public Keypad(TextBox entry, Image normal, Image press, KeyLayout layout, Interactable listener) {
		this(entry, normal, press, null, null, layout, listener);
	}

	public Keypad(Image normal, Image press, Image enterNormal, Image enterPress, KeyLayout layout,
			Interactable listener) {
		this(null, normal, press, enterNormal, enterPress, layout, listener);
	}

	private Keypad(TextBox entry, Image normal, Image press, Image enterNormal, Image enterPress,
			KeyLayout layout, Interactable listener) {
		this.entry = entry;
		if (entry != null) {
			// The entry's parent is the keypad, so getView and the panel's entry search reach the
			// entry through it.
			entry.parent = this;
		}
		this.normal = normal;
		this.press = press;
		this.enterNormal = enterNormal;
		this.enterPress = enterPress;
		this.layout = layout;
		this.listener = listener;
		// Width -1 lets the panel widen it; the height is the entry room, one image height per row
		// and the enter row, e.g. no entry, two rows of 30-pixel keys and a 30-pixel enter row
		// give 90.
		setSize(-1, keysTop() + layout.labels.length * normal.height + (enterNormal != null ? enterNormal.height : 0));
	}

	private int keysTop() {
		return entry != null ? entry.height + Config.spacing : 0;
	}

	public boolean pointerPressed(int px, int py) {
		int row = (py - keysTop()) / normal.height;
		int code = 0;
		// With no entry and 30-pixel keys, py 65 gives row 2, past both digit rows, so the touch
		// is tried on the enter row; at width 200 with 100-pixel enter images, px 150 is column 1,
		// Enter (-5).
		if (py >= keysTop() && row < layout.codes.length) {
			int column = px / cell(normal, layout.codes[row].length);
			if (column < layout.codes[row].length) {
				code = layout.codes[row][column];
			}
		} else if (enterNormal != null && py >= keysTop()) {
			int column = px / cell(enterNormal, ENTER_CODES.length);
			if (column < ENTER_CODES.length) {
				code = ENTER_CODES[column];
			}
		}
		// Code 0 means the touch hit no key, so it is reported unused and the panel goes on to its
		// later children.
		if (code == 0) {
			return false;
		}
		pressedCode = code;
		listener.handleEvent(this, new Integer(code));
		return true;
	}

	public void paint(Graphics g) {
		if (entry != null) {
			entry.width = width;
			entry.paint(g);
		}
		g.setFont(Font.getDefaultFont());
		int top = keysTop();
		for (int r = 0; r < layout.labels.length; r++, top += normal.height) {
			for (int c = 0; c < layout.labels[r].length; c++) {
				drawKey(g, layout.codes[r][c] == pressedCode ? press : normal, layout.labels[r][c],
						c * cell(normal, layout.labels[r].length), cell(normal, layout.labels[r].length), top);
			}
		}
		if (enterNormal != null) {
			for (int c = 0; c < ENTER_LABELS.length; c++) {
				drawKey(g, ENTER_CODES[c] == pressedCode ? enterPress : enterNormal, ENTER_LABELS[c],
						c * cell(enterNormal, ENTER_CODES.length), cell(enterNormal, ENTER_CODES.length), top);
			}
		}
		// Cleared after drawing, so a touched key shows its pressed image for one paint only.
		pressedCode = 0;
	}

	/** Width of a key in a row of count keys: its image's, narrowed so that the row fits. */
	private int cell(Image background, int count) {
		// For 5 keys in a 200-pixel keypad with 48-pixel images: min(48, 40) = 40.
		return Math.min(background.width, width / count);
	}

	private static void drawKey(Graphics g, Image background, String label, int left, int cellWidth, int top) {
		int x = g.getClipX(), y = g.getClipY(), w = g.getClipWidth(), h = g.getClipHeight();
		g.clipRect(left, top, cellWidth - 1, background.height - 1);
		g.drawImage(background.image, left, top, Graphics.TOP | Graphics.LEFT);
		g.setClip(x, y, w, h);
		g.setColor(0x000000);
		g.drawString(label, left + cellWidth / 2, top + (background.height - g.getFont().getHeight()) / 2,
				Graphics.TOP | Graphics.HCENTER);
	}
}
