package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing on the platform Graphics. Built with new Graphics2(false) it is instead the input layer
 * of a view, which shows nothing until text is typed into it.
 */
public final class Graphics2 {

	private Graphics g;
	/** Input layer: shown, and the text typed. */
	public boolean visible;
	private StringBuffer typed = new StringBuffer();
	/** Status bar role: owner view, its parent and height. */
	public GameView owner;
	public GameView parent;
	public int height;

	public Graphics2(Graphics g) {
		this.g = g;
	}

	public Graphics2(boolean visible) {
		this.visible = visible;
	}

	public final void setColor(int rgb) {
		g.setColor(rgb);
	}

	public final void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public final void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public final void drawImage(ImageHolder image, int x, int y) {
		if (image != null)
			g.drawImage(image.image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawString(String s, int x, int y) {
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void setFont(FontWrapper font) {
		g.setFont(font.font);
	}

	// ---- status bar: this program shows none, so these do nothing ----

	public final void setSize(int w, int h) {
	}

	public final void paint(Graphics2 on) {
	}

	public final void keyPressed(int key) {
	}

	public final void keyReleased(int key) {
	}

	// ---- input layer ----

	public final void reset() {
		visible = false;
		typed.setLength(0);
	}

	/** Digit keys typed while no item takes them show in a line at the bottom of the view. */
	public final void handleInput(int key, int width, int height) {
		if (key >= '0' && key <= '9') {
			typed.append((char) key);
			visible = true;
		}
	}

	public final void paint(Graphics2 on, int x, int y) {
		on.setColor(0xFFFFFF);
		on.fillRect(x, y, 240, 16);
		on.setColor(0);
		on.drawString(typed.toString(), x + 2, y + 1);
	}
}
