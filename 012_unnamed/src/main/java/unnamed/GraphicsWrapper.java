package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing on the platform Graphics. Its other instances are a view's status bar and input layer,
 * the raised frame of a button, and a form (where and how its fields are sent).
 */
public final class GraphicsWrapper {

	private Graphics g;
	/** Input layer: shown. */
	public boolean visible;
	/** Status bar role: owner view, its parent and height. */
	public GameView owner;
	public GameView parent;
	public int height;

	/** Button frame: colours, size, place, whether pressed, fill colour and image. */
	private int[] frameColors;
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int frameHeight;
	public boolean enabled;
	public int textColor;
	public ImageHolder backgroundImage;
	/** Form: where and how its fields are sent. */
	public String url;
	public String method;
	public String encoding;
	public String contentType;
	public String query;

	public GraphicsWrapper(Graphics g) {
		this.g = g;
	}

	public GraphicsWrapper(boolean visible) {
		this.visible = visible;
	}

	/** A raised button frame of the given size for the widget, drawn sunken while enabled. */
	public GraphicsWrapper(ListView widget, int style, int shadow, int dark, int face, int light, int w, int h) {
		frameColors = new int[] { shadow, dark, face, light };
		frameWidth = w;
		frameHeight = h;
	}

	/** A form that sends its query to url by the method (get or post). */
	public GraphicsWrapper(String url, String method, String query) {
		this.url = url;
		this.method = method;
		this.query = query;
	}

	public final void setPosition(int x, int y) {
		frameX = x;
		frameY = y;
	}

	public final void paintTo(GraphicsWrapper on) {
		int x = frameX;
		int y = frameY;
		int w = frameWidth - 1;
		int h = frameHeight - 1;
		on.setColor(textColor);
		on.fillRect(x, y, w, h);
		on.drawImage(backgroundImage, x, y);
		on.setColor(enabled ? frameColors[1] : frameColors[3]);
		on.drawLine(x, y, x + w, y);
		on.drawLine(x, y, x, y + h);
		on.setColor(enabled ? frameColors[3] : frameColors[1]);
		on.drawLine(x, y + h, x + w, y + h);
		on.drawLine(x + w, y, x + w, y + h);
		on.setColor(frameColors[0]);
		on.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
		on.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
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

	// ---- status bar: the soft key labels, "Menu" (left, when the page has a menu) and "Back" ----

	private int barWidth;
	private int barTop;

	/** The status bar of the view. */
	public GraphicsWrapper(GameView owner) {
		this.owner = owner;
	}

	public final void setSize(int w, int h) {
		height = Device.getInstance().getFontWrapper().getLineHeight() + 2;
		barWidth = w;
		barTop = h - height;
	}

	public final void paint(GraphicsWrapper on) {
		FontWrapper font = Device.getInstance().getFontWrapper();
		on.setColor(0x404040);
		on.fillRect(0, barTop, barWidth, height);
		on.setColor(0xFFFFFF);
		on.setFont(font);
		if (owner.menu != null)
			on.drawString(owner.isMenuOpen() ? "Close" : "Menu", 2, barTop + 1);
		on.drawString("Back", barWidth - font.stringWidth("Back"), barTop + 1);
	}

	/** The left soft key opens and closes the menu, the right one goes back. */
	public final void keyPressed(int key) {
		int action = Device.getInstance().getGameAction(key);
		if (action == 6 && owner.isMenuOpen())
			owner.hideMenu();
		else if (action == 6)
			owner.showMenu();
		else if (action == 7)
			Application.getInstance().goBack();
	}

	public final void keyReleased(int key) {
	}

	// ---- input layer: text is typed into the page's fields, so the layer stays hidden ----

	public final void reset() {
		visible = false;
	}

	public final void handleInput(int key, int width, int height) {
	}

	public final void paint(GraphicsWrapper on, int x, int y) {
	}
}
