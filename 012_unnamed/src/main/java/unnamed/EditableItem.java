package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text field of a page: digit keys type letters by multi-tap (TextInput), left and right move
 * the cursor, clear deletes; select opens the phone's text editor on the text.
 */
public class EditableItem extends InputItem implements Repainter {

	/** The form field name. */
	public String name;
	/** Values picked for the text so far. */
	public Values values = new Values();
	public boolean editable = true;
	public boolean changed;
	protected TextInput item;
	private int cursorColor;
	private boolean numeric;

	/** A list that can drop entries added after a given count. */
	public static final class Values extends Vector {
		public void flush() {
			trimToSize();
		}

		public void truncate(int size) {
			setSize(size);
		}
	}

	/**
	 * @param name form field name
	 * @param maxLength most characters the text takes
	 * @param numeric 1 when the field takes digits only
	 * @param cursorColor colour of the cursor
	 */
	public EditableItem(String name, int maxLength, int numeric, int cursorColor) {
		this.name = name;
		this.numeric = numeric == 1;
		this.cursorColor = cursorColor;
		item = new TextInput("", maxLength, this.numeric);
		item.repainter = this;
	}

	public final void repaint(int what) {
		getOwnerDoc().repaint();
	}

	public final void setText(String text) {
		item.setText(text);
		shown();
	}

	/** The node's text follows what the field shows. */
	private void shown() {
		if (page != null)
			page.displayText = getText();
	}

	public final String getText() {
		return item.getText();
	}

	public final void setChanged(boolean changed) {
		this.changed = changed;
	}

	/** Ends a letter that is still cycling. */
	public void cancelEdit() {
		item.onTimeout();
	}

	public final boolean handlesSelect() {
		return true;
	}

	public final void dispatchKey(int key) {
		handleKey(key);
	}

	public void handleKey(int key) {
		int action = Device.getInstance().getGameAction(key);
		if (action == 5 && editable) {
			openEditor();
			return;
		}
		if (editable && (action == 1 || action == 2 || action == 8 || key >= '0' && key <= '9')) {
			if (numeric && key >= '0' && key <= '9') {
				setText(getText() + (char) key);
			} else {
				item.handleControlKey(key);
			}
			setChanged(true);
			shown();
			getOwnerDoc().repaint();
			return;
		}
		super.dispatchKey(key);
	}

	/** Shows the phone's editor on the text; OK keeps what was typed. */
	public final void openEditor() {
		final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display
				.getDisplay(Application.getInstance().midlet);
		final TextBox box = new TextBox(name == null ? "" : name, getText(), item.maxLength,
				numeric ? TextField.NUMERIC : TextField.ANY);
		box.addCommand(new Command("OK", Command.OK, 1));
		box.addCommand(new Command("Cancel", Command.CANCEL, 1));
		box.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c.getCommandType() == Command.OK) {
					setText(box.getString());
					setChanged(true);
				}
				display.setCurrent(Application.getInstance().view.screen);
			}
		});
		display.setCurrent(box);
	}

	public final void setContainer(Frame container) {
		attachPanel(container);
	}

	public void attachPanel(Frame c) {
		super.setContainer(c);
	}

	public final int getPaddingTop() {
		return getPreferredWidth();
	}

	public int getPreferredWidth() {
		int w = getOwnerDoc().getTextWidth() - 4;
		setItemWidth(w);
		return w;
	}

	public final void setItemWidth(int w) {
		setHeight(w);
	}

	public final void layoutItems() {
		relayoutItems();
	}

	/** One line of text in a box. */
	public void relayoutItems() {
		int h = Device.styles().styleFor(styleName).font.getLineHeight() + 6;
		setItemCount(h);
		container.setFrameHeight(h);
	}

	/** Height of the field, where a drop-down list starts. */
	public final int getItemIndex() {
		return getItemCount();
	}

	/** 1 while the field has the focus, else 0. */
	public final int getListIndex() {
		return isLaidOut() ? 1 : 0;
	}

	public final void drawCell(GraphicsWrapper g, int x, int y, int contentX, int contentY, int background,
			int foreground, int border, ImageHolder image) {
		paint(g, x, y, contentX, contentY, background, foreground, border, image);
	}

	/** The box, the text and, while focused, the cursor. */
	public void paint(GraphicsWrapper g, int x, int y, int contentX, int contentY, int background, int foreground,
			int border, ImageHolder image) {
		FontWrapper font = Device.styles().styleFor(styleName).font;
		int w = getHeight();
		int h = getItemCount();
		g.setColor(background);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
		drawImageArea(image, g, x + 1, y + 1, w - 2, h - 2);
		g.setColor(foreground);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		g.setFont(font);
		String text = getText();
		g.drawString(text, x + 4, y + 3);
		if (isLaidOut()) {
			int cx = x + 4 + font.stringWidth(text.substring(0, item.cursor)) - 3;
			g.setColor(cursorColor);
			g.drawLine(cx, y + 3, cx, y + h - 4);
		}
	}
}
