/*
 * Draws a closed drop-down box showing the saved item's text and an arrow button, and, when open,
 * a popup of ListItem rows. The popup goes below the box, or above it if it would pass the
 * viewport bottom. getPaddingTop sets the row height, button size and box width, and layoutItems
 * lays out the rows and totals the popup height. An open list takes two draws: the first queues it
 * with the owner as a sprite, and the next paints the popup and clears the style background, which
 * afterPaint restores.
 */
package unnamed;

/**
 * A drop-down list. savedIndex is the item shown while closed, and highlightIndex is the highlight
 * while open. The highlight is committed to savedIndex only on close by action 5.
 */
public final class ScrollList
extends ListWidget
{

	private static ImageHolder arrowImage;
	private boolean open;
	/**
	 * Toggled on each onKeyPressed, so only the first, third, fifth and later odd calls dispatch
	 * the key.
	 */
	private boolean justOpened = true;
	/**
	 * Set by the first open draw and cleared by the next, so drawCell alternates between queuing
	 * and painting the popup.
	 */
	private boolean dragging;
	static{
		byte imageBuffer[] = Device.readResource("drop_arrow.png");
		arrowImage = Device.current().createImage(imageBuffer, 0, imageBuffer.length);
	}
	
	private int savedIndex;
	private int highlightIndex;
	/**
	 * Side of the square arrow button; getPaddingTop keeps it odd.
	 */
	private int scrollBarWidth;
	/**
	 * Total row height less the pixels that neighbouring rows share, set by layoutItems.
	 */
	private int contentHeight;
	/**
	 * Style background captured in layoutItems; afterPaint puts it back after an open draw clears
	 * it.
	 */
	private ImageHolder savedValue;
	public final int getWidth() {
		return super.width;
	}
	/**
	 * Returns the highlighted item, not the saved one, which is what ListItem.isSelected compares
	 * against.
	 */
	public final Item getSelectedItem() {
		return super.items[highlightIndex];
	}
	public final int getSelectedIndex() {
		return highlightIndex;
	}
	/**
	 * Overrides the width each row set in its own getPaddingTop, making every row one pixel
	 * narrower than the box.
	 */
	public final void setHeight(int height) {
		super.setHeight(height);
		ListItem l[] = (ListItem[])items;
		for(int i = 0; i < l.length; i++) {
			l[i].setHeight(height -1);
		}
	}
	
	public final void reload() {
		ListView.loadUrl(href);
	}
	
	/**
	 * Wraps around: with 5 items, 5 becomes 0 and -1 becomes 4.
	 */
	public final void selectItem(int idx){
		if(idx >= super.items.length) {
			idx = 0;
		}
		else if(idx <0) {
			idx = super.items.length - 1;
		}
		highlightIndex = idx;
	}
	public final void dispatchKey(int keyCode) {
		int action = Device.current().getKeyMap().actionOf(keyCode);
		// action 5 opens and closes the list, 4 and 3 move the highlight while it is open
		if(action == 5) {
			// Closing commits the highlight to savedIndex, which drawCell shows, and then runs the
			// href script.
			open = open == false;
			if(open) {
				highlightIndex = savedIndex;
			}
			else {
				savedIndex = highlightIndex;
				reload();
			}
		}
		else if(action == 4 && open) {
			selectItem(highlightIndex + 1);
		}
		else if(action == 3 && open) {
			selectItem(highlightIndex - 1);
		}
		else if(open) {
			open = false;
		}
		else {
			// With the list closed, other keys go to the owner's focus handling.
			FocusState fs = getOwnerDoc().getFocus();
			fs.handleKey(keyCode);
		}
		// Repaints after every key, even when nothing changed.
		getOwnerDoc().repaint();
	}
	public final void onKeyPressed(int keyCode) {
		if(justOpened) {
			dispatchKey(keyCode);
		}
		justOpened = justOpened == false;
	}

	public final void activate() {
      CommandListener doc = getOwnerDoc();
      FocusState fs = doc.getFocus();
      int keyCode = fs.keyCode;
      if(keyCode != 0) {
          Device keyMap = Device.current().getKeyMap();
          int action = keyMap.actionOf(keyCode);
          // The box's top shifted by the focus scroll offset; upward scrolling happens only when
          // this is negative.
          int top = y + fs.scrollOffset;
          // actions 3 and 1 scroll to an item above the view, 4 and 2 to one below it
          if((action == 3 || action == 1) && !fs.isLocked() && isOutOfView(doc.getViewportHeight(), fs.scrollOffset) && top < 0 && !fs.isAtEnd()) {
              // Scrolls by the amount the box sits above the view, e.g. a top of -12 scrolls up
              // 12.
              fs.scrollUp(0 - top);
          }
          else if((action == 4 || action == 2) && !fs.isAtEnd() && isOutOfView(doc.getViewportHeight(), fs.scrollOffset)) {
              // Box bottom in the same coordinates; a bottom of 330 in a 320 viewport scrolls down
              // 10.
              int bottomEdge = top + getItemCount();
              if(bottomEdge > doc.getViewportHeight() && !fs.isLocked()) {
                  fs.scrollDown(bottomEdge - doc.getViewportHeight());
              }
          }
      }
      active = true;
      ListView.loadUrl(focusScript);
  }
	
	public final void drawCell(GraphicsWrapper g, int top, int bottom, int x,
			int y, int textColor, int arrowColor, int borderColor,
			ImageHolder backgroundImage) {
		// getHeight holds the box width and getItemCount the row height; each loses 2 for the
		// inset.
		int width = getHeight() - 2;
		int height = getItemCount() - 2;
	
		g.setColor(textColor);
		// Fills the box area to the left of the arrow button.
		g.fillRect(x + 1, y + 1, width - scrollBarWidth + 1, height - 1);
		int bottomEdge = y + height;
		int rightEdge = x + width;
		drawImageArea(backgroundImage, g, x + 1,
				y + 1, width - scrollBarWidth + 1, height - 1);
		g.setColor(0x808080);
		g.drawRect(x + 1, y + 1, width - 1, height - 1);
		g.setColor(0x404040);
		g.drawRect(x + 2, y + 2, width - 3, height - 3);
		g.setColor(0xd4d0c8);
		g.drawLine(x + 2, bottomEdge, rightEdge, bottomEdge);
		g.drawLine(rightEdge, y + 2, rightEdge, bottomEdge);
		// Arrow button frame: a square of side scrollBarWidth at the right edge.
		g.drawRect(rightEdge - scrollBarWidth + 2, y + 3, scrollBarWidth - 4,
				scrollBarWidth - 3);
		g.setColor(0xd4d0c8);
		g.fillRect(rightEdge - scrollBarWidth + 4, y + 5, scrollBarWidth - 6,
				scrollBarWidth - 5);
		g.setColor(0x808080);
		g.drawLine(rightEdge - scrollBarWidth + 3, y + scrollBarWidth, rightEdge - 2, y
				+ scrollBarWidth);
		g.drawLine(rightEdge - 2, y + 4, rightEdge - 2, bottomEdge - 2);
		g.setColor(0xffffff);
		g.drawLine(x + 3, bottomEdge - 1, rightEdge - scrollBarWidth + 1, bottomEdge - 1);
		g.setColor(arrowColor);
		g.drawString(((ListItem[])super.items)[savedIndex].text, x + 4 + 1, y + 4);
		// Centres the arrow image inside the button area, shifted one pixel right and down.
		g.drawImage(arrowImage, (rightEdge - scrollBarWidth + 4)
				+ ((scrollBarWidth - 7 - arrowImage.getWidth()) / 2) + 1,
				(y + 5 + (scrollBarWidth - 6 - arrowImage.getHeight()) / 2) + 1);
		if(!dragging && open) {
			// the open list is drawn on the owner's next paint
			dragging = true;
			getOwnerDoc().queueSprite(this);
		}
		else if(open) {
			CommandListener doc = getOwnerDoc();
			FocusState fs = doc.getFocus();
			// The popup starts one pixel above the box's bottom edge so the borders overlap. If
			// box plus rows would pass the viewport, it starts contentHeight above the box
			// instead: with y 200, row height 25, contentHeight 100, offset 0 and viewport 300,
			// 325 > 300 gives 100.
			int dropY = y + (super.getItemCount() - 1);
			int popupHeight = super.getItemCount() + contentHeight;
			if(y + popupHeight + fs.scrollOffset > doc.getViewportHeight()) {
				dropY = y - contentHeight;
			}
			// y becomes the popup's top for the frame drawn after the rows.
			y = dropY < y ? dropY : y;
			ListItem menuSelect[] = (ListItem[])items;
			for(int i = 0; i < menuSelect.length; i++) {
				// A row is drawn selected only while this list is selected and that row is the
				// highlighted one.
				boolean selected = isSelected() && menuSelect[i].isSelected();
				int metrics[] = menuSelect[i].getStyleMetrics(selected);
				selected = isSelected() && menuSelect[i].isSelected();
				ImageHolder imagex = menuSelect[i].getStyleImage(selected);
				menuSelect[i].drawCell(g, x + 1, dropY, x, y, metrics[0], metrics[1], metrics[2], imagex);
				// Each following row starts one pixel before the previous one ends, so their
				// borders overlap.
				dropY+=menuSelect[i].getItemCount()-1;
			}
			if(borderColor != -1) {
				g.setColor(borderColor);
				g.drawRect(x, y, getHeight() - 1, popupHeight - 1);
			}
			// Clears the style background for the popup; afterPaint restores it from savedValue.
			Device.styles().styleFor(styleName).background = null;
			// Cleared so that the next draw of an open list queues it again.
			dragging = false;
			return;
		}
	}
	public final int getPaddingTop() {
		int boxWidth = 0;
		ListItem listItems[] = (ListItem[])items;

		if(listItems != null) {
			FontWrapper font = Device.styles().styleFor(styleName).font;

			int rowHeight = font.getLineHeight() + 4 + 3;
			scrollBarWidth = rowHeight - 4;
			if(scrollBarWidth%2 == 0) {
				rowHeight++;
				scrollBarWidth++;
			}
			setItemCount(rowHeight);
			int i = 0;
			for(; i < listItems.length; i++) {
			  	int length = listItems[i].getPaddingTop();
			  	boxWidth = length <= boxWidth ? boxWidth : length;
			}
			// Widest row text plus the button and 8 pixels of borders, e.g. 60 + 19 + 8 = 87.
			boxWidth += 1 + scrollBarWidth + 2 + 2 + 2 + 1;
			setHeight(boxWidth);
		}
		// Returns 0 without sizing anything when there are no items.
		return boxWidth;
	}
	public final void layoutItems() {
		contentHeight = 0;
		ListItem listItems[] = (ListItem[])items;

		if(listItems != null) {
			container.setFrameHeight(getItemCount());
			int index = 0;
			// Sums the row heights; 3 rows of 21 give 63, and contentHeight becomes 63 - 3 = 60.
			int totalMenuheight = 0;
			for(; index < listItems.length;) {
				if(index == savedIndex) {
					// Only the saved item is activated.
					listItems[index].activate();
				}
				listItems[index].owner = this;
				listItems[index].layoutItems();
				int length = listItems[index].getItemCount();
				totalMenuheight += length;
				index++;
			}
			// neighbouring items share one pixel of border
			contentHeight = totalMenuheight - (1 + (listItems.length - 1)*1);
		}
		// Captured on every layout so afterPaint can restore it after an open draw clears it.
		savedValue = Device.styles().styleFor(styleName).background;
	}
	public ScrollList(ListItem items[]) {
		super(items);
		wide = true;
		hidden = true;
	}
	/**
	 * Restores only while open, which matches drawCell clearing the background only while open.
	 */
	public final void afterPaint() {
		if(open) {
			Device.styles().styleFor(styleName).background = savedValue;
		}		
	}
}
