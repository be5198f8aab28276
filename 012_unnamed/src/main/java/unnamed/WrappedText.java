package unnamed;

import java.util.Vector;

/**
 * Text cell that supports a simple word wrap.
 */
public class WrappedText extends ListView {

	/**
	 * Text, one string per line.
	 */
	private Vector lines;
	/**
	 * Keep the whole text on a single line, without word wrap.
	 */
	private boolean keepLines;
	/**
	 * Contained data.
	 */
	public String text;
	/**
	 * Fills the background of the cell when drawing.
	 */
	public boolean wrapText = true;

	/**
	 * Initializes a wrapped cell. Set the data string and the keepLines flag.
	 */
	public WrappedText(String txt, boolean keepLines) {
		text = txt;
		this.keepLines = keepLines;
	}

	/**
	 * Split text in the different lines that it will display. In this phase of
	 * the rendering, the model doesn't know the width of the cell yet (or the
	 * font), and will output each word in a new line.
	 */
	public final void splitText() {
		lines = new Vector();

		// Entities are matched case-insensitively and padded with spaces so the tokenizer returns
		// each one as its own token; for example "a&nbsp;b" becomes "a &nbsp; b".
		StringBuffer paddedText = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			boolean appendChar = true;
			char c = text.charAt(i);
			if (c == '&') { // check if an nbsp follows.
				if (text.regionMatches(true, i, "&nbsp;", 0, "&nbsp;"
						.length())) {
					paddedText.append(" &nbsp; "); // add spaces to force
					// a word wrap
					// conversion

					i += "&nbsp;".length() - 1; // advance the index of the
					// length of the nbsp string.
					appendChar = false;
				} else if (text.regionMatches(true, i, "&br;", 0, "&br;"
						.length())) {
					paddedText.append(" &br; "); // add spaces to force a
					// word wrap conversion
					i += "&br;".length() - 1; // advance the index of the
					// length of the br string.
					appendChar = false;
				}
			}
			if (appendChar) {
				paddedText.append(c);
			}
		}
		lines = new Vector();
		// Empty text still yields one empty line, so the cell keeps one line of height.
		if (text.length() == 0)
			lines.addElement(text);
		else if (text.equals("&br;")) {
			// A text that is only "&br;" becomes an empty line, followed by a "&br;" marker unless
			// keepLines is set.
			lines.addElement("");
			if (!keepLines)
				lines.addElement("&br;");
		} else {
			FocusState tokens = new FocusState(paddedText.toString(), " ");
			while (tokens.hasMoreElements()) {
				String token = tokens.nextToken();
				if (token.equals("&nbsp;") || token.equals("&br;")) {
					if (lines.size() > 0) {
						String current = (String) lines.lastElement();
						// The previous word loses its trailing space before an entity; a " " or
						// "&br;" entry has no trailing space to remove.
						if (!current.equals(" ") && !current.equals("&br;")) {
							String s = current.substring(0,
									current.length() - 1); // remove the last
							// space
							lines.removeElementAt(lines.size() - 1);
							lines.addElement(s);
						}
					}
					if (token.equals("&nbsp;"))
						lines.addElement(" ");
					else
						lines.addElement("&br;");
				} else {
					// A word keeps one trailing space only when more text follows, so joined words
					// stay separated and the last word has no trailing space.
					if (tokens.hasDelimiterNext())
						lines.addElement(token + " ");
					else
						lines.addElement(token);
				}
			}
			// With keepLines, all pieces are joined into one line and the "&br;" markers are
			// dropped.
			if (keepLines) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < lines.size(); i++) {
					String line = (String) lines.elementAt(i);
					if (!line.equals("&br;"))
						buf.append(line);
				}
				if (buf.charAt(buf.length() - 1) == ' ')
					buf.deleteCharAt(buf.length() - 1); // delete the last space
				lines.removeAllElements();
				lines.addElement(buf.toString());
			}
		}
	}

	/**
	 * Draws this cell and include the word wrap.
	 * 
	 * @param x
	 *            placement of the x coord of the upper left corner of the Cell.
	 * @param y
	 *            placement of the y coord of the upper left corner of the Cell.
	 * @param xText
	 *            placement of the x coord of the upper left corner of the text
	 *            area.
	 * @param yText
	 *            placement of the y coord of the upper left corner of the text
	 *            area.
	 */
	public void drawCell(GraphicsWrapper g, int x, int y, int xText, int yText,
			int background, int foreground, int w, ImageHolder back) {
		if (lines != null) {
			if (wrapText) {
				g.setColor(background);
				g.fillRect(x, y, width, container.getFrameHeight());
				drawImageArea(back, g, x, y, width, container.getFrameHeight());
			}

			FontWrapper f = Device.current().styleFor(styleName).font; // ask the style
			g.setFont(f);
			g.setColor(foreground);
			// Each line advances by the line height minus 1, so lines overlap by one pixel;
			// layoutItems uses the same spacing when it sets the frame height.
			int yLine = 1;
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), xText + 1, yText
						+ yLine);
				yLine += f.getLineHeight() - 1;
			}
		}
	}

	/**
	 * Width of the longest line plus a margin, limited by the owner.
	 * 
	 * @return Width of the longest line plus 2, at most the owner's value
	 *         minus 2.
	 */
	public int getPaddingTop() {
		// This calls splitText, which replaces any wrapped lines with unwrapped words. Example: a
		// longest line of 98 gives 100; if the owner's value is 90, the result is 88.
		int longestLine = 0;
		if (text != null) {
			splitText();
			FontWrapper f = Device.current().styleFor(styleName).font; // ask the style
			for (int i = 0; i < lines.size(); i++) {
				int strW = f.stringWidth((String) lines.elementAt(i));
				if (strW > longestLine)
					longestLine = strW;
			}
		}
		longestLine += 2; // margin
		if (longestLine > getOwnerDoc().getTextWidth() - 2)
			longestLine = getOwnerDoc().getTextWidth() - 2;
		return longestLine;
	}

	/**
	 * Line count of the text after wrapping.
	 * 
	 * @return Number of lines.
	 */
	public final int getLineCount() {
		// Before splitText has run, the cell counts as one line.
		if (lines != null)
			return lines.size();
		else
			return 1; // just one line.
	}

	/**
	 * Read a single line.
	 * 
	 * @param line
	 *            Index of the line.
	 * @return The requested line.
	 */
	public final String getLine(int line) {
		// Returns null for any index past the last line.
		if (lines != null && line <= lines.size() - 1)
			return (String) lines.elementAt(line);
		else
			return null;
	}

	/**
	 * Wrapping algorithm. Splits and joins lines depending on the cell width
	 * that has been set earlier by the container.
	 */
	public void layoutItems() {
		// The current index is kept whenever a line is split or joined, so the changed line is
		// checked again; the index advances only when nothing changes.
		if (lines != null) {
			int line = 0;
			FontWrapper f = Device.current().styleFor(styleName).font; // ask the style
			// The minimum width starts at the width of the first unwrapped line.
			int cellMinWidth = f.stringWidth((String) lines.elementAt(line));
			int wrapWidth = width;
			while (line < lines.size()) {
				String l = (String) lines.elementAt(line);
				// A line is split when its width plus 2 exceeds the wrap width. Characters move
				// one at a time from its end into a new line inserted after it.
				if (!keepLines && f.stringWidth(l) + 2 >= wrapWidth) {
					String currentLine = (String) lines.elementAt(line);
					if (f.stringWidth(currentLine) + 2 > wrapWidth) { // char by
						// char
						// conversion
						StringBuffer stringToRemove = new StringBuffer(
								currentLine);
						StringBuffer movedString = new StringBuffer();
						while (f.stringWidth(stringToRemove.toString()) + 2 >= wrapWidth) {
							int insertPlace = stringToRemove.length() - 1;
							movedString.insert(0, stringToRemove
									.charAt(insertPlace));
							stringToRemove.delete(insertPlace,
									insertPlace + 1);
						}
						lines.removeElementAt(line);
						lines.insertElementAt(stringToRemove.toString(), line);
						lines.insertElementAt(movedString.toString(), line + 1);
					}
					// If the line could not be shortened (its width plus 2 equals the wrap width
					// exactly), wrapping stops here. This keeps the loop from checking the same
					// line forever.
					if (l.equals((String) lines.elementAt(line)))
						break;
					continue; // the line was split, check it again
				} else if (line + 1 < lines.size()) { // join with the next line.
					String nextLine = (String) lines.elementAt(line + 1);
					if (l.equals("&br;"))
						lines.setElementAt("", line);
					else if (!nextLine.equals("&br;")) {
						// The joined width is measured with an extra space as margin, and the
						// lines join only if that width is below the wrap width.
						int strW = f.stringWidth(l + " " + nextLine) + 2;
						if (strW < wrapWidth) {
							String s = l + nextLine;
							lines.setElementAt(s, line);
							lines.removeElementAt(line + 1);
							if (strW > cellMinWidth)
								cellMinWidth = strW; // update the min width.
							continue;
						}
					} else
						lines.removeElementAt(line + 1);
				} else
					break;
				line++;
			}
			// Stores the widest joined line plus 2.
			setHeight(cellMinWidth + 2);
			// Example: 3 lines with a line height of 12 give 12*3 + 2 - 2 = 36, which matches the
			// one-pixel overlap in drawCell.
			int cellMinHeight = f.getLineHeight() * lines.size() + 2;
			if (lines.size() > 1)
				cellMinHeight -= (lines.size() - 1) * 1;
			container.setFrameHeight(cellMinHeight);
			setItemCount(cellMinHeight);
		}
	}
}
