/*
 * Draws a vertical list of Command labels with one highlighted selection, scrolling one row at a
 * time as keys move that selection. items, cells and separators are parallel Vectors that addItem
 * keeps at the same length; they hold each command, its laid-out label line and whether a rule is
 * drawn under it. onKeyPressed moves selectedIndex and adjusts firstVisible and scrollOffset, and
 * paint then draws from firstVisible downward, adding a scrollbar when the rows exceed the height.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A menu that allows a user to choose an entry.
 */
public final class ScrollableList extends Widget implements ResultHandler {
	public final int getAnchor() {
		// Wide enough for the longest label plus three insets and 7 more pixels.
		return maxCellWidth + (inset * 3) + 7;
	}

	public final int itemCount() {
		return items.size();
	}

	public final int getCount() {
		// Also caches the total in scrollTotal, which paint passes to the scrollbar, so the bar
		// uses whatever this method last computed.
		scrollTotal = rowHeight() * items.size();
		return scrollTotal;
	}

	private int rowHeight() {
		return (WrappedText.getLineHeight() + gap + spacing);
	}

	public final TextLine currentCell() {
		return cellAt(currentIndex);
	}

	public final TextLine cellAt(final int i) {
		return (TextLine) cells.elementAt(i);
	}

	public final void clear() {
		maxCellWidth = 0;
		items.removeAllElements();
		cells.removeAllElements();
		separators.removeAllElements();
	}

	public final void setHeight(int height) {
		int rh = rowHeight();
		// Rounds down to whole rows so no partial row shows; with 20-pixel rows, a height of 95
		// becomes 80.
		height = (height / rh) * rh;
		super.setHeight(height);
	}

	public final void addItem(final Command item) {
		items.addElement(item);
		final TextLine entryText = WrappedText.makeLine(item.getLabel());
		cells.addElement(entryText);
		if (entryText.width > maxCellWidth)
			maxCellWidth = entryText.width;
		separators.addElement(Boolean.FALSE);
	}

	// Internal
	private Vector separators;
	private int firstVisible = -1;
	private int scrollTotal;
	private int scrollOffset = 0;
	private boolean scrollable;

	// Fields
	public Vector items;
	private Vector cells;
	public int currentIndex;
	public int maxCellWidth = 0;

	// Noarg Constructor
	public ScrollableList() {
		super();
		items = new Vector();
		cells = new Vector();
		separators = new Vector();
		setGap (3);
	}

	// State
	public int selectedIndex = 0;
	
	public final void reset() {
		clear();
		currentIndex = 0;
		selectedIndex = 0;
		firstVisible = -1;
	}

	public final void addItems(final Vector newItems, final boolean addSeperator) {
		if (newItems != null) {
			for (final Enumeration e = newItems.elements(); e.hasMoreElements();) {
				addItem((Command) e.nextElement());
			}

			if (addSeperator && newItems.isEmpty() == false)
				separators.setElementAt(Boolean.TRUE, separators.size() - 1);
		}
	}

	public final boolean onKeyPressed(final int key) {
		switch (key) {
		case 10:
			if (selectedIndex > 0) {
				selectedIndex--;
				if (selectedIndex < firstVisible)
					firstVisible--;
				// The view scrolls up one row only when the selection moves above the first
				// visible row.
				scrollOffset = firstVisible * rowHeight();
			}
			return true;
		case 11:
			if (selectedIndex < cells.size() - 1) {
				selectedIndex++;

				final int visibleRows = height / rowHeight();
				// With a 60-pixel height and 20-pixel rows, 3 rows fit. Moving from index 2 to 3
				// with firstVisible at 0 gives 3 - 3 >= 0, so the view scrolls to show rows 1 to
				// 3.
				if (selectedIndex - visibleRows >= firstVisible)
					firstVisible++;

				scrollOffset = firstVisible * rowHeight();

				return true;
			}
			return true;
		case 14:
		case 19:
			if (selectedIndex < items.size()) {
				final Command command = (Command) items.elementAt(selectedIndex);
				// After the selected command is saved, control falls through to default, so the
				// key is reported as not handled.
				command.save();
			}
		default:
			return false;
		}
	}

	public final void paint(final Graphics g) {
		int rowHeight = rowHeight();
		final int h = height;

		/* Reset Offset */
		if (selectedIndex == 0) {
			firstVisible = -1;
			scrollOffset = 0;
		}

		/* Reset Scrollable */
		if (rowHeight() * cells.size() > height) {
			scrollable = true;
			if (firstVisible ==  -1 && scrollable) {
				firstVisible = 0;
				// This is the last row index that can be first while the view stays full;
				// firstVisible is clamped to it.
				int count = (cells.size()) - 1 - height / rowHeight;
				if (firstVisible > count)
					firstVisible = count;
			}
		}
		else {
			scrollable = false;
			firstVisible = 0;
		}

		/* Fill Background */
		g.setColor(UiManager.highlightColor);
		g.fillRect(0, 0, width, h);

		/* Save Original Clip. */
		final int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		// Clips one pixel inside the top and bottom edges so rows do not paint over the border;
		// rows below the height are clipped rather than skipped.
		g.setClip(0,  1, width, h - 2);

		/* Draw the visible elements of the menu. */
		int idx=0;

		for (int c=firstVisible, s = cells.size();c<s; c++,idx++) {
			/* Default Text Color */
			int textClr = 0xff000000;

			/* Check Selected State */
			if (c == selectedIndex) {
				/* Draw Selection Box */
				UiManager.drawGradient (g, 1, 0 + (idx*rowHeight), this.width - 1, rowHeight, UiManager.frameColor, 0xff000000);
				/* Change text color */
				textClr = 0xffffffff;
				g.setClip(0,0,width - border,h);
			}

			// Draw Cell
			WrappedText.drawLine(g, (TextLine) cells.elementAt(c), textClr, inset, 0 + (idx*rowHeight) + gap);
			g.setClip(0,0,width,h);

			/* Add Separator */
			if (((Boolean) separators.elementAt(c)).booleanValue() == true) {
				g.setColor(0xff000000);
				g.drawLine (0, 0 + (idx*rowHeight) + rowHeight, width , 0 + (idx*rowHeight) + rowHeight);
			}
		}

		/* Restore Clip */
		g.setClip(clipX,clipY,clipW,clipH);

		/* Show Scrollbar (if applicable) */
		if (scrollable)
			UiManager.drawScrollBar(g, this.width - 7,1,this.height - 2, scrollTotal, scrollOffset);

		/* Add Border */
		g.setColor(0xff000000);
		g.drawRect(0, 0, width - 1, h - 1);
	}

	/** The list's rows are commands that run themselves; no response comes back to the list. */
	public final void handleResponse(final int requestCode, final Hashtable response) {
	}
}
