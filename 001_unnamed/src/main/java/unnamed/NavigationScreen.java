/*
 * Builds a map screen in one of several modes and reacts to the commands its items raise.
 * handleCommand reads the incoming AttributeMap according to mode and stores route, list and item
 * state in fields. It then assembles a Vector of a tile layer, overlays and RouteTask items and
 * hands it to ResultListController.open. dispatch later maps command codes to other screens, stack
 * pops or parent events, reading the fields handleCommand filled, so it only works as intended
 * after handleCommand has run. accept handles the zoom spinner that dispatch code 706 attaches and
 * turns its index back into a map zoom.
 */
package unnamed;

import java.util.Vector;

public final class NavigationScreen extends CommandScreen implements InputListener {

	private static int initialZoom = 3;
	private static int tileSize = 16;
	/**
	 * Zoom choices for the spinner: a spinner index selects one of these level keys. Case 706 maps
	 * the current level to an index, and accept maps an index back through this table, so a
	 * spinner value must stay within 0 to 9.
	 */
	private static int[] zoomLevels = new int[] { 0, 1, 3, 4, 7, 8, 9, 10, 12, 13 };

	private MainScreen viewContext;
	private BundleLoader resourceLoader;
	private ResultListController viewBuilder;
	private ServiceLocator theme;
	private NavigationController mapView;
	private int delayMillis;
	private NullScreen eventQueue;

	/**
	 * Set from args on each handleCommand; in every mode except 1 and 5 it is the item putResult
	 * hands on.
	 */
	private ItemState currentItem = null;
	/**
	 * Mode of the last handleCommand; putResult and dispatch branch on it, with 1 and 5 as the
	 * list modes and 4 as the mode that builds a StepIndicator.
	 */
	private int mode = 0;

	/**
	 * List state, read only in modes 1 and 5; itemList comes straight from args and is also given
	 * to listView.
	 */
	private Vector itemList;
	private int selectedIndex;
	/**
	 * Route state, read in modes 3, 4 and 5; case 710 passes the route and both items on to a new
	 * screen in mode 4.
	 */
	private MapLayerData routeData;
	private ItemState startItem;
	private ItemState endItem;
	private String pageTitle;

	private StepIndicator detailView;
	private PagedEntryList listView;

	public NavigationScreen(CommandScreen parent) {
		super(parent, null);
		viewContext = AppServices.getMainController();
		resourceLoader = ModuleRegistry.getModule(ModuleRegistry.locale, 1);
	}

	/**
	 * Modes 1, 3, 4 and 5 call args.get without a null check, so those modes need a non-null args;
	 * modes 0 and 2 accept null and then read no item.
	 */
	public final void handleCommand(int mode, AttributeMap args) {
		this.mode = mode;
		delayMillis = 500;
		// Fallback code pair for open; an item that yields an error record replaces both values.
		int code = 3737890;
		int subcode = -12201074;
		ErrorRecord error = null;

		if (args != null) {
			if ((currentItem = (ItemState) args.get(ScreenConstants.ITEM)) != null) {
				if ((error = PoiUtil.toRecord(currentItem)) != null) {
					code = error.errorCode;
					subcode = error.errorSubcode;
				}
				if (mode == 2) {
					if (currentItem.linked != null) {
						pageTitle = currentItem.linked.description;
					}
				}
				// Every item passed in is recorded as recent, whatever the mode, before any view
				// is built.
				PlaceStore.getInstance().addRecent(currentItem);
			}
		}

		theme = ServiceLocator.getInstance();
		ServiceLocator.getInstance();

		NavigationController screen = AppContext.getInstance().buildScreen();

		// create controller and add to container
		final NullScreen eventQueue = this.eventQueue = new NullScreen();
		// The new NullScreen becomes both the field and the inherited controller, and is wired to
		// this display before viewBuilder is created with it.
		controller = this.eventQueue;
		eventQueue.setDisplay(this);

		viewBuilder = new ResultListController(viewContext, screen, resourceLoader, eventQueue);
		
		int zoom = initialZoom;
		
		// mapView comes from its own buildScreen call; every overlay and RouteTask below is bound
		// to it, while viewBuilder got the earlier result.
		mapView = AppContext.getInstance().buildScreen();
		mapView.DEFAULT_ZOOM_LEVEL = tileSize;

		Vector views = new Vector();

		ToggleItemFactory factory = new ToggleItemFactory(viewContext, resourceLoader, mapView, AppContext
				.getInstance().getController());

		View current = CommandScreen.peekScreen();
		// Both sides come from the current screen's width: a 240-wide screen gives 240*9/10 = 216
		// wide and 240*117/100 = 280 high after integer division.
		if (current != null && current instanceof Screen) {
			mapView.getMapRenderer().setWidth(((Screen)current).getWidth() * 9 / 10);
			mapView.getMapRenderer().setHeight(((Screen)current).getWidth() * 9 * 13 / 100);
		}
		
		{
			// The tile layer is added first in every mode, so it sits at index 0 ahead of the
			// mode-specific items.
			boolean simple = RouteOptions.getInstance().getMapStyle() == 0;
			TileView tileSource = factory.dataSource.getNavigator();
			views.addElement(new CachedTileLayer(factory.settings, tileSource, factory.sourceModel,
					factory.context, factory.dataSource, simple));
		}

		// Mode 4 shows the route with a StepIndicator at STEP_INDEX; detailView is kept so
		// dispatch 705 can read its focus node.
		if (mode == 4) {
			routeData = (MapLayerData) args.get(ScreenConstants.ROUTE);

			views.addElement(new RouteOverlay(mapView.getNavigator(), resourceLoader, viewContext, this, mapView,
					routeData, false));
			endItem = (ItemState) args.get(ScreenConstants.END_ITEM);
			startItem = (ItemState) args.get(ScreenConstants.START_ITEM);

			// fetch step index
			int stepIdx = args.getInt(ScreenConstants.STEP_INDEX);
			detailView = new StepIndicator(mapView.getNavigator(), resourceLoader, viewContext, this, mapView,
					routeData, stepIdx, startItem, endItem);
			views.addElement(detailView);

			// The last argument is one of the codes dispatch handles: 708 pops this screen and 705
			// opens a search.
			addViewItem(views, 102, 4052, 708);

			addViewItem(views, 106, 4056, 705);

			addFactoryItem(views, factory);

		} else if (mode == 3) {
			routeData = (MapLayerData) args.get(ScreenConstants.ROUTE);
			endItem = (ItemState) args.get(ScreenConstants.END_ITEM);
			startItem = (ItemState) args.get(ScreenConstants.START_ITEM);
			views.addElement(new RouteOverlay(mapView.getNavigator(), resourceLoader, viewContext, this, mapView,
					routeData, true));

			addViewItem(views, 102, 4052, 708);

			// Character codes such as 't' are passed as their int values.
			addViewItem(views, 't', 4062, 710);

			if (startItem != null) {
				// The 713 item puts startItem into favourites, so it is offered only when a start
				// item was passed.
				addViewItem(views, 'y', 4065, 713);
			}

			addFactoryItem(views, factory);

			addViewItem(views, 'u', 4063, 712);

		} else if (mode == 0 || mode == 2) {

			addViewItem(views, 'g', 4053, 701);

			addViewItem(views, 'j', 4056, 705);

			addFactoryItem(views, factory);

			if (mode == 2) {
				if (pageTitle != null) {
					// The -203 item dials pageTitle, so it is added only when mode 2 found a
					// linked description.
					addViewItem(views, 'h', 4054, -203);
				}
			}

			if (currentItem != null) {
				addViewItem(views, 'i', 4055, 704);
			}

			// The marker uses the same code and subcode that replaced the fallback pair for open.
			if (error != null) {
				views.addElement(new PositionMarkerItem(error.errorCode, error.errorSubcode, mapView.getNavigator(),
						resourceLoader, viewContext, this, mapView));
			}

			// The ViewToggle is added when location tracking is off or the location check fails
			// for currentItem.
			if (CurrentLocation.enabled == false || !CurrentLocation.isLocationValid(currentItem)) {
				views.addElement(new ViewToggle(currentItem, mapView
						.getNavigator(), resourceLoader, viewContext, this, mapView));
			}

		} else if (mode == 1 || mode == 5) {
			itemList = (Vector) args.get(ScreenConstants.ITEM_LIST);
			selectedIndex = args.getInt(ScreenConstants.SELECTED_INDEX);
			// A SELECTED_INDEX of -1 is treated as the first entry.
			if (selectedIndex == -1) {
				selectedIndex = 0;
			}

			if (mode == 5) {
				routeData = (MapLayerData) args.get(ScreenConstants.ROUTE);
				// In mode 5 the route overlay is optional and skipped when no route was passed.
				if (routeData != null) {
					views.addElement(new RouteOverlay(mapView.getNavigator(), resourceLoader,
							viewContext, this, mapView, routeData, false));
				}
			}

			listView = new PagedEntryList(itemList, selectedIndex, mapView.getNavigator(),
					resourceLoader, viewContext, this, mapView);
			views.addElement(listView);

			addViewItem(views, 4064, 4064, 709);

			addViewItem(views, 4053, 4053, 701);

			addViewItem(views, 4056, 4056, 705);

			addFactoryItem(views, factory);

			addViewItem(views, 4055, 4055, 704);

		}

		// These four items are appended in every mode: 1004 forwards event 2002, 1005 opens help,
		// -200 confirms exit and 706 opens the zoom spinner.
		addActionItem(views, 107, 4057, 2, 1004);

		addActionItem(views, 108, 4058, 2, 1005);

		addActionItem(views, 109, 4059, 2, -200);

		addActionItem(views, 110, 4060, 1, 706);

		// build screen
		viewBuilder.open(code, subcode, views, CommandScreen.screenStack, this,
				delayMillis, false, false, zoom, "");
	}

	/**
	 * Returns false for every event, so none is consumed here.
	 */
	public final boolean processEvent(ActionEvent event, AttributeMap args) {
		return false;
	}

	/**
	 * Shorthand for addActionItem with 0 as its third argument.
	 */
	private void addViewItem(Vector views, int command, int title, int appearance) {
		addActionItem(views, command, title, 0, appearance);
	}

	/**
	 * The handler is bound to viewBuilder, so this may only run after viewBuilder is created.
	 */
	private void addFactoryItem(Vector views, ToggleItemFactory factory) {
		views.addElement(factory.createHandler(viewBuilder));
	}

	private void addActionItem(Vector views, int event, int text, int string, int action) {
		views.addElement(new RouteTask(event, text, string, action, mapView
				.getNavigator(), resourceLoader, viewContext, this, mapView));
	}

	/**
	 * Acts only on events with value 1 and action 707, and always returns false.
	 */
	public final boolean accept(ActionEvent event) {
		if (event.value == 1) {
			switch (event.action) {
			case 707:
				// select zoom level
				TileRequest ms = mapView.getCurrentRoute();
				IntegerSpinner spinner = (IntegerSpinner)event.payload;
				// Example: index 4 gives key 7, which getScale turns into the zoomLevel written
				// into the current route request.
				int key = zoomLevels[spinner.value];
				int a = mapView.getNavigator().getOriginX();
				int b = mapView.getNavigator().getOriginY();
		        ms.zoomLevel = mapView.getRouteListener().getScale(key);
		        // The request keeps its new zoom but takes the navigator's current origin, so
		        // navigateTo receives the existing position with the new zoom.
		        ms.tileX = a;
		        ms.tileY = b;
				
				ResultListController ctr = this.viewBuilder;
				for (int i = 0; i < ctr.items.size(); i++) {
					ctr.items.elementAt(i);
				}
				mapView.navigateTo(ms);
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * In single-item modes it puts currentItem, even when null; in list modes it puts the
	 * converted entry at listView's selected index only when that index lies within items, and
	 * otherwise leaves the key absent.
	 */
	private void putResult(AttributeMap args, Object key) {
		if (mode != 1 && mode != 5) {
			args.put(key, currentItem);
			return;
		}
		PagedEntryList ents = this.listView;
		ParsedRecord selected = null;
		if (ents.selectedIndex >= 0 && ents.items != null && ents.selectedIndex < ents.items.size()) {
			selected = (ParsedRecord) ents.items.elementAt(ents.selectedIndex);
		}

		if (selected != null) {
			args.put(key, PoiUtil.fromPoi(selected, false));
		}
	}

	public final void dispatch(int cmd, Vector tasks) {
		// A fresh map for each command; only the cases that fill it pass it on.
		AttributeMap args = new AttributeMap();
		switch (cmd) {
		case -203:
			PoiUtil.dial(pageTitle);
			break;

		case -201:
			CommandScreen.exitApp();
			return;

		case -200:
			confirmExit();
			return;

		case 701: {
			putResult(args, ScreenConstants.START_ITEM);

			DirectionsScreen rc = new DirectionsScreen(this, new RouteChangeForm());
			rc.refreshWith(args);
			return;
		}

		// 713 stores startItem as the favourite and falls into 704, whose putResult call is
		// skipped for 713 so the start item is not overwritten.
		case 713:
			args.put(ScreenConstants.FAVORITE_ITEM, startItem);
			// falls through
		case 704:
			if (cmd != 713) {
				putResult(args, ScreenConstants.FAVORITE_ITEM);
			}

			new AddressActions(this, new FavoritesScreen()).handleCommand(9, args);
			return;

		case 705:

			// In mode 4 the focus node's width and height become the code and subcode of a new
			// record used as the search location; if both are 0 nothing opens. Without a
			// detailView the switch breaks and nothing happens.
			if (mode == 4) {
				StepIndicator detail = this.detailView;

				if (detail != null) {
					SizedComponent focus;
					int x = 0;

					if (detail.focusNode != null) {
						focus = detail.focusNode;
						x = focus.width;
					}

					int y = 0;

					if (detail.focusNode != null) {
						focus = detail.focusNode;
						y = focus.height;
					}

					if (x != 0 || y != 0) {
						AppServices.getSharedFactory();
						ErrorRecord er = ReplyFactory.create();
						er.errorCode = x;
						er.errorSubcode = y;
						ItemState ci2 = PoiUtil.fromLocation(er, false);

						SearchResultsScreen editor = new SearchResultsScreen(this,
								new BusinessSearchScreen());

						args.put(ScreenConstants.ITEM, ci2);
						args.put(ScreenConstants.ROUTE, routeData);
						editor.handleCommand(2, args);
					}
					return;
				}
				break;
			}

			// In other modes the search starts from putResult's item, in search mode 1.
			putResult(args, ScreenConstants.ITEM);

			new SearchResultsScreen(this, new BusinessSearchScreen()).handleCommand(1, args);
			return;

		case 706: {
			Screen top = null;
			top = (Screen) CommandScreen.peekScreen();

			IntegerSpinner spinner = new IntegerSpinner(zoomLevels.length, this.viewContext);
			spinner.setLayoutManager(new AddressFieldRenderer(this.viewContext));
			MapScale ms = this.mapView.getRouteListener();
			TileRequest route = this.mapView.getCurrentRoute();
			int zoomScale = ms.findZoomLevel(route.zoomLevel);
			int zoom = zoomScale;

			// Picks the first index whose key is at least the current level: level 5 gives index
			// 4. A level above every key leaves zoom at the level itself, e.g. 14, which the check
			// below clamps to index 9.
			for (int i = 0; i < zoomLevels.length; i++) {
				if (zoomLevels[i] >= zoomScale) {
					zoom = i;
					break;
				}
			}

			if (zoom > zoomLevels[zoomLevels.length - 1]) {
				zoom = zoomLevels.length - 1;
			}

			spinner.value = zoom;
			spinner.clearItems();
			// accept reads a spinner from the payload of action 707 events.
			spinner.addListener(this);
			// top is cast to Screen without a check, so the screen on top must be a Screen.
			top.setListener(spinner);
			return;
		}

		case 708:
			// 708 and 709 both pop this screen and then remove the top screen.
			CommandScreen.popScreen();
			CommandScreen.removeTopScreen();
			return;

		case 709:
			CommandScreen.popScreen();
			CommandScreen.removeTopScreen();
			return;

		case 710: {
			// Reopens the same route on the same parent in mode 4, starting at step index 1.
			CommandScreen.popScreen();
			NavigationScreen nav = new NavigationScreen(super.parent);
			args.put(ScreenConstants.ROUTE, routeData);
			args.put(ScreenConstants.STEP_INDEX, 1);
			args.put(ScreenConstants.END_ITEM, endItem);
			args.put(ScreenConstants.START_ITEM, startItem);
			nav.handleCommand(4, args);
			return;
		}

		case 711: {
			args.put(ScreenConstants.ROUTE, routeData);
			SearchResultsScreen editor = new SearchResultsScreen(this, new BusinessSearchScreen());
			editor.handleCommand(2, args);
			return;
		}

		case 712:
			// Reports event 2005 to the parent with an empty map.
			super.parent.onChildEvent(this, 2005, args);
			return;

		case 714:
			// 714 needs at least one task, whose first element must be an Integer; with no tasks
			// the switch breaks and nothing happens.
			if (tasks.size() > 0) {
				Integer selectedItem = (Integer) tasks.elementAt(0);

				args.put(ScreenConstants.SELECTION, selectedItem);

				CommandScreen.popScreen();

				super.parent.onChildEvent(this, 2004, args);
				return;
			}
			break;

		case 715:
			// Forwarded only when the parent is a SearchResultsScreen; otherwise the command is
			// ignored.
			if (super.parent instanceof SearchResultsScreen) {
				super.parent.onChildEvent(this, 2008, null);
				return;
			}
			break;

		case 1001:
			CommandScreen.removeTopScreen();
			return;

		case 1004:
			forwardEvent(2002);
			return;

		case 1005:
			// Get help text for the current form
			openEntry(PoiUtil.getHelpText((Screen) CommandScreen.peekScreen()));
			return;

		default:
			break;
		}
	}

}
