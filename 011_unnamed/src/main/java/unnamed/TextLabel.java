/*
 * Splits text into lines that fit the width, breaking at spaces and newlines, and draws them from
 * firstLine down. Changing the width rewraps and, unless setSize fixed the height, sizes the label
 * to all its lines; with a fixed height, scroll moves firstLine within range and paint shows the
 * scroll icons where text is hidden.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the label's width. Given a height of its own, it shows the lines that fit and
 * scrolls through the rest, with the scroll icons where more text lies above or below.
 */
public class TextLabel extends Element {
	protected String text;
	private int alignment;
	private Image upIcon;
	private Image downIcon;
	private String[] lines = new String[0];
	private int firstLine;
	private boolean fixedHeight;

	public TextLabel(String text, Display display) {
		this.text = text != null ? text : "";
	}

	/** Bit 1 centres the lines. */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setScrollIcons(Image up, Image down) {
		upIcon = up;
		downIcon = down;
	}

	public void setWidth(int width) {
		super.setWidth(width);
		wrap();
		if (!fixedHeight) {
			height = lines.length * font().getHeight();
		}
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		// Marks the height as fixed, so later width changes keep it and only the lines that fit
		// are shown.
		fixedHeight = true;
		wrap();
	}

	/** Moves the first shown line by delta; false when it cannot move. */
	public boolean scroll(int delta) {
		// Clamps to 0..last: with 10 lines and room for 4, last is 6, so firstLine 5 scrolled by 3
		// stops at 6, and 6 scrolled by 1 returns false.
		int last = Math.max(0, lines.length - height / font().getHeight());
		int first = Math.max(0, Math.min(last, firstLine + delta));
		boolean moved = first != firstLine;
		firstLine = first;
		return moved;
	}

	public int getFirstLine() {
		return firstLine;
	}

	static Font font() {
		return Font.getDefaultFont();
	}

	protected void wrap() {
		Vector result = new Vector();
		Font font = font();
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int lastSpace = -1;
			while (end < text.length() && text.charAt(end) != '\n'
					&& font.substringWidth(text, start, end - start + 1) <= width) {
				if (text.charAt(end) == ' ') {
					lastSpace = end;
				}
				end++;
			}
			// When the line stopped at a character that would not fit, it breaks at the last space
			// after the start, and that space is skipped below.
			if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
				end = lastSpace;
			}
			// A single character wider than the label still takes a line of its own, so start
			// moves on at every pass.
			if (end == start && text.charAt(end) != '\n') {
				end++;
			}
			result.addElement(text.substring(start, end));
			start = end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
		}
		lines = new String[result.size()];
		result.copyInto(lines);
	}

	public void paint(Graphics g) {
		Font font = font();
		g.setFont(font);
		g.setColor(0x000000);
		int lineHeight = font.getHeight();
		// The max lets a label shorter than one line still draw its first line.
		for (int i = firstLine, top = 0; i < lines.length && top + lineHeight <= Math.max(height, lineHeight); i++, top += lineHeight) {
			if ((alignment & 1) != 0) {
				g.drawString(lines[i], width / 2, top, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(lines[i], 0, top, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (upIcon != null && firstLine > 0) {
			g.drawImage(upIcon.image, width, 0, Graphics.TOP | Graphics.RIGHT);
		}
		if (downIcon != null && firstLine + height / lineHeight < lines.length) {
			g.drawImage(downIcon.image, width, height, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
