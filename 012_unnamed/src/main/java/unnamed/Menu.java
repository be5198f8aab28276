package unnamed;

import java.util.Vector;

/**
 * The options menu of a view: its entries, the selected one, drawn over the page while open.
 */
public final class Menu {

	public boolean open;
	public boolean dirty;
	public GameView owner;
	public Vector actions = new Vector();
	private int selected;
	private int width;
	private int height;

	public final void setOpen(boolean open) {
		this.open = open;
		selected = 0;
	}

	public final void closeMenu() {
		setOpen(false);
		owner.repaintView();
	}

	public final void setWidth(int w) {
		width = w;
	}

	public final void setHeight(int h) {
		height = h;
	}

	public final void paint(GraphicsWrapper g, int w, int h) {
		FontWrapper font = Device.getInstance().getFontWrapper();
		int line = font.getLineHeight() + 2;
		int top = h - line * actions.size();
		g.setFont(font);
		for (int i = 0; i < actions.size(); i++) {
			g.setColor(i == selected ? 0x3060C0 : 0xE0E0E0);
			g.fillRect(0, top + i * line, w, line);
			g.setColor(i == selected ? 0xFFFFFF : 0);
			g.drawString(((BaseAction) actions.elementAt(i)).caption, 4, top + i * line + 1);
		}
	}

	/** Up and down pick an entry, select runs it and closes the menu. */
	public final void keyPressed(int key) {
		int action = Device.getInstance().getGameAction(key);
		if (action == 3 && selected > 0)
			selected--;
		else if (action == 4 && selected < actions.size() - 1)
			selected++;
		else if (action == 5 && actions.size() > 0) {
			BaseAction chosen = (BaseAction) actions.elementAt(selected);
			closeMenu();
			chosen.reload();
		}
		owner.repaintView();
	}

	public final void keyReleased(int key) {
	}

	public final void keyRepeated(int key) {
	}
}
