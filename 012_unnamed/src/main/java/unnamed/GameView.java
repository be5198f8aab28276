package unnamed;

import java.util.Vector;

/**
 * Main screen: lays out the page panels, paints them and dispatches key events.
 */
public final class GameView implements ScreenListener, CommandListener {

	public static boolean landscape;
	private boolean wasLandscape;
	public boolean splashVisible;

	private static ImageHolder loadingImage;
	private static ImageHolder loadingLandscapeImage;
	private GraphicsWrapper statusBar;
	private GraphicsWrapper inputLayer = new GraphicsWrapper(false);
	
	public int viewHeight;
	private int viewWidth;
	private String backUrl;
	private String startUrl;
	
	public boolean layoutDone;
	private int itemOffset; //0 if no header, header height if there is a header
	
	public FocusState mainPanel;
	public FocusState headerPanel;
	public FocusState contentPanel;
	private FocusState activePanel; //overlays contentPanel if visible
	public String pageName;
	public Menu menu;
	
	//optional: may be null
	private ScrollBar scrollBar; //created when mainPanel can't fit in view
	private TextInput transition; //applied to activePanel
	private Vector pendingSprites; //ListView sprites queued for display
	
	private Vector commandStack = new Vector(); //items to bring into view on the next paint
	private Object drawLock;
	public Device selectionMenu; //appears over contentPanel in a popup style
	private boolean popupShown; //whether the popup is shown
	private FocusState popupPanel;
	
	public Device commandSet; //commands this Screen supports
	public GameCanvas screen; //the main canvas
	
	
	static {
		// The portrait loading image is always loaded. The landscape one is loaded only if its
		// resource exists, and paint falls back to the portrait image while it is null.
		byte[] d = Device.readResource("loading.png");
		loadingImage = Device.getInstance().createImage(d, 0, d.length);
		
		byte landscapeData[] = Device.readResource("loading_landscape.png");
		if (landscapeData != null)
			loadingLandscapeImage = Device.getInstance().createImage(landscapeData, 0, landscapeData.length);
	}
	
	/**
	 * This only repaints the given region and does not store any bounds.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		screen.repaintRegion(x, y, width, height);
	}
	
	public final void setSplashVisible(boolean b) {
		splashVisible = b;
		screen.repaintAll();
	}
	
	/**
	 * While the menu is open, confirm only closes it and the focused item is not reloaded.
	 */
	public final void confirm() {
		if (isMenuOpen()) {
			menu.closeMenu();
			return;
		}
		ListView focused = mainPanel.focusedItem;
		if (focused != null)
			focused.reload();
	}
	
	/** starts transitional effect for the currently active panel
	 * 
	 */
	private void beginEdit() {
		// A transition starts only for an existing, hidden active panel. Any running one is
		// stopped first, so at most one runs, and the new one starts at activePanel.focusPos.
		if (activePanel != null && !activePanel.isVisible()) {
			if (isTransitioning())
				transition.stopRunning();
			transition = new TextInput(this, activePanel.focusPos);
			transition.start();
		}
	}
	
	public final void stopTransition() {
		if (isTransitioning())
			transition.stopRunning();
	}
	
	/** returns whether a transitional effect is being applied
	 * 
	 * @return boolean
	 */
	private boolean isTransitioning() {
		return transition != null && transition.isRunning();
	}
	
	/** returns whether the main game Menu is displayed
	 * 
	 * @return whether Menu is open
	 */
	public final boolean isMenuOpen() {
		return (menu != null && menu.open);
	}
	
	public final boolean hasStartUrl() {
		return (startUrl != null);
	}
	
	public final void showMenu() {
		if (menu != null) {
			menu.setOpen(true);
			screen.repaintAll();
		}
	}
	
	public final void hideMenu() {
		if (menu != null) {
			menu.setOpen(false);
			screen.repaintAll();
		}
	}
	
	/**
	 * popupPanel itself is kept and only hidden. This needs contentPanel to be set, because
	 * setItemsActive reads its children.
	 */
	public final void reset() {
		if (menu != null)
			menu.setOpen(false);
		popupShown = false;
		setItemsActive(false);
		commandSet.clear();
		splashVisible = false;
		inputLayer.reset();
	}
	
	/* when the app returns from background
	 */
	public final void onResume() {
		// Items are reactivated before the transition starts.
		setItemsActive(true);
		beginEdit();
		if (0 == 0)
			splashVisible = false;
	}
	
	/** redisplays if necessary
	 * 
	 */
	public final void refreshIfReady() {
		// Nothing happens while the splash is shown. Otherwise activePanel must be non-null.
		if (!splashVisible) {
			activePanel.update();
			repaintView();
		}
	}
	
	public final ListView peekCommand() {
		// Returns the most recently pushed item, or null when none is queued.
		return !commandStack.isEmpty() ? (ListView)commandStack.lastElement() : null;
	}
	
	/** associates the contentPanel with this canvas
	 * 
	 * @param panel
	 */
	public final void setContentPanel(FocusState panel) {
		contentPanel = panel;
		if (contentPanel != null)
			contentPanel.host = this;
	}
	
	/** associates the headerPanel with this canvas
	 * 
	 * @param header
	 */
	public final void setHeaderPanel(FocusState header) {
		headerPanel = header;
		if (headerPanel != null)
			headerPanel.owner = this;
	}
	
	/** associates the Menu with this Canvas
	 * 
	 * @param mnu
	 */
	public final void setMenu(Menu mnu) {
		menu = mnu;
		if (menu != null)
			menu.owner = this;
	}
	
	/** associates the statusBar with this Canvas
	 * 
	 * @param bar
	 */
	public final void setStatusBar(GraphicsWrapper bar) {
		statusBar = bar;
		if (statusBar != null)
			statusBar.owner = this;
	}
	
	/** associates a ScrollBar to this Screen
	 * 
	 * @param bar the scroll bar, set to null to cancel it
	 */
	private void setScrollBar(ScrollBar bar) {
		scrollBar = bar;
		if (scrollBar != null) {
			scrollBar.container = this;
			scrollBar.updateThumbSize();
		}
	}
	
	/** focuses an item and also focuses the next item if
	 * item is not wide and the next item is out of view
	 * 
	 * @param item selects the item 
	 */
	public final void selectCommand(ListView item) {
		// item must be non-null. The next item is also focused only when it lies outside
		// viewHeight.
		mainPanel.focusItem(item);
		if (!item.wide) { //also select next
			ListView next = mainPanel.nextFocusable();
			if (next != null && next.isOutOfView(viewHeight, 0))
				mainPanel.focusItem(next);
		}
	}
	
	/* adds a new item to the SelectionMenu, creating it if needed
	 */
	public final void addListItem(SelectionMenuItem item) {
		// The selection menu is created lazily and shared with the active panel through
		// setActivePanel.
		if (selectionMenu == null)
			selectionMenu = new Device(false, false, false, false, false, false, false, false, false, false,
					false, false, false, false, false, false);
		item.owner = this;
		selectionMenu.add(item);
	}

	/** associates specified panel with this Screen
	 * 
	 * @param panel
	 */
	public final void setActivePanel(FocusState panel) {
		// panel must be non-null.
		activePanel = panel;
		activePanel.setOwner(this);
		if (selectionMenu == null)
			selectionMenu = new Device(false, false, false, false, false, false, false, false, false, false,
					false, false, false, false, false, false);
		activePanel.setSelectionMenu(selectionMenu);
	}
	
	/** adds the given item to the Vector pendingSprites;
	 *  on paint(), each queued sprite is painted once and the queue is cleared
	 *  
	 * @param item ListView sprite to queue
	 */
	public final void queueSprite(ListView item) {
		if (pendingSprites == null)
			pendingSprites = new Vector();
		pendingSprites.addElement(item);
	}
	
	public GameView(boolean fullScreen) {
		drawLock = new Object();
		screen = Device.getInstance().createCanvas(this);
		// Sizes are read only after setFullScreenMode, since the mode can change the canvas size.
		screen.setFullScreenMode(fullScreen);
		viewWidth = screen.getWidth();
		viewHeight = screen.getHeight();
		// Both flags start equal, so the first paint does not call sizeChanged.
		landscape = wasLandscape = screen.isFullScreenFlag();
		mainPanel = new FocusState(this);
		commandSet = new Device(false, false, false, false, false, false, false, false, false, false, false);
		inputLayer.reset();
	}
	
	/** lays the screen out again after a size or orientation change,
	 *  keeping the focused item and the scroll position where possible
	 */
	public final void onOrientationChanged() {
		// Both flags are set together, so paint sees no pending change.
		wasLandscape = landscape = screen.isFullScreenFlag();
		// Focus is captured before relayout, because layoutComponents resets mainPanel focus when
		// a scroll bar is needed.
		ListView focused = mainPanel.focusedItem;
		int focusPos = mainPanel.focusPos;
		layoutComponents(false);
		// With viewHeight 200 and topOffset 300, minPos is -100 and a focusPos of -150 is raised
		// to -100. Without a scroll bar the content fits, so the scroll position becomes 0.
		int minPos = viewHeight - getHeaderHeight();
		if (focusPos < minPos)
			focusPos = minPos;
		if (scrollBar == null)
			focusPos = 0;
		mainPanel.focusPos = focusPos;
		if (focused != null) {
			// The saved item is focused again through selectCommand, so a narrow item may also
			// pull in its next item.
			mainPanel.resetFocus();
			selectCommand(focused);
		}
		if (menu != null)
			menu.dirty = false;
		if (selectionMenu != null)
			selectionMenu.refreshLayout();
		repaintView();
	}
	
	/* paints the page items, queued sprites, overlays and the loading image
	 * 
	 * @param g	the game screen's graphics context
	 */
	public final void paint(GraphicsWrapper g) {
		// Nothing is painted until a content panel is set.
		if (contentPanel != null) {
			if (landscape != wasLandscape)
				screen.sizeChanged(getCanvasWidth(), getCanvasHeight());
			if (!layoutDone) //layout components
				layoutComponents(true);
			if (0 != 0)
				onOrientationChanged();
			
			//ensure selected item is visible
			ListView item = peekCommand();
			if (item != null)
				selectCommand(item);
			
			commandStack.removeAllElements(); 
			
			//fill background
			g.setColor(Device.theme().getStyle(pageName).getHeightValue());
			g.setClip(0, 0, getCanvasWidth(), getCanvasHeight());
			g.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());

			int focusIndex = mainPanel.focusPos;
			Vector items = contentPanel.children;
			
			// Items are offset by itemOffset to sit below the header. focusIndex is the scroll
			// position.
			for (int index = 0; index < items.size(); index++) {
				FocusState currentItem = (FocusState)items.elementAt(index);
				
				for (int i=0; i<currentItem.count(); i++) {
					ListView lv;
					if ((lv = currentItem.getItem(i)) != null) {
						lv.paintFrame(g, 0, itemOffset, viewHeight, focusIndex);
					}
				}
			}
			
			//sprites
			if (pendingSprites != null && pendingSprites.size() > 0) {
				for (int i=0; i<pendingSprites.size(); i++) {
					ListView lv = (ListView)pendingSprites.elementAt(i);
					lv.paintFrame(g, 0, itemOffset, viewHeight, focusIndex);
				}
				pendingSprites.removeAllElements();
			}
			
			//header panel
			if (headerPanel != null) {
				headerPanel.paint(g);
			}
	        
			//scroll bar
			if (scrollBar != null)
				scrollBar.paint(g);
			
			//selectionMenu
			if (selectionMenu != null)
				selectionMenu.paint(g);
			
			//inputLayer
			if (inputLayer.visible) {
				inputLayer.paint(g, 0, itemOffset);
			}
			
			//draw Menu
			if (menu != null && menu.open) {
				// The height viewHeight + itemOffset covers header and content but leaves out the
				// status bar.
				menu.paint(g, getCanvasWidth(), viewHeight + itemOffset);
			}
			
			//active panel
			if (activePanel != null && activePanel.isVisible()) {
				activePanel.paintPanel(g, getCanvasWidth(), getCanvasHeight());
			}
			
			//statusbar
			if (statusBar != null) {
				statusBar.paint(g);
			}
			
			//draw popup notice
			if (popupShown) {				
				popupPanel.paintOverlay(g, getCanvasWidth(), getCanvasHeight());
			}
			
			if (splashVisible) {
				ImageHolder image;
				if (screen.isFullScreenFlag() &&
						loadingLandscapeImage != null)
					image = loadingLandscapeImage;
				else
					image = loadingImage;
				// The image is centred horizontally and bottom-aligned. For example, on a 240x320
				// canvas a 100x50 image goes at (70, 270).
				g.drawImage(image,
						(getCanvasWidth() - image.getWidth()) / 2, 
						getCanvasHeight() - image.getHeight());
			}
		}
	}
	
	/** dispatches a key event
	 * 
	 * @param key key code
	 * @param type 0, 1 or 2, selecting which handler of the target receives the key
	 */
	private void handleKey(int key, short type) {
		// Type 0 means pressed, 1 released and 2 repeated. Keys are ignored while the splash
		// shows.
		if (!splashVisible) {
			Device keys = Device.getInstance().current();
			keys.getGameAction(key);
			if (type == 0)
				beginEdit();
			// A visible active panel takes every key. Otherwise the order is: commandSet (presses
			// only), then the popup, the open menu, the active selection menu and finally the main
			// panel.
			if (activePanel != null && activePanel.isVisible()) {
				if (type == 0) {
					activePanel.keyPressed(key);
					return;
				}
				if (type == 1) {
					activePanel.keyReleased(key);
				} else if (type == 2) {
					activePanel.keyRepeated(key);
					return;
				}
			} else {
				boolean handled = false;
				String keyName = keys.getKeyName(key);
				if (type == 0)
					handled = commandSet.handleKeyName(keyName);
				// While a popup shows, unhandled keys are consumed: a press closes it and releases
				// and repeats are dropped.
				if (popupShown && !handled) {
					if (type == 0)
						closePopup();
				} else if (!handled) {
					if (menu != null && menu.open) {
						if (type == 0)
							menu.keyPressed(key);
						else if (type == 1)
							menu.keyReleased(key);
						else if (type == 2)
							menu.keyRepeated(key);
					} else if (selectionMenu != null && selectionMenu.isActive()) {
						if (type == 0)
							selectionMenu.keyPressed(key);
						else if (type == 1)
							selectionMenu.keyReleased(key);
						else if (type == 2)
							selectionMenu.keyRepeated(key);
					} else {
						ListView focused = mainPanel.focusedItem;
						if (type == 0) {
							// Focus moves first. Action 11 with a back key, or action 8 on an item
							// that does not handle select, goes back. Otherwise the key reaches
							// the newly focused item only if focus actually moved.
							boolean moved = mainPanel.moveFocus(key);
							ListView current = mainPanel.focusedItem;
							int action = keys.getGameAction(key);
							if ((keys.hasBackKey() && action == 11) || (action == 8 && current != null && !current.handlesSelect()))
								Application.getInstance().goBack();
							else if (moved && current != null)
								current.onKeyPressed(key);
						} else if (type == 1) {
							if (focused != null)
								focused.onSelect(key);
						} else if (type == 2 && focused != null) {
							focused.keyRepeated(key);
						}
					}
				}
				// The status bar still gets game actions 6 and 7 after a menu or item handled
				// them, unless commandSet did.
				if (!handled) {
					int action = keys.getGameAction(key);
					if ((action == 6 || action == 7) && statusBar != null) {
						if (type == 0) {
							statusBar.keyPressed(key);
							return;
						}
						if (type == 1) {
							statusBar.keyReleased(key);
							return;
						}
					}
				}
			}
		}
	}
		
	/** arranges the header, status bar and content panel within the Screen,
	 *  adding a scroll bar when the content does not fit
	 * 
	 * @param full passed on to the content panel's relayout
	 */
	public final void layoutComponents(boolean full) {
		// viewHeight is the canvas height minus header and status bar. With a 320 canvas, a 20
		// header and a 30 status bar, viewHeight is 270 and itemOffset is 20. itemOffset is only
		// updated when a header exists.
		viewWidth = getCanvasWidth();
		int h = getCanvasHeight();
		
		if (headerPanel != null) {
			headerPanel.layoutWidth(getCanvasWidth());
			h -= headerPanel.getHeight();
			itemOffset = headerPanel.getHeight();
		}
		
		if (statusBar != null) {
			statusBar.setSize(getCanvasWidth(), getCanvasHeight());
			statusBar.parent = this;
			h -= statusBar.height;
		}
		viewHeight = h;
		
		// contentPanel must be non-null here.
		contentPanel.relayout(full);
	
		// The scroll bar is dropped on every layout and recreated below only when the content is
		// taller than the view.
		setScrollBar(null);
		mainPanel.setFocused(false);
		
		//switch to a scroll bar
		if (viewHeight < getHeaderHeight()) {
			mainPanel.resetFocus();
			mainPanel.setFocused(true);
			
			//leave room for the scrollbar
			viewWidth = getCanvasWidth() - 6;
			contentPanel.relayout(full);
			
			setScrollBar(new ScrollBar());
		}
		
		if (menu != null) {
			menu.dirty = false;
			menu.setWidth(getCanvasWidth());
			menu.setHeight(getCanvasHeight());
		}
		
		if (selectionMenu != null) {
			selectionMenu.x = getCanvasWidth(); 
			selectionMenu.y = getCanvasHeight();
		}
		
		// Set so that paint does not lay out again on every frame.
		layoutDone = true;
		Application.getInstance().refresh();
		
		try {
			drawLock.notify();
		} catch (IllegalMonitorStateException e) {}
	}

	private void setItemsActive(boolean active) {
		Vector items = contentPanel.children;
		for (int index = 0; index < items.size(); index++) {
			FocusState currentItem = (FocusState)items.elementAt(index);
			for (int i=0; i<currentItem.count(); i++) {
				ListView lv;
				if ((lv = currentItem.getItem(i)) != null) {
					lv.setActive(active);
				}
			}
		}
	}

	/** queues an item to be brought into view on the next paint
	 * 
	 * @param item item to keep track of
	 */
	public final void pushCommand(ListView item) {
		// Only the last item pushed before the next paint is brought into view.
		commandStack.addElement(item);
	}
	
	/** sets the URL to go back to 
	 * 
	 * @param target BACK URL to goto
	 * 
	 * @see unnamed.GameView#goBack()
	 */
	public final void setBackUrl(String target) {
		backUrl = target;
	}

	/** sets name of the Screen displayed
	 * 
	 * @param name used to look up the background style
	 */
	public final void setPageName(String name) {
		pageName = name;
	}	

	/** sets the URL to the domain's initial page
	 * 
	 * @param target START URL
	 * 
	 * @see unnamed.GameView#openStartUrl()
	 */
	public final void setStartUrl(String target) {
		startUrl = target;
	}
			
	/** opens a popup containing the given info string
	 * 
	 * @param info text to place in the popup
	 */
	public final void showPopup(String info) {
		// Replaces any previous popup and covers the whole canvas.
		popupPanel = new FocusState(info);
		popupPanel.owner = this;
		popupPanel.setWidth(getCanvasWidth());
		popupPanel.setHeight(getCanvasHeight());
		popupShown = true;
		screen.repaintAll();
	}
	
	/** repaints the canvas
	 * 
	 */
	public final void repaintCanvas() {
		screen.repaintAll();		
	}
	
	/** repaints the canvas
	 * 
	 */
	public final void repaintScreen() {
		screen.repaintAll();
	}
	
	/** repaints the canvas
	 * 
	 */
	public final void repaintView() {
		screen.repaintAll();		
	}
	
	/** returns this Screen's height
	 * 
	 * @return h of this Screen
	 */
	public final int getCanvasHeight() {
		return screen.getHeight();
	}
	
	/** returns this Screen's width
	 * 
	 * @return w width of this Screen
	 */
	public final int getCanvasWidth() {
		return screen.getWidth();
	}

	public final boolean isFullScreen() {
		return screen.isOnScreen();
	}
	
	/** returns the content panel's top offset
	 * 
	 * @return topOffset of the contentPanel
	 */
	public final int getHeaderHeight() {
		return contentPanel.topOffset;
	}
	
	/** opens the start URL
	 * 
	 * @see unnamed.GameView#setStartUrl(String)
	 */
	public final void openStartUrl() {
		openUrl(startUrl);
	}
	
	/** opens the back URL
	 * 
	 * @see unnamed.GameView#setBackUrl(String)
	 */
	public final void goBack() {
		openUrl(backUrl);
	}
		
	/** clears the input layer
	 * 
	 */
	public final void clearInput() {
		inputLayer.reset();
	}
	
	/** closes the popup
	 * 
	 */
	public final void closePopup() {
		popupPanel = null;
		popupShown = false;
		repaintView();
	}
	
	/** passes the request to the platform if it is set
	 *  
	 * @param request URL to open
	 */
	private static void openUrl(String request) {
		// A null URL is ignored, and failures are printed rather than thrown.
		try {
			if (request != null)
				Device.platformRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** sets the landscape loading screen
	 *  
	 * @param image specified loading image
	 */
	public static void setLoadingLandscape(ImageHolder image) {
		loadingLandscapeImage = image;
	}
	
	/** sets the portrait loading screen
	 *  
	 * @param image specified loading image
	 */
	public static void setLoadingImage(ImageHolder image) {
		loadingImage = image;
	}
	
	/** returns the Screen's mainPanel
	 * 
	 * @return mainPanel
	 */
	public final FocusState getMainPanel() {
		return mainPanel;
	}
	
	/** returns the Screen's contentPanel
	 * 
	 * @return contentPanel
	 */
	public final FocusState getContentPanel() {
		return contentPanel;
	}
	
	/** returns the pixel width of the Screen's view
	 * 
	 * @return viewWidth
	 */
	public final int getViewWidth() {
		return viewWidth;
	}
	
	/** returns the pixel height of the Screen's view
	 * 
	 * @return viewHeight
	 */
	public final int getViewHeight() {
		return viewHeight;
	}
	
	/** passes the key to the input layer
	 * 
	 * @param key
	 */
	public final void inputPressed(int key) {
		// The input layer is bounded by viewHeight, not the canvas height.
		inputLayer.handleInput(key, getCanvasWidth(), viewHeight);
	}
	
	/** dispatches the key as an event of type 1
	 *  
	 * @param key key code
	 */
	public final void pressSecondary(int key) {
		handleKey(key, (short)1);
	}

	/** dispatches the key as an event of type 0
	 *  
	 * @param key key code
	 */
	public final void pressPrimary(int key) {
		handleKey(key, (short)0);
	}
	
	/**
	 * These notification handlers ignore their messages.
	 */
	public final void handleNotice(String s) {
	}
	
	public final void handleInfo(String s) {
	}
	
	public final void handleWarning(String msg) {
	}
	
	public final void handleAlert(String s) {
	}

	public final void repaint() {
		repaintView();
	}

	public final int getViewportWidth() {
		return getViewWidth();
	}

	public final int getViewportHeight() {
		return getViewHeight();
	}

	public final int getTextWidth() {
		return getViewWidth();
	}

	public final boolean isActive() {
		return isFullScreen();
	}

	public final GameView getHost() {
		return this;
	}

	public final FocusState getFocus() {
		return mainPanel;
	}

	public final int getFooterHeight() {
		return statusBar == null ? 0 : statusBar.height;
	}

	/** A TextInput timer of the active panel ran out. */
	public final void onTimeout() {
		repaintView();
	}

	/** The alert() popup. */
	public final void showAlert(String text) {
		showPopup(text);
	}

	public final boolean isPopupShown() {
		return popupShown;
	}

	/** Whether text cells fill their background (transparencyOff) or not (transparencyOn). */
	public final void setTextBackgrounds(boolean fill) {
		Vector rows = contentPanel.children;
		for (int r = 0; r < rows.size(); r++) {
			FocusState row = (FocusState) rows.elementAt(r);
			for (int i = 0; i < row.count(); i++)
				if (row.getItem(i) instanceof WrappedText)
					((WrappedText) row.getItem(i)).wrapText = fill;
		}
		repaintView();
	}

	/** Lays the page out again, keeping the focused item and the scroll position. */
	public final void relayout() {
		onOrientationChanged();
	}

	public final int getScreenHeight() {
		return getCanvasHeight();
	}
}
