package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the toolkit: a title, the content panel and the soft key of its transaction. Keys
 * go, in turn, to the entry box, to the soft key (left, -6) and enter (fire) commands of the
 * transaction, and up and down to the view's listener.
 */
public class View {
	private final Transaction transaction;
	private final Panel content = new Panel();
	private String title = "";
	private Interactable listener;
	private TextBox entry;
	private boolean active;

	public View(Transaction transaction, int width, int height) {
		this.transaction = transaction;
		content.view = this;
		content.setSize(width, height - 2 * barHeight());
	}

	private static int barHeight() {
		return Font.getDefaultFont().getHeight() + 4;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Panel getContent() {
		return content;
	}

	public void setListener(Interactable listener) {
		this.listener = listener;
	}

	/** Ready for keys: the first entry box of the content takes the digits. */
	public void activate() {
		entry = content.findEntry();
		active = true;
	}

	public void handleKey(int keyCode) {
		if (!active || entry != null && entry.handleKey(keyCode)) {
			return;
		}
		int action = 0;
		try {
			action = Display.getInstance().getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// not a game key
		}
		if (keyCode == -6) {
			transaction.listener.handleEvent(content, transaction.tag);
		} else if (action == Canvas.FIRE) {
			transaction.listener.handleEvent(content, transaction.command);
		} else if ((action == Canvas.UP || action == Canvas.DOWN) && listener != null) {
			listener.handleEvent(content, new Integer(action == Canvas.UP ? -1 : 1));
		}
	}

	public void pointerPressed(int x, int y) {
		content.pointerPressed(x, y - barHeight());
	}

	public void paint(Graphics g, int width, int height) {
		int bar = barHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setColor(0x000000);
		g.setFont(Font.getDefaultFont());
		g.drawString(title, width / 2, 2, Graphics.TOP | Graphics.HCENTER);
		g.drawLine(0, bar - 1, width, bar - 1);
		g.drawString(transaction.command, 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.translate(0, bar);
		g.clipRect(0, 0, width, content.height);
		content.paint(g);
		g.translate(0, -bar);
		g.setClip(0, 0, width, height);
	}
}
