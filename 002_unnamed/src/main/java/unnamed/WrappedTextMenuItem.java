/*
 * Screen that breaks a text into lines that fit its width, draws the lines visible from
 * scrollOffset, and adds a scrollbar when not all of them fit. The left and right soft keys run
 * selectAction and altAction, and a true result pushes parent. equals and hashCode use the lines,
 * both actions, softKeys and flags, but not the title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a menu item containing a string that wraps across multiple lines, and
// optionally is scrollable if necessary.
public final class WrappedTextMenuItem extends RemixScreen {

	/**
	 * Filled once by wrapText in the constructor and not changed after that.
	 */
	private String[] lines;
	private int scrollOffset;
	/**
	 * Built on first use by getBackgroundImage and reused afterwards.
	 */
	private Image backgroundImage;

	// softkey bits
	private final int softKeys;
	private final Action selectAction;
	private final int flags;
	private final Action altAction;

	public final void paint(final Graphics g) {
		final int nLines = this.visibleRows();
		int drawY = super.originY;
		final int drawX = super.originX + 8;
		final CustomFont font = getFont();

		// Draws at most visibleRows lines from scrollOffset. Example: height 100 and lineHeight 12
		// give 8 rows.
		for (int i = this.scrollOffset; (i < this.lines.length) && ((i - this.scrollOffset) < nLines); ++i) {
			font.drawString(g, this.lines[i], drawX, drawY, Graphics.LEFT | Graphics.TOP);
			drawY += font.lineHeight;
		}

		if (this.lines.length > nLines)
			this.paintScrollbar(nLines, g);
	}

	private void paintScrollbar(final int nLines, final Graphics g) {
		final int xOffset = 6;
		g.drawImage(getBackgroundImage(), super.width, super.originY, Graphics.TOP | Graphics.RIGHT);

		// draw handle
		g.setColor(204, 204, 204);

		// Handle length is the visible share of the track and its top is the scrolled share.
		// Example: 8 visible of 20 lines with height 100 gives 8 * 98 / 20 - 1 = 38, and
		// scrollOffset 5 gives a top of 5 * 100 / 20 + 1 = 26.
		final int scrollHandleHeight = nLines * (super.height - 2) / this.lines.length - 1;
		final int scrollHandleY = this.scrollOffset * super.height / this.lines.length + 1;

		// Fills the 6-pixel strip inset by one pixel on each side: x at width - 5, 4 pixels wide.
		g.fillRect(super.width - xOffset + 1, scrollHandleY, xOffset - 2, scrollHandleHeight);
	}

	public final void handleKey(final int keyCode, final long now) {
		if (keyCode == GameMenuCanvas.LEFT_SOFT_KEY)
			this.activate(this.selectAction);
		else if (keyCode == GameMenuCanvas.RIGHT_SOFT_KEY)
			this.activate(this.altAction);
	}

	public final void scrollDown(final long now) {
		// scrollDown lowers the offset toward the first line and stops at 0.
		this.scrollOffset = Math.max(0, this.scrollOffset - 1);
	}

	public final void scrollUp(final long now) {
		// scrollUp raises the offset, stopping where the last line sits in the last visible row;
		// if every line fits, the cap is 0.
		this.scrollOffset = Math.min(Math.max(0, this.lines.length - this.visibleRows()), this.scrollOffset + 1);
	}

	public final int getSoftKeys() {
		return this.softKeys;
	}

	public final int getFlags() {
		return this.flags;
	}

	public final boolean equals(final Object o) {
		if (o instanceof WrappedTextMenuItem) {
			final WrappedTextMenuItem other = (WrappedTextMenuItem) o;
			return (sameLines(other.lines, this.lines) &&
					other.selectAction.equals(this.selectAction) &&
					other.softKeys == this.softKeys &&
					other.altAction.equals(this.altAction) &&
					other.flags == this.flags);
		}
		return false;
	}

	public final int hashCode() {
		// Combines the same fields that equals compares, so equal items give equal hashes.
		int result = 29;
		for (int i = 0; i < this.lines.length; ++i)
			result = (37 * result) + this.lines[i].hashCode();
		result = (37 * result) + this.selectAction.hashCode();
		result = (37 * result) + this.softKeys;
		result = (37 * result) + this.altAction.hashCode();
		result = (37 * result) + this.flags;
		return result;
	}

	public WrappedTextMenuItem(final String title, final String text, final int softKeys,
			final Action selectAction, final int flags, final Action altAction,
			final RemixScreen parent) {
		super(title);
		this.softKeys = softKeys;
		this.selectAction = selectAction;
		this.flags = flags;
		this.altAction = altAction;
		this.parent = parent;

		this.scrollOffset = 0;
		// Runs after the fields are set; the wrap width depends on the screen width.
		this.wrapText(text);
	}

	/**
	 * Two passes: while lines is null the loop only counts lines, then the array is sized and
	 * wrapText calls itself to fill it. That second pass relies on a new TextWrapper giving the
	 * same line breaks. The wrap width leaves 8 pixels on each side plus the 6-pixel scrollbar.
	 */
	private void wrapText(final String text) {
		// leave room for both margins and the scroll bar
		final TextWrapper wrapper = new TextWrapper(getFont(), text,
				super.width - 16 - 6);
		int nLines = 0;
		int end = 0;
		int start = 0;
		while ((end = wrapper.nextLine()) != -1) {
			if (this.lines != null)
				this.lines[nLines] = text.substring(start, end);
			++nLines;
			start = end;
		}
		if (this.lines == null) {
			this.lines = new String[nLines];
			// now we know how many lines to expect, to run through again
			this.wrapText(text);
		}
	}

	private Image getBackgroundImage() {
		if (this.backgroundImage == null) {
			final int width = 6;
			// A 6-pixel column at full height, every pixel ARGB 0x88000000, which is translucent
			// black because alpha is processed.
			final int[] rgbData = new int[width * super.height];
			final int color = 0x88000000;

			for (int i = 0; i < rgbData.length; i++)
				rgbData[i] = color;

			this.backgroundImage = Image.createRGBImage(rgbData, width, super.height, true);
		}

		return this.backgroundImage;
	}

	private static CustomFont getFont() {
		return ScreenManager.getInstance().whiteOnBlackFont;
	}

	private int visibleRows() {
		// Integer division, so a partly visible last row is not counted.
		return super.height / getFont().lineHeight;
	}

	private void activate(final Action action) {
		// Runs the action; one that returns true goes back to parent if one is set.
		if (action.execute()) {
			if (this.parent != null)
				ScreenManager.getInstance().pushScreen(this.parent);
		}
	}

	/**
	 * Compares the arrays element by element with equals, so neither array may hold null entries.
	 */
	private static boolean sameLines(final String[] lines1, final String[] lines2) {
		if (lines1.length != lines2.length)
			return false;

		for (int i = 0; i < lines1.length; ++i) {
			if (!lines1[i].equals(lines2[i]))
				return false;
		}

		return true;
	}
}
