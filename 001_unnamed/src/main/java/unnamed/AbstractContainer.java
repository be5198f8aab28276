package unnamed;

import java.util.Vector;

////////////////////////////////////////////////////////////////
/**
/*
/*****************************************************************
/* A class which groups together a number of Items on a 
/* single screen, managing their layout. This class
/* tracks a "selected" Item, and when the Container gains focus
/* the selected Item gains focus. 
/**
/***************************************************************/
public abstract class AbstractContainer extends AbstractWidget implements ItemContainer {

	/** Does the Container need to be redrawn? */
	public boolean needsRedraw = true;
	
	/** The collection of managed items */
	public Vector items = new Vector();

	/** The currently selected Item */
	public int selectedIndex = -1;

	/** The handler that lays out the items */
	public Task handler;
	
	/** Flag indicating the layout needs to be refreshed */
	public boolean layoutValid = true;

	/** The list screen that holds this container, if any. */
	public GameScreenCanvas owner;

	/** If <code>true</code>, the selection is allowed to wrap from one end to the other. */
	public boolean wrapAround = false;
	
	/**
	 * The minimum sizes start at the largest int values. getMinWidth and getMinHeight also report
	 * 2147483646 when a minimum is zero.
	 */
	public AbstractContainer(int theId, Window theApiFactory) {
		super(theId, theApiFactory);

		handler = theApiFactory.getPalette(2);

		minWidth = Integer.MAX_VALUE;
		minHeight = 2147483646;
	}

	/**
     * Adds the specified item to the end of this container's list of items.
     * @param item the item to be added.
     */
	public void addItem(Item item) {
		
		// The item is bound to this container before it is stored, and the layout is then marked
		// for refresh on the next paint.
		item.setFont(this);
		this.items.addElement(item);
		this.setEditable(true);
	}	

	/** A page of a screen: events climb to the screen, and the page is a root container of it. */
	public final void setOwner(GameScreenCanvas owner) {
		this.owner = owner;
		setStyle(owner);
	}

	/**
     * Returns the Item at the supplied index.  If the index is out of range, null is returned.
     * @param index the position of the item to be returned.
     * @return the selected item, or null if the index is out of range.
     */
	public final Item getItem(int index) {
		// Anything outside 0 to size - 1 gives null, so callers may pass -1 or the item count.
		if(index < this.items.size() && index >= 0) {
			return (Item)this.items.elementAt(index);
		}
		return null;
	}
	
	/** 
	 * Returns the number of Items currently in this Container.
     * @return The Item count for this Container.
     */
	public final int getItemCount() {
		return (this.items == null) ? 0 : this.items.size();
	}
	
	/**
     * Returns the currently selected Item in this Container.
     * @return The currently selected Item, or <code>null</code> if no Item is selected.
     */
	public final Item getCurrent() {
		
		if (selectedIndex == -1) {
			return null;
		}
		
		return getItem(selectedIndex);
	}
	
	/**
     * Returns the selected index in this Container.
     * @return The currently selected index, if no Item is selected this method
     * will return <code>-1</code>.
     */
	public final int getSelectedIndex() {
		return selectedIndex;
	}
	
	public final Task getLayout() {
		return handler;
	}
	
	/**
	 * This inserts rather than replaces, shifting later items up by one. The selection is bumped
	 * so it stays on the same item. For example, with selection 2, inserting at 1 makes the
	 * selection 3.
	 */
	public void setItem(int theIndex, Item theItem) {

		theItem.setFont(this);

		this.items.insertElementAt(theItem, theIndex);
		this.setEditable(true);

		// Take care of the "selected" index
		if (theIndex <= this.selectedIndex) {
			this.selectedIndex++;
		}
	}
	
	public void clearItems2() {

		this.items.removeAllElements();
		// After clearing, nothing is selected and the layout reruns on the next paint.
		this.selectedIndex = -1;
		this.setEditable(true);
	}
	
	/**
     * Selects the Item at the supplied index and notifies the parent if the
     * selection changed.
	 * @param index the index to select, or <code>-1</code> to clear the selection.
     */
	public final void setSelectedIndex(int index) {
		
		selectIndexNotify(index, true);
	}	
	
	/**
	 * -1 clears the selection. Any index past the end is clamped to the last item, so on an empty
	 * container it becomes -1. A change notification is sent only when the final index differs
	 * from the starting one.
	 */
	public void selectIndexNotify(int index, boolean notify) {
		
		int originalIndex = this.selectedIndex;

		// Clearing the selection?
		if (index == -1) {
			// Hide the selection
			Item currentItem = this.getCurrent();
			if (currentItem != null) {
				currentItem.reset();
			}
			this.selectedIndex = index;
		} 
		else {

			// Clamp the index to the last item
			if (index >= this.items.size()) {
				index = this.items.size() - 1;
			}
			
			// Get the currently selected Item
			Item currentItem = this.getCurrent();

			// Did we switch items?
			if (this.selectedIndex != index) {
				
				// Deselect the Item we may have been on
				if (currentItem != null) {
					currentItem.reset();
				}				
				
				// Update the selection
				this.selectedIndex = index;
				
				// Ensure the Item receives focus
				currentItem = this.getCurrent();
				if (currentItem != null && currentItem.isEnabled() && 
					currentItem.isSelected() && currentItem.isFocusable()) {
					// Notify the Item
					currentItem.invalidate();
				}
			}
		}
		// This compares against the clamped index, so a request past the end that lands on the
		// already selected last item sends nothing.
		if (notify && originalIndex != index) {
			notifySelectionChanged();
		}
	}	
	
	/**
     * Moves the selection to the first selectable Item.
     */
	public final void moveNext() {

		// Reset selection
		this.selectedIndex = -1;

		// Move to the next selectable Item
		this.setFlag(2, false);

		// Was there an Item currently selected?
		Item currentItem = this.getCurrent();
		
		// If its a container then allow it to follow
		if (currentItem instanceof ItemContainer) {
			((ItemContainer)currentItem).moveNext();
		}		
	}
	
	/**
     * Notifies the ActionListener(screen) that the selection has changed.
     */
	private void notifySelectionChanged() {
		
		// Event 4, 1 is built for the parent with this container as payload. It travels up through
		// handleKey to the owner or the parent.
		ActionEvent on = window.createEvent(4, 1, this.getParent());
		on.payload = this;
		this.handleKey(on);
	}	
	
	/**
     * Sets the handler used to lay out the items.
     * @param theListener the new handler.
     */
	public final void setListener(Task theListener) {
		this.handler = theListener;
	}
	
	/**
	 * The order is: the selected item first, then the superclass, then this container's own
	 * previous/next handling. A false result lets an unmoved key bubble out to the enclosing
	 * container.
	 */
	public boolean handleEvent(ActionEvent theEvent) {
		boolean ret = false;		
		Item currentItem = this.getCurrent();
		if (currentItem != null) {
			ret = currentItem.handleEvent(theEvent);
		}
		if (!ret) {
			ret = super.handleEvent(theEvent);
		}
		
		// Navigation back out of this Container?  Have to do this at the
		// end of the event pipeline because the handleKey() calls
		// are passed through the entire widget hierarchy
		if (!ret) {
			// Only events with value 2 are checked against the previous and next keys. Moving uses
			// follow true, so the parent is notified.
			if (theEvent.value == 2) {
				if (theEvent.action == window.getTimer().getRightSoftKey()) {
					ret = this.setFlag(1, true);
				}
				else if (theEvent.action == window.getTimer().getFireKey()) {
					ret = this.setFlag(2, true);
				}
			}
		}
		return ret;
	}
	
	/** 
	 * Validates the current selection, if the current one is no
	 * longer selectable the next selectable one (if any) will
	 * take the focus 
     */
	public final void validateSelection() {
		
		// If there isn't a selection then find one!
		if (this.selectedIndex == -1) {
			this.moveSelectionInternal(2, false, false);
		} 
		else {
			// Verify the Item is still selected, list selectable, etc
			Item currentItem = this.getCurrent();
			if (currentItem != null) {				
				if (!currentItem.isSelected() || !currentItem.isEnabled() || !currentItem.isFocusable()) {
					this.moveSelectionInternal(2, false, false);
					
					// NOTE: this method resets the currentItem, so must
					// re-call getCurrent() to make sure the item state
					// is valid before proceeding
					currentItem = this.getCurrent();
					// A failed forward search leaves the selection on the same unusable item, so
					// this check sends the search backward instead.
					if (currentItem != null && (!currentItem.isSelected() || !currentItem.isEnabled() || !currentItem.isFocusable())) {
						this.moveSelectionInternal(1, false, false);
					}
				}
			}
		}
		
	}	
	
	/**
	 * Work is done only when forced or dirty. The steps run in order: fix the selection, rerun the
	 * layout handler, paint the background, paint each item, then paint the overlay.
	 */
	public void paintTo(GraphicsCanvas theCanvas, boolean theForceRendering) {

		// See if the Form needs redraw?
		if (theForceRendering || dirty) {

			// Ensure the selection isn't in a wierd state
			this.validateSelection();

			// Do we need to refresh the layout?
			if (this.layoutValid && this.handler != null) {
				// layoutValid true means the layout must be recomputed. It is not cleared here.
				this.handler.run(this);
			}

			// Redraw the layer re-using the Canvas
			if (theForceRendering || this.needsRedraw) {
				// The background is repainted only on a forced paint or after markAllDirty has set
				// needsRedraw.
				this.paintLayer(theCanvas);
				this.needsRedraw = false;
			}

			// Render the Items
			for (int i = 0; i < this.items.size(); i++) {

				// Grab this Item
				Item currentItem = (Item)this.items.elementAt(i);

				// Skip disabled Items and Items that need no repaint
				boolean dirty = currentItem.isEmpty();
				if (!currentItem.isEnabled() || (!dirty && !theForceRendering)) {
					continue;
				}

				int x = currentItem.getX();
				int y = currentItem.getY();
				int width = currentItem.getWidth();
				int height = currentItem.getHeight();
				// Each item paints with the origin moved to its position and clipped to its size.
				// reset and setOrigin(-x, -y) follow every item so the next one starts from the
				// same canvas state.
				theCanvas.setOrigin(x, y);
				theCanvas.clipRect(0, 0, width, height);
				currentItem.paintTo(theCanvas, theForceRendering);
				theCanvas.reset();
				theCanvas.setOrigin(-x, -y);
			}
			
			// Poke the overlay in
			this.paintOverlay(theCanvas);
		}

		// This is cleared even when nothing was painted, so a later unforced paint does nothing
		// until the container is marked dirty again.
		this.dirty = false;
	}

	/**
     * Paints over the Items once they are drawn; does nothing by default.
	 * @param theCanvas The canvas use for rendering.
     */
	protected void paintOverlay(GraphicsCanvas theCanvas) {
	}
	
	/*
     * Retrieves the font used for rendering from the parent page 
     */
	public final TextLayoutSource getFontStyle() {
		
		if (this.owner != null) {
			return this.owner.getTextLayout();
		}
		return null;
	}
	
	/**
     * Marks the this item dirty hence requiring a repaint.
     */
	public void invalidate() {
		
		super.invalidate();

		// Need to follow the current Item?
		Item currentItem = this.getCurrent();
		if (currentItem != null) {
			currentItem.invalidate();
		}
	}	
	
	public void reset() {
		
		super.reset();

		// Need to follow the current Item? It is marked dirty only: its own reset climbs back up here.
		Item currentItem = this.getCurrent();
		if (currentItem != null) {
			currentItem.clearItems();
		}
	}
	
	public final void setAlign(int theAlignFlag) {
		super.setAlign(theAlignFlag);
		// Alignment changes the layout, so the handler reruns on the next paint.
		this.layoutValid = true;
	}
	
	public void setSpacing(int theSpacing) {
		super.setSpacing(theSpacing);
		// Spacing changes the layout, so the handler reruns on the next paint.
		this.layoutValid = true;
	}
	
	/** Checks the layout state of this Form, if editable then
     * the layout has to be refreshed 
	 * @return true if the layout needs to be refreshed
     */
	public final boolean isEditable() {
		return this.layoutValid;
	}

	/**
     * Marks this form editable or not. Has the effect of triggering a layout
     * refresh and a redraw. A form is editable when dynamic contents are
     * changed, either replaced or reconstructed.
	 * @param editable if <code>true</code>, display marked as editable.
     */
	public final void setEditable(boolean editable) {
		// Only a true value propagates. It goes to the owner, or, when there is no owner, to the
		// parent through setVisibleFlag.
		this.layoutValid = editable;
		if (this.layoutValid) {
			if (this.owner != null) {
				this.owner.setEditable(true);
			} 
			else {
				if (this.getParent() != null) {
					this.getParent().setVisibleFlag(true);
				}
			}
		}
	}	
	
	/**
     * Marks the layout of this Container and of all child Containers for refresh.
     */
	public final void refreshLayout() {

		// Mark the layout dirty so we re-size with the new available boundaries
		this.layoutValid = true;
		// This recurses so that nested containers also recompute their layouts on their next
		// paint.
		for (int i = 0; i < this.getItemCount(); i++) {
			Object theItem = this.getItem(i);
			if (theItem instanceof ItemContainer) {
				((ItemContainer)theItem).refreshLayout();
			}
		}
	}
	
	public final void markAllDirty() {
		// Forces the background to repaint on the next paint. Nested AbstractContainer children are
		// handled recursively and other items get clearItems.
		this.needsRedraw = true;
		this.clearItems();

		// Poke them into each child layer too
		for (int i = 0; i < this.getItemCount(); i++) {
			Item theItem = this.getItem(i);
			if (theItem instanceof AbstractContainer) {
				((AbstractContainer)theItem).markAllDirty();
			} 
			else {
				theItem.clearItems();
			}
		}
	}
	
	public final int getMinWidth() {
		
		return (this.minWidth == 0) ? 2147483646 : this.minWidth;
	}
	
	public final int getMinHeight() {
		
		return (this.minHeight == 0) ? 2147483646 : this.minHeight;
	}	
	
	/**
     * It isn't enough to send the KeyPressed call only to the 
     * ActionListener since we need also send the events up and down the
     * hierarchy eg.  items -> childform -> form.
     */
	public final boolean handleKey(ActionEvent theEvent) {

		// The event climbs to the owner if there is one, otherwise to the parent. A detached
		// container returns false.
		if (this.owner != null) {
			return this.owner.handleKey(theEvent);
		}
		else if (this.getParent() != null) {
			return this.getParent().handleKey(theEvent);
		}
		return false;
	}	
	
	/**
     * Finds the next selectable Item from the current one
     * @return The next selectable index or <code>-1</code> if none
     * is found
     */
	public final int findNextSelectable() {

		// Searches strictly after the selection. From -1 the search starts at item 0.
		for (int i = this.selectedIndex+1; i < this.getItemCount(); i++) {

			Item theItem = this.getItem(i);
			boolean isSelectable = (theItem != null) ? theItem.isSelected() : false;
			if (isSelectable && theItem.isEnabled() && theItem.isFocusable()) {
				return i;
			}
		}
		return -1;
	}

	/**
     * Finds the previous selectable item from the current one
     * @return The previous selectable index or <code>-1</code> if none
     * is found
     */
	public final int findPreviousSelectable() {
		
		// Searches strictly before the selection. From the item count the search starts at the
		// last item.
		for (int i = this.selectedIndex-1; i >= 0; i--) {

			Item theItem = this.getItem(i);
			boolean isSelectable = (theItem != null) ? theItem.isSelected() : false;
			if (isSelectable && theItem.isEnabled() && theItem.isFocusable()) {
				return i;
			}
		}
		return -1;
	}	
	
	/**
     * Moves the selection to the next selectable Item.
	 * @return true if the selection moved
     */
	public final boolean selectNext() {
		return this.setFlag(2, false);
	}
	
	public boolean setFlag(int theDirection, boolean theFollowFlag) {
		return this.moveSelectionInternal(theDirection, theFollowFlag, true);
	}	
	
	/**
     * Moves the selection
	 * @param dir direction to move selection, <code>1</code> (previous) or <code>2</code> (next)
	 * @param follow if <code>true</code>, the parent is notified of the change.
	 * @param allowFollow if <code>true</code> the state change is passed on to a child container
	 * @return true if the state change can occur
     */
	private boolean moveSelectionInternal(int dir, boolean follow, boolean allowFollow) {
		
		boolean ret = false;

		// Not visible: start the search from the matching end
		if (!this.isVisible()) {
			switch (dir) {
			case 1:
				this.selectedIndex = this.getItemCount();
				break;
			case 2:
				this.selectedIndex = -1;
				break;
			}
		}

		// Attempt to find the next selectable
		switch (dir) {
		case 1:{
				// Validate the selection has been updated
				int prevIndex = this.selectedIndex;
				int nextSelectable = this.findPreviousSelectable();
				// With wrapAround, a failed backward search retries from past the last item.
				if (nextSelectable == -1 && this.wrapAround) {

					// Simulate wrapping to the bottom - essentially set the selection past the
					// last item and then call findPreviousSelectable() again, this will start
					// the search from the end.
					this.selectedIndex = this.getItemCount();
					nextSelectable = this.findPreviousSelectable();
				}

				// Did we get an Item?
				if (nextSelectable != -1) {

					// Unhighlight the old selection
					Item oldItem = this.getItem(prevIndex);
					if (oldItem != null) {
						oldItem.reset();
					}

					// Highlight the new one
					Item nextItem = this.getItem(nextSelectable);

					// Does it accept state changes?
					if (allowFollow && nextItem instanceof ItemContainer) {
						((ItemContainer)nextItem).setFlag(dir, follow);
					}

					// Move the selection
					this.selectedIndex = nextSelectable;
					nextItem.invalidate();

					// Notify if requested
					if (follow) {
						this.notifySelectionChanged();
					}
					ret = true;
				} 
				else {
					// Restore the position
					if (this.selectedIndex == this.getItemCount()) {
						this.selectedIndex = -1;
					}
					ret = false;
				}
				break;
			}
		case 2:{
				// Validate the selection has been updated
				int prevIndex = this.selectedIndex;
				int nextSelectable = this.findNextSelectable();
				// With wrapAround, a failed forward search retries from the top. If that also
				// fails, the selection is left at -1.
				if (nextSelectable == -1 && this.wrapAround) {

					// Simulate wrapping to the top - essentially clear the selection
					// and then call findNextSelectable() again, this will start
					// the search from the top.
					this.selectedIndex = -1;
					nextSelectable = this.findNextSelectable();
				}

				// Did we get a selection?
				if (nextSelectable != -1) {
					// Unhighlight the old selection
					Item oldItem = this.getItem(prevIndex);
					if (oldItem != null) {
						oldItem.reset();
					}

					// Highlight the new one
					Item nextItem = this.getItem(nextSelectable);

					// Does it accept state changes?
					if (allowFollow && nextItem instanceof ItemContainer) {
						((ItemContainer)nextItem).setFlag(dir, follow);
					}

					// Move the selection
					this.selectedIndex = nextSelectable;
					nextItem.invalidate();

					// Notify if requested
					if (follow) {
						this.notifySelectionChanged();
					}
					ret = true;
				} 
				else {
					ret = false;
				}
				break;
			}
		}
		return ret;
	}

	public void refresh() {
		for (int i = 0; i < this.getItemCount(); i++) {
			// Every index here is in range, so getItem never returns null.
			this.getItem(i).refresh();
		}		
	}	
	public final void setVisibleFlag(boolean wrap) {
		// This sets only wrapAround. It does not change visibility.
		this.wrapAround = wrap;	
	}
	
	public final void pack() {
		// Marks this container and its children for a full repaint, then asks the parent to
		// refresh.
		this.markAllDirty();
		if (this.getParent() != null) {
			this.getParent().refresh();
		}
	}
	
	/**
	 * Paints the background layer of this Container.
	 */
	public void paintLayer(GraphicsCanvas theCanvas) {
		if (this.listener != null) {
			// With no background set, nothing is painted and the area keeps its previous pixels.
			this.listener.dispatchUpdate(theCanvas, true, this);
		}
	}
}
/* @(#)AbstractContainer.java */
