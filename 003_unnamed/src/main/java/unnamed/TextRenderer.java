/*
 * Holds a font, two resource colors, bounds and a maximum width for painting text, and leaves
 * layout and paint to subclasses. The other methods return fixed defaults.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for painting chunks of text to the screen.
 */
public abstract class TextRenderer
{
	public BitmapFont font;
	public Color normalColor;
	public Color highlightColor;
	public EventHandler cursor;
	public Component listener;
	public Rect bounds;
	public int maxWidth;

	public TextRenderer(BitmapFont font, Rect rect, int width) {
		this.font = font;
		this.bounds = new Rect(rect);
		this.maxWidth = width;
		this.cursor = null;

		this.normalColor = Resources.getColor(2);
		this.highlightColor = Resources.getColor(3);
	}

	public final void setHeight(int height) {
		this.bounds.height = height;
	}

	public final void setPosition(int x, int y) {
		this.bounds.x = x;
		this.bounds.y = y;
	}

	public static boolean isWrapping() {
		return true;
	}

	public int measureLine(char chars[], int index, int charCount, int width) {
		// Stores the given width in the bounds and returns the current height, whatever the
		// characters are.
		this.bounds.width = width;
		return bounds.height;
	}

	public int measureChars(char chars[], int height, int index, int count) {
		return 0;
	}

	public static String defaultText() {
		return null;
	}

	public Rect getMargins() {
		// Returns a new zero rect on each call, so callers may change it.
		Rect rect = new Rect(0, 0, 0, 0);
		return rect;
	}

	public static int identity(int value) {
		return value;
	}

	public abstract void layout(char chars[], int index, int count, int bitmap);

	public String getText() {
		return null;
	}

	public abstract void paint(Graphics g, char chars[], boolean focused, boolean flip);

}
