/*
 * Runs a paged listing search and its follow-up actions. New searches clear listings and ask
 * SearchResultsPage for results from index 0; more-results requests pass the loaded count as the
 * start. onResult 200 appends the reply, sets listingOffset and calls showPage, which pushes
 * screen 200 with up to nine rows; an empty reply ends in a no-match alert. Row actions pick a
 * listing from listingOffset plus the row, then push detail screen 201 or pass it to dialing,
 * navigation, directions or favorites. pendingSearchType is the type of the request in flight;
 * searchType takes it only when results arrive.
 */
package unnamed;

import java.util.Vector;

public final class SearchResultsScreen extends CommandScreen {
  private static String noMatchesMessage = "No matches found for your search criteria";
  private static String noMoreMatchesMessage = "No more matches found for your search criteria";
  private static String searchingFirstMessage = "Searching for first 9 listings...";
  private static String searchingNextMessage = "Searching for next 9 listings...";
  private static String searchingMessage = "Searching...";
  private SearchResultsPage listLoader;
  private int searchType = 1;
  private int pendingSearchType = 1;
  private int searchRadius = 14460;
  private String query = "";
  private String location = "";
  private ItemState searchCriteria;
  private AddressEditor resultListener;
  /**
   * Every result loaded for the current search; each shown page is a nine-row window starting at
   * listingOffset.
   */
  private Vector listings = new Vector();
  /**
   * Index in listings of the first row shown; the code here moves it only in steps of nine or
   * resets it to 0.
   */
  private int listingOffset = 0;
  private ParsedRecord selectedListing;
  /**
   * Last handleCommand mode; in mode 2 results go to the navigation screen with command 5 and
   * lastSearch, in other modes with command 1 and the address.
   */
  private int currentMode;
  private MapLayerData lastSearch;

  public SearchResultsScreen(CommandScreen parent, BaseScreenFactory factory) {
    super(parent, factory);
    listLoader = new SearchResultsPage(this);
  }

  public final void handleCommand(int mode, AttributeMap args) {
    currentMode = mode;
    switch (mode) {
      // Mode 0 starts a fresh search: listings are cleared and the loader is asked for results
      // from index 0.
      case 0: {
        query = (String) args.get(ScreenConstants.QUERY);
        location = (String) args.get(ScreenConstants.LOCATION);
        searchCriteria = (ItemState) args.get(ScreenConstants.ADDRESS);
        resultListener = (AddressEditor) args.get(ScreenConstants.ADDRESS_EDITOR);
        ErrorRecord loc = PoiUtil.toRecord(searchCriteria);
        listings.removeAllElements();
        showMessage(searchingMessage, searchingFirstMessage);
        listLoader.addResult(query, location, loc, 0, searchRadius, searchType);
        break;
      }

      // Mode 1 pushes screen 202 with the given args and drops the top screen.
      case 1:
        pushScreen(202, args);
        removeTopScreen();
        break;

      // Mode 2 keeps the map layer and address so later map views and paging can use them, then
      // pushes screen 203.
      case 2:
        lastSearch = (MapLayerData) args.get(ScreenConstants.MAP_LAYER);
        searchCriteria = (ItemState) args.get(ScreenConstants.ADDRESS);
        pushScreen(203, args);
        removeTopScreen();
        break;

      default:
        break;
    }
  }

  protected final void onEnter() {
    listLoader.listHandler.getIndex();
    listLoader.listHandler.refresh();
  }

  public final boolean processEvent(ActionEvent event, AttributeMap args) {
    Object unused;
    ParsedRecord selected;
    String text;
    AttributeMap out;
    NavigationScreen nav;
    int index;
    switch (event.action) {
      case -203: {
        int row = args.getInt(ScreenConstants.SELECTED_INDEX);
        // The row is relative to the page, so with offset 9 row 0 is listing 9.
        selectedListing = (ParsedRecord) listings.elementAt(listingOffset + row);
      }
      // falls through: selecting a row also dials it

      case 516:
        // Only a listing with a non-empty description is tracked with event 704 and dialled.
        selected = selectedListing;
        unused = null;
        if ((text = selected.description) != null && text.length() > 0) {
          PoiUtil.trackPoiEvent(selectedListing, 704);
          PoiUtil.dial(text);
        }
        break;

      case 501: {
        int row = args.getInt(ScreenConstants.SELECTED_INDEX);
        selectedListing = (ParsedRecord) listings.elementAt(listingOffset + row);
        args.put(ScreenConstants.SELECTED_LISTING, selectedListing);
        args.putInt(ScreenConstants.SELECTED_INDEX, listingOffset + row);
        // Flags use the absolute index: with 20 listings, offset 9 and row 2 it is 11, so both
        // flags are true.
        args.putBoolean(ScreenConstants.HAS_PREVIOUS, listingOffset + row > 0);
        args.putBoolean(ScreenConstants.HAS_NEXT, (listingOffset + row) < (listings.size() - 1));
        PoiUtil.trackPoiEvent(selectedListing, 701);
        pushScreen(201, args);
        removeTopScreen();
        break;
      }

      case 502:
        listingOffset -= 9;
        showPage();
        break;

      case 503:
        // Next page: shown at once if it is already loaded, else fetched from the loaded count,
        // e.g. 18 loaded at offset 9 gives 18 < 18 false and a request starting at 18.
        if ((listingOffset + 9) < listings.size()) {
          listingOffset += 9;
          showPage();
        } else {
          int loaded = listings.size();
          showMessage(searchingMessage, searchingNextMessage);
          pendingSearchType = searchType;
          ErrorRecord loc = PoiUtil.toRecord(searchCriteria);
          listLoader.addResult(query, location, loc, loaded, searchRadius, pendingSearchType);
        }
        break;

      case 504: {
        query = (String) args.get(ScreenConstants.QUERY);
        location = (String) args.get(ScreenConstants.LOCATION);
        searchCriteria = (ItemState) args.get(ScreenConstants.ADDRESS);
        // Unlike the other searches, a null address is allowed here and gives a null location.
        ErrorRecord loc = (searchCriteria != null)?PoiUtil.toLocation(searchCriteria):null;
        showMessage(searchingMessage, searchingFirstMessage);
        pendingSearchType = searchType;
        listings.removeAllElements();
        listLoader.addResult(query, location, loc, 0, searchRadius, pendingSearchType);
        break;
      }

      // Opens a navigation screen with command 2 on the selected listing's address.
      case 507:
        (out = new AttributeMap()).put(ScreenConstants.ADDRESS, PoiUtil.fromPoi(selectedListing, false));
        (nav = new NavigationScreen(this)).handleCommand(2, out);
        break;

      case 508:
        args.put(ScreenConstants.ADDRESS, PoiUtil.fromPoi(selectedListing, false));
        (new SearchResultsScreen(this, new BusinessSearchScreen())).handleCommand(1, args);
        break;

      // These actions rerun with only a new query, keeping location, address and type.
      case 510:
      case 519:
      case 520:
      case 521:
      case 522: {
        query = (String) args.get(ScreenConstants.QUERY);
        showMessage(searchingMessage, searchingFirstMessage);
        pendingSearchType = searchType;
        int firstIndex = 0;
        listings.removeAllElements();
        ErrorRecord loc = PoiUtil.toLocation(searchCriteria);
        listLoader.addResult(query, location, loc, 0, searchRadius, pendingSearchType);
        break;
      }

      case 513:
      case 514: {
        showMessage(searchingMessage, searchingFirstMessage);
        int firstIndex = 0;
        // Action 514 asks for type 1 and 513 for type 2; listings stay until onResult sees the
        // type differ from searchType and clears them.
        pendingSearchType = (event.action == 514)?1:2;
        ErrorRecord loc = PoiUtil.toRecord(searchCriteria);
        listLoader.addResult(query, location, loc, 0, searchRadius, pendingSearchType);
        break;
      }

      case 515:
        (out = new AttributeMap()).put(ScreenConstants.LISTINGS, listings);
        // The index sent to the map is absolute, unlike the page-relative row.
        index = args.getInt(ScreenConstants.SELECTED_INDEX) + listingOffset;
        out.putInt(ScreenConstants.LISTING_INDEX, index);
        if (currentMode == 2) {
          out.put(ScreenConstants.MAP_LAYER, lastSearch);
        }
        nav = new NavigationScreen(this);
        if (currentMode == 2) {
          nav.handleCommand(5, out);
          break;
        }
        out.put(ScreenConstants.ADDRESS, searchCriteria);
        nav.handleCommand(1, out);
        break;

      case 1006:
        args.put(ScreenConstants.DESTINATION, PoiUtil.fromPoi(selectedListing, false));
        (new DirectionsScreen(this, new RouteChangeForm())).refreshWith(args);
        break;

      case 517:
        // Steps to the next listing while the detail screen is open: pops the top screen before
        // pushing 201 for the new listing.
        if ((index = listings.indexOf(selectedListing)) != -1 && index < (listings.size() - 1)) {
          selectedListing = (ParsedRecord) listings.elementAt(index + 1);
          args.put(ScreenConstants.SELECTED_LISTING, selectedListing);
          args.putInt(ScreenConstants.SELECTED_INDEX, index + 1);
          args.putBoolean(ScreenConstants.HAS_PREVIOUS, index + 1 > 0);
          args.putBoolean(ScreenConstants.HAS_NEXT, (index + 1) < (listings.size() - 1));
          popScreen();
          PoiUtil.trackPoiEvent(selectedListing, 701);
          pushScreen(201, args);
          removeTopScreen();
        }
        break;

      case 518:
        // Same as 517 but steps back one listing.
        if ((index = listings.indexOf(selectedListing)) != -1 && index > 0) {
          selectedListing = (ParsedRecord) listings.elementAt(index - 1);
          args.put(ScreenConstants.SELECTED_LISTING, selectedListing);
          args.putInt(ScreenConstants.SELECTED_INDEX, index - 1);
          args.putBoolean(ScreenConstants.HAS_PREVIOUS, index - 1 > 0);
          args.putBoolean(ScreenConstants.HAS_NEXT, (index - 1) < (listings.size() - 1));
          popScreen();
          PoiUtil.trackPoiEvent(selectedListing, 701);
          pushScreen(201, args);
          removeTopScreen();
        }
        break;

      case 523: {
        ItemState address = PoiUtil.fromPoi(selectedListing, false);
        args.put(ScreenConstants.DESTINATION, address);
        (new DirectionsScreen(this, new RouteChangeForm())).refreshWith(args);
        break;
      }

      case 1009: {
        ItemState address2 = PoiUtil.fromPoi(selectedListing, true);
        args.put(ScreenConstants.FAVORITE, address2);
        (new AddressActions(this, new FavoritesScreen())).handleCommand(10, args);
        break;
      }

      default:
        break;
    }

    return false;
  }

  public final void onResult(int msgId, AttributeMap args) {
    Vector results;
    Screen sub;
    CommandScreen scr;
    boolean hasResultsPage;
    NavigationScreen nav;
    Object unused;
    switch (msgId) {
      case 200:
        // A reply for a new type replaces the old results instead of adding to them.
        if (pendingSearchType != searchType) {
          listings.removeAllElements();
          searchType = pendingSearchType;
        }

        if ((results = (Vector) args.get(ScreenConstants.RESULTS)) != null && results.size() != 0) {
          sub = (Screen) peekScreen();
          unused = null;
          // With a state-10001 screen on top, results are added and the navigation screen opens at
          // the last page start, e.g. 20 listings give 9 * (19 / 9) = 18.
          if (sub.getState() == 10001) {
            popScreen();
            for (int i2 = 0; i2 < results.size(); i2++) {
              listings.addElement(results.elementAt(i2));
            }

            args.put(ScreenConstants.LISTINGS, listings);
            int i2 = 9 * ((listings.size() - 1) / 9);
            args.putInt(ScreenConstants.LISTING_INDEX, i2);
            if (currentMode == 2) {
              args.put(ScreenConstants.MAP_LAYER, lastSearch);
            }
            nav = new NavigationScreen(this);
            if (currentMode == 2) {
              nav.handleCommand(5, args);
              return;
            }
            args.put(ScreenConstants.ADDRESS, searchCriteria);
            nav.handleCommand(1, args);
            return;
          }

          // Walks the parent chain up to a NavigatorScreen; if a SearchResultsScreen lies on the
          // way, removeScreensFor is called with this screen and the navigator, which becomes the
          // parent.
          if (!(super.parent instanceof NavigatorScreen) && currentMode != 2) {
            hasResultsPage = (scr = super.parent) instanceof SearchResultsScreen;
            while (scr.getParent() != null && !(scr instanceof NavigatorScreen)) {
              if ((scr = scr.getParent()) instanceof SearchResultsScreen) {
                hasResultsPage = true;
              }
            }

            if (scr != null && scr instanceof NavigatorScreen && hasResultsPage) {
              Vector rmList = new Vector();
              rmList.addElement(this);
              rmList.addElement(scr);
              removeScreensFor(rmList);
              super.parent = scr;
            }
          }

          // Listings already held mean a further page, so the offset moves to the first new row: 9
          // held, offset 0 becomes 9. An empty list is a new search: the query joins history, a
          // missing address comes from SEARCH_LOCATION, and the address becomes a recent place.
          if (listings.size() > 0) {
            listingOffset += 9;
          } else {
            (RecentSearchHistory.getInstance()).addEntry(query);
            ErrorRecord loc2;
            if (searchCriteria == null && (loc2 = (ErrorRecord) args.get(ScreenConstants.SEARCH_LOCATION)) != null) {
              searchCriteria = PoiUtil.fromLocation(loc2, false);
              if (resultListener != null) {
                resultListener.setAddress(searchCriteria);
              }
            }

            if (searchCriteria != null) {
              (PlaceStore.getInstance()).addRecent(searchCriteria);
            }
            listingOffset = 0;
          }

          for (int i2 = 0; i2 < results.size(); i2++) {
            listings.addElement(results.elementAt(i2));
          }

          showPage();
          return;
        }

        // Nothing came back: the alert says no matches for a new search and no more matches when
        // pages were already loaded.
        controller.closePopup();
        if (listings.size() == 0) {
          showAlert(noMatchesMessage, "");
        } else {
          showAlert(noMoreMatchesMessage, "");
        }
        break;

      case 201:
        controller.closePopup();
        if (resultListener != null) {
          // A location the server does not know shows the editor's status line under the field.
          resultListener.showStatus(resultListener.notFoundMessage);
        }
        break;

      case 202:
        if (resultListener != null) {
          Vector list = (Vector) args.get(ScreenConstants.ADDRESS_LIST);
          // Modes -1 and 0 open the saved list; other modes ignore it.
          if (currentMode == -1) {
            resultListener.openSavedList(list);
            return;
          }

          if (currentMode == 0) {
            resultListener.openSavedList(list);
          }
          return;
        }
        break;

      default:
        break;
    }
  }

  public final void onChildEvent(CommandScreen src, int evt, AttributeMap args) {
    if (evt == 2004) {
      // This index is already absolute, so listingOffset is not added.
      int n = args.getInt(ScreenConstants.SELECTED_INDEX);
      selectedListing = (ParsedRecord) listings.elementAt(n);
      args.put(ScreenConstants.SELECTED_LISTING, selectedListing);
      args.putBoolean(ScreenConstants.HAS_PREVIOUS, n > 0);
      args.putBoolean(ScreenConstants.HAS_NEXT, n < (listings.size() - 1));
      pushScreen(201, args);
      removeTopScreen();
    } else if (evt == 2008) {
      // Loads more starting at the count already held, as 503 does.
      int prev = listings.size();
      showMessage(searchingMessage, searchingNextMessage);
      pendingSearchType = searchType;
      ErrorRecord loc = PoiUtil.toRecord(searchCriteria);
      listLoader.addResult(query, location, loc, prev, searchRadius, pendingSearchType);
    }
  }

  /**
   * Builds the nine-row window at listingOffset and shows it as screen 200. PAGE_START is 1-based
   * and PAGE_END is the last row shown: 20 listings at offset 18 give 19 to 20. HAS_MORE is true
   * when offset + 9 <= size, so a full last page such as 18 at offset 9 still reports more.
   */
  private void showPage() {
    AttributeMap args = new AttributeMap();
    boolean map = (RouteOptions.getInstance().getMapStyle() == 0);
    args.putBoolean(ScreenConstants.SHOW_MAP, map);
    args.putBoolean(ScreenConstants.PRIMARY_SEARCH_TYPE, searchType == 1);
    Vector page = new Vector();
    int end = Math.min(listingOffset + 9, listings.size());
    for (int i = listingOffset; i < end; i++) {
      page.addElement((ParsedRecord) listings.elementAt(i));
    }

    args.put(ScreenConstants.PAGE_LISTINGS, page);
    args.putInt(ScreenConstants.PAGE_START, listingOffset + 1);
    args.putInt(ScreenConstants.PAGE_END, end);
    args.put(ScreenConstants.ADDRESS, searchCriteria);
    args.put(ScreenConstants.QUERY, query);
    args.putInt(ScreenConstants.SEARCH_RADIUS, searchRadius);
    boolean hasMore = (listingOffset + 9) <= listings.size();
    args.putBoolean(ScreenConstants.HAS_MORE, hasMore);
    // A results screen already on top is replaced rather than stacked.
    if (((Screen) peekScreen()).getState() == 200) {
      popScreen();
    }
    pushScreen(200, args);
    removeTopScreen();
  }
}
