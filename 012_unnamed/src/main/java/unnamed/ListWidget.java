/*
 * Groups child items into a single list cell that keeps one selected child and forwards width,
 * container, padding and painting to every child. layoutItems stacks the children, stores each
 * child's starting row in that child's selectedIndex, and sizes the list from their item counts.
 * moveSelection and dispatchKey then combine those rows with the owner document's FocusState to
 * scroll the view so the selected child stays visible. selectedItemIndex and previousIndex are
 * shared state: selectItem updates both, and several scroll decisions compare them to detect a
 * wrap from the last child to the first or back.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * This class implements the list behaviour for manipulating nested widgets.
 * @see ListView
 */

public class ListWidget extends ListView
{
	/**
	 * The children of the list; may be null. The constructor attaches each child to this list and
	 * sets its index to its array position.
	 */
	public Item[] items;
	/**
	 * Starts true, so the first onKeyPressed call is dispatched; it then flips on every call, so
	 * only alternate calls reach dispatchKey.
	 */
	private boolean toggleState = true;

	/**
	 * Index that was selected before the last selectItem call; activate and moveSelection compare
	 * it to the current index to tell a real move or a wrap from a repeated selection.
	 */
	public int previousIndex;
	public int getSelectedIndex(){
		return selectedItemIndex;
	}
	/**
	 * Starts at 0 and is never range-checked; selectItem stores whatever index it is given.
	 */
	private int selectedItemIndex;

	public final int getNumberOfItems() {
		if ( items != null ) {
			return items.length;
		}
		return 0;
	}
	public Item getSelectedItem()
	{
		if ( items != null )
		{
			// Returns null only when items is null; an empty array fails on the index instead.
			return items[ selectedItemIndex ];
		}
		return null;
	}

	public void reload()
	{
		// A selected child with an href reloads itself; otherwise, or when there are no children,
		// the list reloads as a whole.
		if ( items != null && items[selectedItemIndex].href != null )
		{	
			items[selectedItemIndex].reload();
		}
		else
		{
			super.reload();
		}
		
	}


	public void selectItem( int x )
	{
		// The old index is saved first so the previous child can be invalidated; if x equals the
		// current index, that child is invalidated and then activated again.
		previousIndex = selectedItemIndex;
		selectedItemIndex = x;

		items[ previousIndex ].invalidate();
		items[ selectedItemIndex ].activate();
	}
	
	public ListWidget( ItemArray[] group )
	{
		this ( (Item[]) group );
	}
	
	
	public ListWidget( Item[] items )
	{
		this.items = items;
		// A null array is allowed: the list then has no children, getNumberOfItems returns 0 and
		// the per-child loops are skipped.
		if ( this.items != null )
		{
			for ( int i=0; i < items.length; i++ )
			{
				this.items[i].attach( this );
				this.items[i].index = i;
			}
		}
		wide = true; hidden = true;
	}
	
	public void drawCell( GraphicsWrapper g, 
			int x, int y, int width, int height, 
			int scrollX, int scrollY, int clipWidth, ImageHolder icon  ) 
	{
		// draw grouped items
		if ( items != null )
		{
			for ( int i=0; i < items.length; i++ )
			{
				ListView li = items[ i ];
				// The focused look is used only when both this list and the child are laid out,
				// which isActive also uses as the activation test. Metric entries 0 to 2 are
				// passed as the child's scrollX, scrollY and clipWidth arguments.
				int[] styleMetrics = li.getStyleMetrics( (
						this.isLaidOut() && items[i].isLaidOut()) );
				items[i].getStyleOffset(x,y);
				li = items[ i ];
				ImageHolder styleImage = li.getStyleImage( (this.isLaidOut() && items[i].isLaidOut()) );
				items[ i ].drawCell( g, 	
						x, y, 
						width, height, 
						styleMetrics[0], styleMetrics[1], styleMetrics[2],
						styleImage );
			}
		}
	} 
	
	public final void setWidth ( int width )
	{
		// Every child gets the same width as the list, so all rows line up.
		super.setWidth( width );
		
		if ( items != null )
		{
			for ( int i=0; i < items.length; i++ )
			{
				items[i].setWidth( width );
			}
		}
	}
	
	public final void setContainer( Frame desk )
	{
		super.setContainer( desk );
		if ( items != null ) 
		{
			for ( int i=0; i < items.length; i++ )
			{
				items[ i ].setContainer(desk);
			}
		}
	}

	public int getPaddingTop() 
	{
		// Takes the largest child value and adds one when it is nonzero, then stores it as the
		// list height; for example, children with 3 and 5 give 6, and all-zero children give 0.
		int h = 0;
		if ( items != null )
		{
			for ( int i=0; i < items.length; i++ )
			{
				int newH = items[i].getPaddingTop();
				if ( newH > h ) h = newH;
			}
		}
		if ( h > 0 ) h++;
		this.setHeight( h );
		return h;
	}
	
	/** Whether the list is activated and takes the keys of its owner. */
	public final boolean isActive() {
		return isLaidOut();
	}

	/** Leaves the list, as its owner stops editing. */
	public final void clearEdit() {
		invalidate();
	}

	/** Style metrics of the list: 1 for its focused look, 0 for the other. */
	public final int[] getColors(int focused) {
		return getStyleMetrics(focused == 1);
	}

	public final ImageHolder getImage(int focused) {
		return getStyleImage(focused == 1);
	}

	public boolean isSelected(int index)
	{
		if ( index != getSelectedIndex() ) return false;
		return true;
	}
	
	public void moveSelection( int target, boolean forward )
	{
		// Selects first, so the row math below uses the new child.
		selectItem( target );
		CommandListener doc = getOwnerDoc();
		FocusState desk = doc.getFocus();
		if ( desk.active )
		{
			// The child's screen row is the focus offset plus the child's start row within the
			// list plus the list's own start row.
			int itemPosition = desk.focusPos + 
				(items[selectedItemIndex].selectedIndex +
						super.selectedIndex);
			if ( forward )
			{
				if ( itemPosition < 0 )
				{
					// A row above the viewport scrolls up by exactly the overshoot: for example,
					// an itemPosition of -3 gives scrollUp(3).
					desk.scrollUp( 0 - itemPosition );
				}
				else 
				{
					if ( desk.canScrollBack() &&
							( desk.owner != this ) &&
							this.getSelectedIndex() == items.length-1 &&
							this.getSelectedIndex() != previousIndex ) 
					{
						// When the selection has just wrapped to the last child from another
						// child, the focus offset is moved to the bottom of the viewport, above
						// the footer.
						desk.focusPos = doc.getViewportHeight() - 
								doc.getFooterHeight();
					}
				}
			}
			else
			{
				// Adds the child's item count so the test uses the child's bottom row: a bottom of
				// 130 in a viewport of 120 gives scrollDown(10).
				itemPosition += items[selectedItemIndex].getItemCount();
				if ( itemPosition > doc.getViewportHeight() )
				{
					desk.scrollDown( itemPosition - doc.getViewportHeight() );
				} else 
				{
					if ( desk.canScrollForward() &&
							( desk.owner != this ) &&
							this.getSelectedIndex() == 0  &&
							this.getSelectedIndex() != previousIndex ) 
					{
						desk.focusPos = 0;
					}
				}
			}
		}
		doc.repaint();
	}
	
	/**
	 * The child at selectedItemIndex is activated before it is laid out. Each start row advances
	 * by count minus one, because adjacent children share a line. For example, counts 3, 4 and 2
	 * give start rows 0, 2 and 5, and a total of 9 - 2 = 7.
	 */
	public void layoutItems()
	{
		int itemCount = 0;
		int 縦位置  = 0;
		if ( items != null )
		{
			for ( int i=0; i < items.length; i++ )
			{
				if ( i == selectedItemIndex ) items[ i ].activate();
				items[ i ].layoutItems();
				items[i].selectedIndex = 縦位置  ;
				itemCount += items[ i ].getItemCount();
				縦位置  += ( items[ i ].getItemCount() - 1 );
			}
			// adjacent items share one line
			itemCount -= ( items.length - 1 );
			縦位置  = itemCount;
			// The container extent and the list item count are set together; with a null array
			// both stay untouched.
			container.setExtent( 縦位置  );
			this.setItemCount( 縦位置  );
		}
	}
	
	public void onKeyPressed( int keyCode )
	{
		if ( toggleState )
		{
			dispatchKey( keyCode );
			toggleState = false;
		} else
		{
			toggleState = true;
		}
	}
	public void activate()
	{
		// A nonzero keyCode in the focus state means the list was entered by a key. A zero keyCode
		// means it was entered some other way, and only the visibility fix below applies.
		FocusState desk = getOwnerDoc().getFocus();
		int keyCode = desk.keyCode;
		if ( keyCode != 0 )
		{
			Device device = Device.getPlatform();
			int action = device.getKeyMap().actionOf( keyCode );
			
			if ( action == 4 || action == 2 )
			{
				if ( desk.owner == this )
				{
					// When this list already owns focus, action 4 or 2 wraps to the first child;
					// if the previous selection was the last child, the view also scrolls down one
					// row.
					selectItem( 0 );
					if ( desk.canScrollForward() && previousIndex == items.length-1 ) desk.scrollDown( 1 );
				} else
				{
					moveSelection( 0, false );
				}
			}
			else if ( action == 3 || action == 1 )
			{
				if ( desk.owner == this )
				{
					// The mirror case: action 3 or 1 wraps to the last child, scrolling up one row
					// when the selection came from the first child.
					selectItem( items.length-1 );
					if ( desk.canScrollBack() && previousIndex == 0 ) desk.scrollUp( 1 );
				} else
				{
					moveSelection( items.length-1, true );
				}
			}

		} else
		{
			ListView li = (ListView) this.getSelectedItem();
			// This is the bottom row of the selected child. Any overflow past the viewport is
			// taken off focusPos: a bottom of 130 with a height of 120 lowers focusPos by 10.
			int 位置下    = desk.focusPos + (li.selectedIndex   + super.selectedIndex    ) + 
				 li.getItemCount();
			if ( 位置下  - getOwnerDoc().getViewportHeight() > 0 )
			{
				desk.focusPos -= 位置下  - getOwnerDoc().getViewportHeight();
			}
				
		}


		// The base activation always runs after the selection and scroll adjustments.
		super.activate();
	}


	public void dispatchKey( int keyCode )
	{
		CommandListener doc = getOwnerDoc();
		FocusState desk = doc.getFocus();
		boolean showPrompt = true;

		
		Device keyMap = Device.getPlatform().getKeyMap();
		int action = keyMap.actionOf( keyCode );
		if ( action == 3 )
		{
			// With action 3, the list normally moves to the previous child. The exception is the
			// last child when it lies outside the viewport: that child is scrolled into view
			// first.
			if ( selectedItemIndex > 0 )
			{
				showPrompt = true;
				if ( selectedItemIndex == items.length-1 )
				{	
					if ( !items[items.length-1].isWithinBounds(doc.getViewportHeight(), desk.focusPos) ) showPrompt = false;
				}
				if ( showPrompt )
				{
					this.moveSelection( selectedItemIndex-1, true );
				} else
				{
					// scroll up item
					if ( isOutOfView( doc.getViewportHeight(), desk.focusPos )  )
					{
						// This is the top row of the last child; scrolling up by its negation
						// brings that row to the top of the viewport.
						int styleHeight = super.selectedIndex + 
						items[items.length-1].selectedIndex;
						int position = styleHeight + desk.focusPos;
						desk.scrollUp( 0 - position );
					} else
					{
						super.dispatchKey( keyCode );
					}
				}
			} else
			{
				showPrompt = true;
				// At the first child, the list itself is scrolled by 10 while it is out of view
				// and not within bounds; otherwise control passes on.
				if ( selectedItemIndex == 0 )
				{	
					if ( this.isOutOfView( doc.getViewportHeight(), desk.focusPos ) )
					{
						if ( !this.isWithinBounds(doc.getViewportHeight() , desk.focusPos) ) showPrompt = false;
					}
				}
				if ( showPrompt ) 
				{
					ListView ctrl = desk.getTopItem();
					if ( ctrl != null ) 
					{
						// Another top item takes the key through the base handling. If this list
						// is the top item, the selection wraps to the last child with the focus at
						// the bottom of the viewport.
						if ( ctrl != this )
						{
							if ( desk.active && 
									desk.canScrollBack() && 
									this.selectedItemIndex == 0 && 
									desk.isFirstOwner( this ) )
							{
								desk.focusPos = doc.getViewportHeight() - doc.getFooterHeight();
							}
							super.dispatchKey( keyCode );
						} else 
						{
							if ( desk.active ) 
								desk.focusPos = doc.getViewportHeight() - doc.getFooterHeight();
							this.moveSelection( items.length-1, true ); 
						}
					} else
					{
						// With no top item, the selection wraps to the last child only when the
						// view can scroll back.
						if ( this.selectedItemIndex == 0 && desk.canScrollBack() )
						{
							this.selectItem( items.length-1 );
							doc.repaint();
						}
						if ( desk.active ) desk.scrollUp( 10 );
					}
				} else
				{
					// scroll widget
					desk.scrollUp( 10 );
				}
			}
		}
		else if ( action == 4 )
		{  
			// Action 4 mirrors action 3: the next child, the last-owner check, focusPos 0 and
			// scrollDown replace the previous child, the first-owner check, the bottom offset and
			// scrollUp.
			if ( selectedItemIndex < items.length - 1 )
			{
				showPrompt = true;
				if ( selectedItemIndex == 0 )
				{	
					if ( !this.items[0].isWithinSpan(doc.getViewportHeight(), desk.focusPos) ) showPrompt = false;
				}
				if ( showPrompt ) 
				{
					this.moveSelection( selectedItemIndex+1, false );
				} else
				{
					if ( isOutOfView( doc.getViewportHeight(), desk.focusPos )  )
					{
						// This is the bottom row of the first child; scrolling down by its excess
						// over the viewport height brings that row into view.
						int styleHeight = super.selectedIndex + 
							items[0].selectedIndex +	
							items[0].getItemCount(); 
						int position = styleHeight + desk.focusPos;
						
						desk.scrollDown( position - doc.getViewportHeight() );
					} else
						super.dispatchKey( keyCode );
				}
			} else
			{
				showPrompt = true; // Scrolling by default
				if ( selectedItemIndex == items.length-1 )
				{	
					if ( this.isOutOfView( doc.getViewportHeight(), desk.focusPos ) )
					{
						if ( !this.isWithinSpan(doc.getViewportHeight() , desk.focusPos) ) showPrompt = false;
					}
				}

				if ( showPrompt ) 
				{
					ListView ctrl = desk.getOwner();
					if ( ctrl != null )
					{
						if ( ctrl != this )
						{
							if ( desk.active && desk.canScrollForward() && this.selectedItemIndex == items.length-1 && desk.isLastOwner( this ) ) 
							{ 
								desk.focusPos = 0; 
								}
							super.dispatchKey( keyCode );
						} else
						{
							if ( desk.active ) desk.focusPos = 0;
							this.moveSelection( 0, false );
						}
					} else
					{
						if ( selectedItemIndex == items.length-1 && desk.canScrollForward() ) { this.selectItem( 0 ); doc.repaint(); }
						if (  desk.active ) desk.scrollDown( 10 );
					}
				} else
				{
					// scroll widget
					desk.scrollDown( 10 );
				}
			}
			
		}
		else if ( action == 2 )
		{
			// an item on the same row takes the key, otherwise move down
			ListView right = desk.getRightItem();
			if ( right != null && right.row == row )
			{
				super.dispatchKey( keyCode );
			} else
			{
				// This re-enters dispatchKey with the key that keyFor(4) returns, so the logic
				// above runs again.
				dispatchKey( keyMap.keyFor( 4 ) );
			}
		}
		else if ( action == 1 )
		{
			// an item on the same row takes the key, otherwise move up
			ListView left = desk.getLeftItem();
			if ( left == null || left.row != row )
			{
				dispatchKey( keyMap.keyFor( 3 ) );
			} else
			{
				super.dispatchKey( keyCode );
			}
		}
		else
		{
			// The number keys select children directly: KEY_NUM1 picks child 0 and KEY_NUM2 picks
			// child 1. When the selection is 0, pressing KEY_NUM3 gives menuItem 2, which is after
			// the current child, so moveSelection(2, false) runs. Keys outside the range go to the
			// base handling.
			int position = Canvas.KEY_NUM1;
			if ( keyCode - position >= 0 &&  keyCode - position < items.length )
			{
				
				int menuItem = keyCode - position;
				boolean forward = true;
				if ( menuItem > selectedItemIndex )
				{
					forward = false;
				}
				this.moveSelection( menuItem, forward );
			} 
			else super.dispatchKey( keyCode );
		}
	}
}
