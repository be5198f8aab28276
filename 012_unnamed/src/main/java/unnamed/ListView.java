/*
 * Base widget of the page layout, holding its place, size, style name, link and focus script.
 * paintFrame checks visibility, reads style metrics and offsets, then calls the drawCell and
 * afterPaint hooks that subclasses override. Keys pass through dispatchKey to the owning
 * document's host, and activate runs the focus script once per layout. The same class also serves
 * as a vertical zoom scale through the ZoomControl constructor, layoutItems and paint, and,
 * through ensureSelf, as a background thread that trims the image cache.
 */
package unnamed;

public class ListView implements Paintable, Selectable, Runnable,
		FocusTarget {
	/**
	 * Shared instance made by ensureSelf; its private constructor starts the memory monitor
	 * thread.
	 */
	public static ListView instance;

	private int height;

	private int itemCount;

	/**
	 * Serves as the widget's vertical offset in the visibility checks and paintFrame, and as the
	 * selected slot of the zoom scale.
	 */
	public int selectedIndex;

	public ScriptEngine page;

	public boolean laidOut;

	/**
	 * Y offset of each zoom slot relative to the widget, filled by layoutItems.
	 */
	private int[] itemY;

	/**
	 * Last selectable zoom slot (7 from the zoom constructor); paintFrame also adds it to x as the
	 * cell's horizontal offset.
	 */
	public int maxItems;

	public boolean wide;

	public String href;

	public boolean enabled;

	/** Set by widgets that are laid out at the full width. */
	public boolean hidden;

	/** The row of the page that holds the widget. */
	public int row;

	/** Place of the widget on the page, or of a row in its drop-down list. */
	public int x;
	public int y;

	/** Set while the widget has the focus and takes keys. */
	public boolean active;

	public boolean marked;

	public String styleName;

	public Frame container;

	public int itemHeight;

	public int highlightColor;

	public int color;

	public String focusScript;

	public int width;

	public int anchor;

	public static void drawImageArea(ImageHolder image, GraphicsWrapper g, int x,
			int y, int horizontalAlign, int verticalAlign) {
		if (image != null)
			g.drawImage(image.subImage(0, 0, horizontalAlign, verticalAlign),
					x, y);
	}

	/**
	 * Returns true when any part of the widget overlaps 0..limit: its top is inside, its bottom is
	 * inside, or it covers the whole range. E.g. limit 100, offset -50, selectedIndex 0 and inner
	 * height 200 give top -50 and bottom 150, so the result is true.
	 */
	public final boolean isOutOfView(int limit, int offset) {
		if (isWithinBounds(limit, offset) || isWithinSpan(limit, offset))
			return true;
		int top = offset + selectedIndex;
		int bottom = top + container.getInnerHeight();
		if (top >= 0 || bottom <= limit)
			return false;
		return true;
	}

	/**
	 * True only when both the top and the bottom edge fall inside the range.
	 */
	public final boolean isInView(int limit, int offset) {
		if (isWithinBounds(limit, offset) && isWithinSpan(limit, offset))
			return true;
		return false;
	}

	public boolean isWithinBounds(int limit, int offset) {
		int top = offset + selectedIndex;
		if (top >= 0 && top < limit)
			return true;
		return false;
	}

	public boolean isWithinSpan(int limit, int offset) {
		// The bottom counts as inside when it equals limit, while the top must be below limit.
		int bottom = offset + selectedIndex + container.getInnerHeight();
		if (bottom > 0 && bottom <= limit)
			return true;
		return false;
	}

	// Trims memory whenever more than half of the heap is in use.
	public void run() {
		// Checks every 30 seconds, and exceptions are ignored so the loop keeps running.
		while (true) {
			try {
				// Percentage of the current heap in use; e.g. 30 free out of 100 total gives 70,
				// which triggers a trim.
				double usedPercent = 100.0
						- (double) Runtime.getRuntime().freeMemory()
						/ Runtime.getRuntime().totalMemory() * 100.0;
				if (usedPercent > 50.0)
					ImageCache.trimMemory();
				Thread.sleep(30000);
			} catch (Exception exception) {
			}
		}
	}

	public final ImageHolder getStyleImage(boolean b) {
		LayoutStyle style = Device.styles().lookupStyle(styleName);
		if (b)
			return style.getEffectiveBackground();
		return style.getEffectiveForeground();
	}

	/**
	 * Picks width and top when b is true, height and left otherwise. The third entry is the right
	 * value only when positionMode is 1, else -1; with b true it is then replaced by the bottom
	 * value. paintFrame treats a value other than -1 as a border color.
	 */
	public final int[] getStyleMetrics(boolean b) {
		LayoutStyle style = Device.styles().lookupStyle(styleName);
		int[] is = new int[3];
		is[0] = (b ? style.getWidthValue()
				: style.getHeightValue());
		is[1] = (b ? style.getTopValue() : style
				.getLeftValue());
		is[2] = (style.positionMode == 1 ? style.getRightValue()
				: -1);
		if (is[2] != -1 && b)
			is[2] = style.getBottomValue();
		return is;
	}

	/**
	 * Shifts the origin for the style's alignment. For example, width 100 and height 40 centered
	 * move x by 30, and inner height 50 with item count 10 centered move y by 20.
	 */
	public final int[] getStyleOffset(int x, int y) {
		LayoutStyle style = Device.styles().lookupStyle(styleName);
		int[] is = new int[2];
		is[0] = x;
		is[1] = y;
		if (style.horizontalAlign == "center") {
			int shiftX = (width - getHeight()) / 2;
			is[0] = x + shiftX;
		} else if (style.horizontalAlign == "right") {
			int shiftX = width - getHeight();
			is[0] = x + shiftX;
		}
		if (style.verticalAlign == "center") {
			int shiftY = ((container.getInnerHeight() - getItemCount()) / 2);
			is[1] = y + shiftY;
		} else if (style.verticalAlign == "bottom") {
			int shiftY = (container.getInnerHeight() - getItemCount());
			is[1] = y + shiftY;
		}
		return is;
	}

	public void onSelect(int index) {
	}

	public void drawCell(GraphicsWrapper g, int x, int y, int contentX,
			int contentY, int styleWidth, int styleTop, int borderColor, ImageHolder image) {
	}

	public void afterPaint() {
	}

	public final void paintFrame(GraphicsWrapper graphics, int x, int y,
			int clipHeight, int scrollY) {
		// The widget is drawn only if it overlaps the clip area, has a container, and has a
		// positive height and item count.
		int top = scrollY + y;
		if (isOutOfView(clipHeight + y, top) && container != null
				&& height > 0 && itemCount > 0) {
			int cellX = maxItems + x;
			int cellY = selectedIndex + top;
			int[] is = getStyleMetrics(isLaidOut());
			int[] offset = getStyleOffset(cellX, cellY);
			drawCell(graphics, cellX, cellY, offset[0], offset[1],
					is[0], is[1], is[2],
					getStyleImage(isLaidOut()));
			// Draws a border one pixel inside the cell's width and content height.
			if (is[2] != -1) {
				graphics.setColor(is[2]);
				graphics.drawRect(cellX, cellY,
						getWidth() - 1, getContentHeight() - 1);
			}
			afterPaint();
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getItemCount() {
		return itemCount;
	}

	public int getContentHeight() {
		return container.getInnerHeight();
	}

	public boolean isScrollable() {
		return false;
	}

	public boolean isLaidOut() {
		return laidOut;
	}

	/** Whether the widget has the focus. */
	public boolean isSelected() {
		// Compares against the focused item of the owning document.
		return getOwnerDoc().getFocus().focusedItem == this;
	}

	public final CommandListener getOwnerDoc() {
		return container.owner.focusHost;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public final void setHref(String string) {
		href = string;
	}

	public int getPaddingTop() {
		return 0;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public final void setPage(ScriptEngine page) {
		this.page = page;
	}

	public void setContainer(Frame container) {
		this.container = container;
	}

	public final void setLabel(String label) {
	}

	public final void setHint(String hint) {
	}

	public final void setCaption(String caption) {
	}

	public final void setTooltip(String tooltip) {
	}

	public final void setFocusScript(String focusScript) {
		this.focusScript = focusScript;
	}

	public void invalidate() {
		laidOut = false;
	}

	/**
	 * Runs the focus script once after each invalidate, and only when the registry has finished
	 * loading.
	 */
	public void activate() {
		if (!laidOut) {
			laidOut = true;
			if (Application.getInstance().registry.loaded)
				loadUrl(focusScript);
		}
	}

	public void setActive(boolean active) {
	}

	/** Whether the item takes the clear key itself rather than going back. */
	public boolean handlesSelect() {
		return false;
	}

	public void keyRepeated(int key) {
	}

	public void onKeyPressed(int key) {
		dispatchKey(key);
	}

	/**
	 * A key that maps to code 5 first reloads the link's script; every key is then forwarded to
	 * the owning document's host.
	 */
	public void dispatchKey(int key) {
		if (Device.getInstance().getKeys().keyAt(key) == 5)
			reload();
		getOwnerDoc().getHost().inputPressed(key);
	}

	/**
	 * Builds a ScriptEngine from the string and executes it; failures are printed to standard
	 * error and not passed on.
	 */
	public static void loadUrl(String string) {
		ScriptEngine doc = new ScriptEngine(string, false);
		try {
			doc.execute();
		} catch (Exception exception) {
			System.err.println(exception.getMessage());
		}
	}

	public void reload() {
		loadUrl(href);
	}

	// Creates the shared instance, which starts the memory monitor thread.
	public static void ensureSelf() {
		if (instance == null)
			instance = new ListView(false, false);
	}

	/**
	 * selectedIndex stays within 0..maxItems, i.e. 8 positions with the default of 7.
	 */
	public void selectNext() {
		if (selectedIndex < maxItems)
			selectedIndex++;
	}

	public void selectPrevious() {
		if (selectedIndex > 0)
			selectedIndex--;
	}

	/**
	 * True when the selected slot differs from the current zoom level held in itemCount.
	 */
	public boolean hasSelectionChanged() {
		if (selectedIndex != itemCount)
			return true;
		return false;
	}

	/**
	 * Zoom scale: itemCount holds the current level, which paint highlights in red, and the
	 * selection starts on it.
	 */
	public ListView(ZoomControl display, int itemCount, int height) {
		highlightColor = 0xFF0000;
		color = 0xBBBBBB;
		maxItems = 7;
		this.itemCount = itemCount;
		selectedIndex = itemCount;
		this.height = height;
	}

	/**
	 * Both flags are ignored; the thread runs run() at priority 1, the lowest Java thread
	 * priority.
	 */
	private ListView(boolean bool, boolean monitor) {
		Thread thread = new Thread(this);
		thread.setPriority(1);
		thread.start();
	}

	/**
	 * The -1 values mark color, anchor and width as unset.
	 */
	public ListView(boolean bool) {
		color = -1;
		anchor = -1;
		itemHeight = 1;
		width = -1;
	}

	/**
	 * height, itemCount and highlightColor are also marked unset, and the widget starts enabled.
	 */
	public ListView() {
		this(false);
		height = -1;
		itemCount = -1;
		highlightColor = -1;
		enabled = true;
	}

	/**
	 * Values of 1 or less leave the current item height as it is.
	 */
	public final void setItemHeight(int itemHeight) {
		if (itemHeight > 1)
			this.itemHeight = itemHeight;
	}

	/**
	 * Splits the height left after the plus and minus icons into maxItems + 1 slots, rounding up
	 * past half. For example, height 202 with 20-pixel icons leaves 162 and 8 slots, so share =
	 * 20. The item height is 142/8 = 17, and the remainder check gives 1775 % 100 = 75, so it
	 * becomes 18. The first y is 2 + 20 + 18 - 4 = 36.
	 */
	public void layoutItems() {
		int slots = maxItems - 0 + 1;
		itemY = new int[slots];
		int divisor = slots;
		int share = ((height - ZoomControl.getPlusIcon()
				.getHeight() - ZoomControl.getMinusIcon()
				.getHeight()) / divisor);
		itemHeight = ((height
				- ZoomControl.getPlusIcon().getHeight()
				- ZoomControl.getMinusIcon().getHeight() - share) / divisor);
		if (((height - ZoomControl.getPlusIcon().getHeight()
				- ZoomControl.getMinusIcon().getHeight() - share) * 100 / divisor)
				% 100 > 50)
			itemHeight++;
		int position = 2 + ZoomControl.getPlusIcon().getHeight() + itemHeight
				- 3 - 1;
		for (int index = 0; index < itemY.length; index++) {
			itemY[index] = position;
			position += itemHeight;
		}
		laidOut = true;
	}

	/**
	 * Draws a 14-pixel white strip with a line on its right, then a 6x3 marker per slot. The
	 * current level uses highlightColor and the selected slot is boxed. The plus icon goes at the
	 * top and the minus icon below the last slot.
	 */
	public void paint(GraphicsWrapper g, int x, int y) {
		if (!laidOut)
			layoutItems();
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, 6 + 6 + 2, height);
		g.setColor(0);
		g.drawLine(x + 8 + 6, y, x + 8 + 6, y + height);
		for (int i = 0; i < itemY.length; i++) {
			g.setColor(color);
			if (i == itemCount)
				g.setColor(highlightColor);
			g.fillRect(x + 4, y + itemY[i], 6, 3);
			g.setColor(0);
			g.drawRect(x + 4, y + itemY[i], 6, 3);
			if (i == selectedIndex) {
				g.setColor(0);
				g.drawRect(x + 4 - 2, y + itemY[i] - 2, 6 + 4,
						3 + 4);
			}
		}
		g.drawImage(ZoomControl.getPlusIcon(), x + 2, y + 2);
		g.drawImage(ZoomControl.getMinusIcon(), x + 2, y
				+ itemY[itemY.length - 1] + itemHeight);
	}
}
