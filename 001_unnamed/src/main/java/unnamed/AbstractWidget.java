/*
 * Base state and behaviour for an on-screen item: position and size, colours, padding, a
 * three-slot command menu, a link to a parent container and a dirty flag for repainting. Work goes
 * to two collaborators. An InputListener handler gets the first look at events. An
 * AbstractListener is bound once per layout request, paints the item and handles the input the
 * handler leaves. Changes mark the item dirty and climb the parent chain through reset, while
 * requestLayout and the inset and spacing setters raise a pending flag that updateLayout consumes;
 * the second half maps the Item interface's method names onto the same fields.
 */
package unnamed;

public abstract class AbstractWidget implements Item 
{
	/**
	 * Starts true so the first paintTo draws; reset sets it and paintTo clears it after drawing.
	 */
	public boolean dirty=true;
	/**
	 * Starts true so the first updateLayout binds the listener; requestLayout, setLayoutManager,
	 * setBounds, setLineSpacing and setMargin raise it again, and only updateLayout clears it.
	 */
	private boolean notifyPending=true;
	/**
	 * Private and never reassigned in this class, so isSelected returns true.
	 */
	private boolean           selected=true;
	/**
	 * enabled doubles as visibility: setVisible writes it, and callers such as AddressEditor test
	 * isEnabled to see whether an item is shown.
	 */
	public boolean             focusable=true,enabled=true;
	/**
	 * x and y are relative to the parent, as getAbsoluteX shows; setAlign and setSpacing set width
	 * and contentWidth, and height and contentHeight, together, and paintTo tests the content size
	 * against the canvas clip.
	 */
	public int x,y,contentWidth,contentHeight,width,height;
	private int focusedBackground,focusedForeground,background,foreground;
	public int tag,anchor,paddingLeft,paddingRight,paddingTop,paddingBottom,lineSpacing;
	// hierarchy
	public ItemContainer parent;
	// menu
	private CommandEntry[][] menus=new CommandEntry[3][];
	/**
	 * Indexed by the same priority slots 0 to 2 as the menus; setItems resets a slot's position to
	 * 0 and its selection to -1, meaning nothing selected.
	 */
	private int[] menuPositions=new int[3];
	private int[] menuSelections=new int[3];
	// style
	public Window                        window;
	public AbstractListener listener;
	/**
	 * Both stay -1 because nothing in this class assigns them; getOffset picks one by focus state.
	 */
	private int focusedOffset=-1,offset=-1;
	private TextLayoutSource font=null;
	// events
	private Screen eventSink;
	public InputListener handler;

	/**
	 * The nested loop marks each of the three menu slots as having no selection; then the anchor,
	 * the background colours and, through setSize, the foreground colours get their defaults.
	 */
	public AbstractWidget(int tag,Window window) {
		{
			for (int i = 0;i < 3;i++) {
				menuSelections[i]=-1;
			}
		}
		this.tag=tag;
		this.window=window;
		setAnchor(20);
		setBackgroundColors(-16777216,-1);
		setSize(-1,-16777216);
	}

	/**
	 * Binds the listener at most once per pending request. The flag is cleared before onBind, so
	 * repeated calls do nothing until something raises it again; with no listener the request is
	 * still consumed.
	 */
	public final void updateLayout() {
		if (notifyPending) {
			notifyPending=false;
			if (listener != null) {
				listener.onBind(this);
			}
		}
	}

	public void invalidate() {
		reset();
	}
	public void refresh() {
		reset();
	}
	public final int getTag() {
		return tag;
	}
	public final ItemContainer getParent() {
		return parent;
	}
	public final void setParent(ItemContainer parent) {
		this.parent=parent;
	}
	public final Item getParentComponent() {
		return parent;
	}
	/**
	 * Sets the preferred width that getMinWidth reports, not the laid-out width, which setAlign
	 * sets.
	 */
	public void setWidth(int width) {
		this.minWidth=width;
	}
	public void setHeight(int height) {
		this.minHeight=height;
	}
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}
	public int getContentWidth() {
		return contentWidth;
	}
	public int getContentHeight() {
		return contentHeight;
	}
	public final int getX() {
		return x;
	}
	public final int getY() {
		return y;
	}
	public void setContentWidth(int contentWidth) {
		this.contentWidth=contentWidth;
	}
	public void setContentHeight(int contentHeight) {
		this.contentHeight=contentHeight;
	}
	public final void setX(int x) {
		this.x=x;
	}
	public final void setY(int y) {
		this.y=y;
	}
	/**
	 * A child is focused only while its parent is focused and has it at the selected index, so
	 * focus holds along the selected path from the root. An item with no parent counts as focused
	 * when it is the event sink's title container, body container or listener reference.
	 */
	public final boolean isFocused() {
		if (parent != null) {
			if (parent.isFocused()&&parent.getItem(parent.getSelectedIndex())== this)
				return true;
		} else {
			Screen eventSink;
			if ((eventSink=getEventSink() )!=null)
				{
				if (eventSink.getTitleContainer() == this||eventSink.getBodyContainer() == this||eventSink.getListenerRef() == this) {
					return true;
				}
			}
		}
		return false;
	}
	public final boolean isSelected() {
		return selected;
	}
	public final boolean isFocusable() {
		return focusable;
	}
	public final boolean isEnabled() {
		return enabled;
	}
	/**
	 * Passes the reset to the parent, so the change moves up toward the root and the next paint
	 * pass from the top reaches this item.
	 */
	public void reset() {
		dirty=true;
		if (parent != null) {
			parent.reset();
		}
	}
	/**
	 * Raises the pending flag for a listener rebind and calls setEditable(true) on the parent; the
	 * item is not marked dirty here.
	 */
	public final void requestLayout() {
		notifyPending=true;
		if (parent != null) {
			parent.setEditable(true);
		}
	}
	public final boolean isDirty() {
		return dirty;
	}
	public final void setItem(CommandEntry item,int priority) {
		setItems(new CommandEntry[]{ item },priority);
	}
	/**
	 * Slot 1 takes one entry only, and a longer array there throws; a null array fails at the
	 * length check. After the slot is stored, an event from window.createEvent is sent to the
	 * parent's handleChildEvent with this item as sender; without a parent the event is built but
	 * not delivered.
	 */
	public final void setItems(CommandEntry[] items,int priority) {
		if (items.length > 1&&priority == 1) {
			throw new RuntimeException("Can not set menu with PRIORITY_MEDIUM");
		}
		menus[priority]=items;
		menuPositions[priority]=0;
		menuSelections[priority]=-1;
		ActionEvent menuEvent;
		(menuEvent=window.createEvent(17,1,getEventSink())).sender=this;
		if (parent != null) {
			parent.handleChildEvent(menuEvent);
		}
	}
	public CommandEntry[] getMenuItems(int priority) {
		return menus[priority];
	}
	public final void setFocusable(boolean focusable) {
		this.focusable=focusable;
	}
	/**
	 * Does nothing when the state is unchanged. With a parent, the parent lays out again and is
	 * flagged; hiding then refreshes the whole event sink while showing repaints only the parent,
	 * and the early return skips reset. Without a parent only reset runs.
	 */
	public final void setVisible(boolean visible) {
		{
			if (visible != enabled) {
				enabled=visible;
				if (parent != null) {
					parent.refreshLayout();
					parent.setEditable(true);
					if (!visible) {
						getEventSink().refresh();
					} else {
						parent.repaint();
					}
					return;
				}
				reset();
			}
		}
	}

	public final void setEventSink(Screen eventSink) {
		this.eventSink=eventSink;
	}
	/**
	 * Only an item with no parent uses its own eventSink field; a child walks to the topmost
	 * container and returns that container's getStyle, so setEventSink on a child does not change
	 * what this returns.
	 */
	public final Screen getEventSink() {
		ItemContainer root;
		if ((root=parent) == null) {
			return eventSink;
		}
		while (root.getParent() != null) {
			root=root.getParent();
		}
		return root.getStyle();
	}
	// colors
	public final void setBackgroundColors(int focusedColor,int color) {
		focusedBackground=focusedColor;
		background=color;
	}
	public final int getBackgroundColor(boolean focused) {
		return focused?focusedBackground:background;
	}
	/**
	 * Stores the focused and normal foreground colours that getForegroundColor returns.
	 */
	public final void setSize(int focusedColor,int color) {
		focusedForeground=focusedColor;
		foreground=color;
	}
	public final int getForegroundColor(boolean focused) {
		return  focused?focusedForeground:foreground;
	}
	public final int getAnchor() {
		return anchor;
	}
	public void setAnchor(int anchor) {
		this.anchor=anchor;
	}
	
	// --------------------------------------
	// events
	// --------------------------------------
	public boolean handleChildEvent(ActionEvent event) {
		return false;
	}
	public void onShow() {
	}
	public void onHide() {
	}
	// --------------------------------------
	// listener
	// --------------------------------------
	public final void setLayoutManager(AbstractListener listener) {
		// configure runs at once on the new listener, while onBind waits for the next
		// updateLayout; the pending flag is raised even when the listener is null.
		this.listener=listener;
		if (listener != null) {
			this.listener.configure(this);
		}
		notifyPending=true;
	}
	public final AbstractListener getLayoutManager() {
		return listener;
	}
	// --------------------------------------
	// painting
	// --------------------------------------
	public void paintTo(GraphicsCanvas canvas,boolean force) {
		// Returns early when nothing changed and no forced repaint is asked for, or when the
		// canvas clip misses the content rectangle. In that second case dirty stays set, so a
		// later pass still paints the item. Drawing is left to the listener, and dirty is cleared
		// even when there is none.
		if (!dirty&&!force) {
			return;
		}
		if (!canvas.intersects(0,0,contentWidth,contentHeight)) {
			return;
		}
		if (listener != null) {
			listener.dispatchUpdate(canvas,force,this);
		}
		dirty=false;
	}

	// --------------------------------------
	// events
	// --------------------------------------
	public boolean handleEvent(ActionEvent event) {
		boolean handled=false;
		// Events with value 52 skip the handler and go straight to the listener. The payload is
		// this widget only for the handler call and then restored.
		if (event.value != 52&&handler != null) {
			Object previousSender=event.payload;
			event.payload=this;
			handled=handler.accept(event);
			event.payload=previousSender;
		}
		// The listener sees the event only when the handler did not consume it.
		if (!handled&&listener != null) {
			handled=listener.handleInput(event,this);
		}
		return handled;
	}
	/**
	 * Adds x up the parent chain; for example x=5 inside a parent at absolute 30 gives 35.
	 */
	public final int getAbsoluteX() {
		if (parent != null) {
			return parent.getAbsoluteX()+x;
		}
		return x;
	}
	public void setFont(TextLayoutSource font) {
		// A null font is ignored and the current one is kept; a new font dirties this item and its
		// ancestors.
		if (font != null) {
			this.font=font;
			reset();
		}
	}
	public TextLayoutSource getFontStyle() {
		return font;
	}
	public final int getOffset(boolean focused) {
		return focused?focusedOffset:offset;
	}
	public RouteHost getIcon(boolean focused) {
		return null;
	}
	public final void setBounds(int left,int right,int top,int bottom) {
		paddingLeft=left;
		paddingRight=right;
		paddingTop=top;
		paddingBottom=bottom;
		// Insets change the size, so the listener is rebound on the next updateLayout; the item is
		// not marked dirty here.
		notifyPending=true;
	}
	public final int getPaddingLeft() {
		return paddingLeft;
	}
	public final int getPaddingRight() {
		return paddingRight;
	}
	public final int getPaddingTop() {
		return paddingTop;
	}
	public final int getPaddingBottom() {
		return paddingBottom;
	}
	public final int getLineSpacing() {
		return lineSpacing;
	}
	public final void setLineSpacing(int lineSpacing) {
		this.lineSpacing=lineSpacing;
		notifyPending=true;
	}
	public final void setHandler(InputListener handler) {
		this.handler=handler;
	}
	public final InputListener getHandler() {
		return handler;
	}
	/**
	 * Unlike handleEvent, the handler gets the event with its payload unchanged and the layout
	 * listener is not asked; an event the handler leaves goes to the parent container.
	 */
	public final boolean dispatchEvent(ActionEvent event) {
		// handle in the widget
		boolean handled=false;
		if (handler != null) {
			handled=handler.accept(event);
		}
		// handle in container
		if (!handled&&parent != null)
			{
			handled=parent.handleChildEvent(event);
		}
		return handled;
	}

	/**
	 * Dirties the chain, then asks the root screen to refresh if the tree is attached to one.
	 */
	public void repaint() {
		reset();
		if (getEventSink()!= null) {
			getEventSink().refresh();
		}
	}

	// --------------------------------------
	// Item under its own names
	// --------------------------------------
	/** Preferred size; 2147483646 means "as large as the layout gives" (containers also read 0 so). */
	public int minWidth,minHeight,margin;
	public int getMinWidth() {
		return minWidth;
	}
	/** With no height set, one line of its font. */
	public int getMinHeight() {
		// For example, a font height of 14 with top padding 2 and bottom padding 3 gives 19; an
		// explicit height, or no font, returns minHeight as stored.
		if (minHeight == 0 && font != null) {
			return font.getHeight() + paddingTop + paddingBottom;
		}
		return minHeight;
	}
	/** The laid-out width and height. */
	public void setAlign(int width) {
		this.width=width;
		this.contentWidth=width;
	}
	public int getAlign() {
		return width;
	}
	public void setSpacing(int height) {
		this.height=height;
		this.contentHeight=height;
	}
	public int getSpacing() {
		return height;
	}
	public final void setPosition(int focusedColor,int color) {
		setBackgroundColors(focusedColor,color);
	}
	/**
	 * measureHeight, measureWidth and measure return the foreground colour, the background colour
	 * and the offset for the given focus state; MultiLineTextPainter uses the first two as paint
	 * colours.
	 */
	public final int measureHeight(boolean focused) {
		return getForegroundColor(focused);
	}
	public final int measureWidth(boolean focused) {
		return getBackgroundColor(focused);
	}
	public final int measure(boolean focused) {
		return getOffset(focused);
	}
	public RouteHost getImage(boolean focused) {
		return getIcon(focused);
	}
	/** setBounds takes the insets as left, right, top, bottom; Item calls them top, left, right, bottom. */
	public final int getBorderTop() {
		return paddingLeft;
	}
	public final int getBorderLeft() {
		return paddingRight;
	}
	public final int getBorderRight() {
		return paddingTop;
	}
	public final int getBorderBottom() {
		return paddingBottom;
	}
	public final int getPadding() {
		return lineSpacing;
	}
	public final void setPadding(int spacing) {
		setLineSpacing(spacing);
	}
	public final void setMargin(int margin) {
		this.margin=margin;
		notifyPending=true;
	}
	public final int getMarginValue() {
		return margin;
	}
	public void setBorder(int anchor) {
		setAnchor(anchor);
	}
	/**
	 * Returns the anchor, whose bits painters test for alignment.
	 */
	public final int getCount2() {
		return anchor;
	}
	public final int getIndex() {
		return tag;
	}
	public final void setIndex(int tag) {
		this.tag=tag;
	}
	/**
	 * Only consumes a pending layout request and leaves visibility unchanged; setVisible(false) is
	 * what hides.
	 */
	public void hide() {
		updateLayout();
	}
	/**
	 * Marks only this item dirty, without passing the change to the parent as reset does.
	 */
	public void clearItems() {
		dirty=true;
	}
	/**
	 * Returns the parent container; the ItemContainer overload of setFont sets the parent, while
	 * the TextLayoutSource overload sets the font.
	 */
	public final ItemContainer getFont() {
		return parent;
	}
	public final void setFont(ItemContainer parent) {
		this.parent=parent;
	}
	public void pack() {
		reset();
	}
	/**
	 * Reports the dirty flag.
	 */
	public boolean isEmpty() {
		return dirty;
	}
	public boolean handleKey(ActionEvent event) {
		return dispatchEvent(event);
	}
	/**
	 * Reports focus, not the enabled flag that setVisible writes.
	 */
	public boolean isVisible() {
		return isFocused();
	}
	public void update() {
		updateLayout();
	}
	public final Screen getStyle() {
		return getEventSink();
	}
	public final void setStyle(Screen screen) {
		setEventSink(screen);
	}
	public final void addListener(InputListener handler) {
		setHandler(handler);
	}
	public final InputListener getListener() {
		return getHandler();
	}
	public final void insertItem(CommandEntry item,int priority) {
		setItem(item,priority);
	}
	public final CommandEntry[] getChildren(int priority) {
		return getMenuItems(priority);
	}
	public void setFontStyle(TextLayoutSource font) {
		setFont(font);
	}
}
