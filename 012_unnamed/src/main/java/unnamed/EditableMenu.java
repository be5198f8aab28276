package unnamed;

/** text item with a drop-down list of values to pick from
**/
public final class EditableMenu extends EditableItem {
	
	/** ItemList wrapped by this item */
	public ListWidget itemList = null;
	/** text restored when the selection is cancelled */
	private String originalText;
	
	private boolean editing;
	private boolean painted;
	private int cachedWidth;

	/** While its list is open, the item takes the up and down keys. */
	public final boolean isScrollable() {
		return editing;
	}

	public final int getIndex() {
		return getItemIndex();
	}

	public final void cancelEdit() {
		super.cancelEdit();
		setEditing(false);
		getOwnerDoc().repaint();
	}

	public final void relayoutItems() {
		// Entries added while itemList lays out are truncated back to the earlier count.
		int parentHeight = values.size();
		itemList.layoutItems();
		if (values.size() > parentHeight) {
			values.flush();
			values.truncate(parentHeight);
		}
		
		super.relayoutItems();
		
		//set the widths of this Item and of its drop-down menu
		setItemWidth(cachedWidth + 2);
		itemList.setWidth(cachedWidth);
	}

	public final int getPreferredWidth() {
		//use the wider of this Item and its submenu
		cachedWidth = super.getPreferredWidth();
		// The larger of the super width and itemList.getPaddingTop() is used.
		int listWidth = itemList.getPaddingTop();
		if (listWidth > cachedWidth)
			cachedWidth = listWidth;
		return cachedWidth;
	}

	public EditableMenu(String path, int w, int h, int color, ListWidget list) {
		super(path, w, h, color);
		cachedWidth = 0;
		editing = false;
		painted = false;
		originalText = null;
		itemList = list;
		// Label captured at construction so it can be restored when the selection is cancelled.
		originalText = item.getText();
	}

	private void setEditing(boolean edit) {
		// Nothing happens when the state is unchanged. Each change resets the list to item 0, and
		// leaving edit with an empty label marks the item unchanged.
		if (editing != edit) {
			editing = edit;
			itemList.selectItem(0);
			if (!editing) {
				itemList.clearEdit();
				if (item.getText().equals(""))
					setChanged(false);
			}
			getOwnerDoc().repaint();
		}
	}
	
	private void advanceInput() {
		//copy the selected list value to this item
		setText(((ItemArray)itemList.getSelectedItem()).getValue());
		setChanged(true);
	}

	public final void attachPanel(Frame c) {
		super.attachPanel(c);
		itemList.setContainer(c);
	}

	public final void paint(GraphicsWrapper g, int newWidth, int newHeight,
								int offsetX, int offsetY, int w, int h, int color, ImageHolder image) {
		super.paint(g, newWidth - 1, newHeight, offsetX - 1, offsetY, w, h, color, image);
		// Painting alternates: the first editing frame queues this item again, and the next frame
		// draws the drop-down and resets painted.
		if (!painted && editing) {
			painted = true;
			getOwnerDoc().queueSprite(this); //the drop-down is drawn on the next frame
		} else if (editing) {
			//draw the drop-down
			int[] iArray = itemList.getColors(getListIndex());
			ImageHolder listImage = itemList.getImage(getListIndex());
			itemList.drawCell(g, offsetX, offsetY + getItemIndex() - 1, offsetX, offsetY + getItemIndex() - 1,
					iArray[0], iArray[1], iArray[2], listImage);
			painted = false;
		}
	}

	/** handles a key event; while editing, keys move through the drop-down list
	 */
	public final void handleKey(int key) {
		int action = Device.getInstance().current().getGameAction(key);
		
		boolean restoreOriginal;
		Item[] itemArray = itemList.items;
		// While the list is active: action 5 commits the selected value, 4 moves down and wraps
		// from last to first, 3 moves up and reverts at index 0, and any other key reverts the
		// text. Commit and revert both end editing.
		if (editing && itemList.isActive()) {
			if (action != 5) {
				if (action == 4 || action == 3) {
					boolean changed = true;
					
					if (action == 4) {
						if (itemList.getSelectedIndex() == itemArray.length-1) {
							itemList.selectItem(0); //wrap back to top
							getOwnerDoc().repaint();
						} else
							itemList.dispatchKey(key);
					} else {
						if (itemList.getSelectedIndex() == 0) {
							//revert to original
							changed = false;
							setChanged(false);
							setText(originalText);
							setEditing(false);
						} else
							itemList.dispatchKey(key);
					}
					
					if (changed)
						advanceInput();
					
					return;
				}
				restoreOriginal = false;
				setChanged(false);
				setText(originalText);
			} else {
				//keep the selected value
				restoreOriginal = false;
				originalText = ((ItemArray)itemList.getSelectedItem()).getValue();
				setText(originalText);
			}
		} else {
			// While not in the list: action 4 during editing activates it at item 0, and action 5
			// opens the editor if the item is editable. Actions 1 to 5 stop after the super
			// handling, and any other key records the label and starts editing.
			if (editing && action == 4) {
				itemList.activate();
				itemList.selectItem(0);
				advanceInput();
				return;
			}
			if (action == 5 && editable) {
				openEditor();
				return;
			}
			super.handleKey(key);
			if (action == 1 || action == 2 || action == 3 || action == 4 || action == 5)
				return;
			originalText = item.getText();
			restoreOriginal = true;
		}
		
		setEditing(restoreOriginal);
	}
}
