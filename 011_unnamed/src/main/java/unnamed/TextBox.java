package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Entry box for digits, up to its maximum length; the clear key deletes the last one. When it is
 * full it tells its listener, with itself as the source.
 */
public class TextBox extends Element {
	public final StringBuffer text = new StringBuffer();
	public final int maxLength;
	private Image icon;
	private Interactable listener;

	public TextBox(String initial, int maxLength) {
		this.maxLength = maxLength;
		if (initial != null) {
			text.append(initial);
		}
		setSize(-1, Font.getDefaultFont().getHeight() + 6);
	}

	public void setIcon(Image icon) {
		this.icon = icon;
		if (icon != null && icon.height + 4 > height) {
			height = icon.height + 4;
		}
	}

	public void setListener(Interactable listener) {
		this.listener = listener;
	}

	/** Takes a digit or the clear key (-8); false for other keys. */
	public boolean handleKey(int keyCode) {
		if (keyCode >= '0' && keyCode <= '9') {
			if (text.length() < maxLength) {
				text.append((char) keyCode);
				if (text.length() == maxLength && listener != null) {
					listener.handleEvent(this, Strings.defaultCommand);
				}
			}
			return true;
		}
		if (keyCode == -8) {
			if (text.length() > 0) {
				text.setLength(text.length() - 1);
			}
			return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.drawRect(0, 0, width - 1, height - 1);
		int left = 3;
		if (icon != null) {
			g.drawImage(icon.image, left, height / 2, Graphics.LEFT | Graphics.VCENTER);
			left += icon.width + 3;
		}
		g.setFont(Font.getDefaultFont());
		g.drawString(text.toString() + "_", left, 3, Graphics.TOP | Graphics.LEFT);
	}
}
