/*
 * Shows a list of records on a map nine at a time, with a numbered marker for each item on the
 * page, a preview marker, a page navigator, an optional next-results marker and a footer. render
 * picks a zoom that fits the current page, builds all the markers and keeps them in fields.
 * handleEvent relies on those stored markers and updates them as keys arrive: '*' pages forward or
 * wraps, '1'–'9' pick a slot on the page, and '#' confirms an expanded selection through the
 * painter. selectedIndex and pageStart are the state both methods read and change.
 */
package unnamed;

import java.util.Vector;

public final class PagedEntryList extends BaseIconItem {

    Vector items;
    /**
     * -1 means no item is selected; paging sets it to -1.
     */
    int selectedIndex = 0;
    /**
     * Always a multiple of nine, the index of the first item on the shown page.
     */
    private int pageStart = 0;
    /**
     * Remembers the last handled event so the same event object is not acted on twice.
     */
    private ActionEvent lastEvent;
    private CounterIndicator previewPanel;
    private Vector pageRows = new Vector();
    private AddressHintItem pageNavigator;
    private NextResultsItem scrollBar;
    private DigitHintWidget footer;
    private BundleLoader resources2;
    private int selectCommand;
    private int refreshCommand;

    public PagedEntryList(Vector items, int selectedIndex, TileView mapManager, BundleLoader bundle,
                          WidgetFactory router, NavigationScreen tabManager,
                          NavigationController navController) {
        super(-1, -1, 0, mapManager, bundle, router, tabManager, navController);
        this.items = items;
        this.selectedIndex = selectedIndex;
        // Rounds down to the start of the page, e.g. selectedIndex 23 gives 23 / 9 * 9 = 18; -1
        // gives 0 because integer division truncates toward zero.
        this.pageStart = selectedIndex / 9 * 9;
        this.resources2 = bundle;
        this.selectCommand = 714;
        this.refreshCommand = 715;
    }

    public final void execute() {
    }

    public final void render(TileRequest request) {
        // With no selection the first item is used, so items must hold at least one record here.
        int safeIndex = selectedIndex == -1 ? 0 : selectedIndex;
        ParsedRecord selected = (ParsedRecord)items.elementAt(safeIndex);
        int[] xy = new int[2];
        ErrorRecord image = selected.image;
        xy[0] = image.errorCode;
        xy[1] = image.errorSubcode;

        int zoom;
        // findPageIndex returns the smallest zoom index whose view spans the whole page, capped at
        // 7 here before getScale turns it into the request's zoom level.
        if ((zoom = findPageIndex(items, xy)) > 7) {
            zoom = 7;
        }

        int viewIndex = super.style.getRouteListener().getScale(zoom);
        request.zoomLevel = viewIndex;
        request.tileX = xy[0];
        request.tileY = xy[1];

        // Rows are added from last to first, so pageRows holds them in reverse order. A page holds
        // at most nine of the items from pageStart on.
        int min = Math.min(8, items.size() - 1 - pageStart);
        for (int i = min; i >= 0; i--) {
            ParsedRecord item = (ParsedRecord)items.elementAt(i + pageStart);
            CounterIndicator row = new CounterIndicator(item, super.host, resources2, i + 1, false);
            request.addMarker(row);
            pageRows.addElement(row);
        }

        // The label number is the 1–9 key of the item on its page.
        previewPanel = new CounterIndicator(selected, super.host, resources2, safeIndex - pageStart + 1, true);
        // The preview starts hidden and appears only when a digit key selects a slot.
        previewPanel.setVisibleFlag(false);
        request.addMarker(previewPanel);

        // Items on this page, e.g. 20 items with pageStart 18 gives 2.
        int count = items.size() - pageStart >= 9 ? 9 : items.size() - pageStart;
        // The slot number is selectedIndex % 9 + 1; with selectedIndex -1 it is 0, because Java's
        // remainder keeps the sign.
        pageNavigator = new AddressHintItem(selected, count, selectedIndex % 9 + 1, super.host, resources2);
        request.addMarker(pageNavigator);

        // The next-results marker exists only when the page is full, e.g. 9 items from pageStart
        // 0; without it the '*' key is ignored.
        if (items.size() >= pageStart + 9) {
            scrollBar = new NextResultsItem(super.host, resources2);
            scrollBar.setVisible(true);
            request.addMarker(scrollBar);
        }

        footer = new DigitHintWidget(super.host, resources2);
        footer.setVisible(false);
        request.addMarker(footer);
    }

    public final boolean handleEvent(ActionEvent event) {
        // Only events with value 8 are handled, and every path returns false.
        if (event == lastEvent || event.value != 8) {
            return false;
        }
        lastEvent = event;

        if (event.action == 42 && scrollBar != null) {
            // 27 items at pageStart 0 moves on to 9; 20 items at pageStart 18 wraps to 0 since 18
            // + 9 >= 20; 18 items at pageStart 9 fails both tests and asks the painter to refresh
            // instead.
            if (items.size() > pageStart + 9 || items.size() % 9 != 0) {
                TileRequest request = style.getCurrentRoute();

                int newIndex;
                if (pageStart + 9 >= items.size()) {
                    selectedIndex = -1;
                    pageStart = newIndex = 0;
                } else {
                    selectedIndex = -1;
                    pageStart += 9;
                    newIndex = pageStart;
                }

                // pageRows is reversed, so row i is read from the mirrored position. Rows past the
                // last item stay empty.
                for (int i = 0; i < pageRows.size(); i++) {
                    int rIndex = pageRows.size() - i - 1;
                    CounterIndicator row = (CounterIndicator)pageRows.elementAt(rIndex);
                    row.setVisibleFlag(pageStart + i < items.size());
                    if (pageStart + i < items.size()) {
                        row.setSource((ParsedRecord)items.elementAt(pageStart + i), i + 1);
                    }
                }

                ParsedRecord newSelected = (ParsedRecord)items.elementAt(newIndex);
                pageNavigator.setExpanded(false);
                // The preview is pointed at the first item of the new page with label 1, but stays
                // hidden until a digit is pressed.
                previewPanel.setSource(newSelected, 1);
                previewPanel.setVisibleFlag(false);
                scrollBar.setVisible(true);
                footer.setVisible(false);

                if (request != null && newSelected.image != null) {
                    request.tileX = newSelected.image.errorCode;
                    request.tileY = newSelected.image.errorSubcode;
                    style.navigateTo(request);
                }
                return false;
            } else if (painter != null && items.size() % 9 == 0) {
                painter.dispatch(refreshCommand, (Vector)null);
                return false;
            }
        } else if (event.action == 35 && pageNavigator.isExpanded()) {
            if (painter != null) {
                Vector params = new Vector();
                params.addElement(new Integer(selectedIndex));
                painter.dispatch(selectCommand, params);
            }
            return false;
        } else {
            // Digit keys map to slots on the page and must not go past its last item, e.g. with 20
            // items and pageStart 18 only '1' and '2' are accepted.
            int digit = event.action - 48;
            if (digit >= 1 && digit <= 9 && digit <= items.size() - pageStart) {
                TileRequest request = style.getCurrentRoute();

                // With pageStart 18 and selectedIndex 19, pressing '2' gives 2 + 18 == 20, so it
                // toggles below instead of selecting again.
                if (digit + pageStart != selectedIndex + 1 || selectedIndex == -1) {
                    selectedIndex = digit - 1 + pageStart;
                    ParsedRecord record = (ParsedRecord)items.elementAt(selectedIndex);
                    if (request != null && record.image != null) {
                        request.tileX = record.image.errorCode;
                        request.tileY = record.image.errorSubcode;
                    }

                    pageNavigator.setIndexAndModel(digit, record);
                    pageNavigator.setExpanded(true);
                    previewPanel.setSource(record, digit);
                    previewPanel.setVisibleFlag(true);
                    if (scrollBar != null) {
                        scrollBar.setVisible(!pageNavigator.isExpanded());
                    }
                    footer.setVisible(pageNavigator.isExpanded());
                } else {
                    // Pressing the current slot's digit again toggles the navigator, footer and
                    // preview, and the request keeps its tile position.
                    pageNavigator.setExpanded(!pageNavigator.isExpanded());
                    if (scrollBar != null) {
                        scrollBar.setVisible(!pageNavigator.isExpanded());
                    }
                    footer.setVisible(pageNavigator.isExpanded());
                    previewPanel.setVisibleFlag(!previewPanel.visible);
                }

                // Both branches end by navigating to the route request, so the map follows the
                // selection.
                if (request != null) {
                    style.navigateTo(request);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Takes the largest column and row offsets between itemPos and each item on the current page.
     * It then tries zoom indexes from 0 up, unprojecting the screen origin and the half-icon point
     * around itemPos, and returns the first index whose spans exceed both offsets, or
     * sizeTable.length - 1 if none does.
     */
    private int findPageIndex(Vector items, int[] itemPos) {
        int iconWidth = icon.getWidth();
        int iconHeight = icon.getHeight();
        // If the icon has no size yet, the map renderer's size is used as the view extent.
        if (iconWidth == 0 || iconHeight == 0) {
            iconWidth = style.getMapRenderer().getWidth();
            iconHeight = style.getMapRenderer().getHeight();
        }

        int maxYDdist = 0;
        int maxXDist = 0;
        // Each page item below pairs its coordinates with the same MapScale methods, so the
        // offsets compare matching axes.
        int itemTileX = MapScale.getColumnOffset(itemPos[1]);
        int itemTileY = MapScale.getCellHeight(itemPos[0]);

        for (int i = pageStart; i < pageStart + 9 && i < items.size(); i++) {
            ParsedRecord item = (ParsedRecord)items.elementAt(i);
            int ty = MapScale.getCellHeight(item.image.errorCode);
            int tx = MapScale.getColumnOffset(item.image.errorSubcode);
            int dx = Math.abs(tx - itemTileX);
            int dy = Math.abs(ty - itemTileY);
            if (dx > maxYDdist) {
                maxYDdist = dx;
            }
            if (dy > maxXDist) {
                maxXDist = dy;
            }
        }

        int result = 0;
        MapCamera camera = style.getMapRenderer();
        Object viewLock = style.getNavigator().getLock();
        // Tilt is forced to 0 for the unprojection while the navigator's lock is held, and it is
        // restored on both return paths.
        synchronized (viewLock) {
            int oldTilt = camera.getTilt();
            camera.setTilt(0);

            int iSize = SizeTable.sizeTable.length - 1;

            for (int index = result; index < iSize; index++) {
                int zoomIndex = index;
                // New arrays are made on each pass because unprojectPoint's results are read back
                // from them.
                int[] screenMin = new int[2];
                screenMin[0] = 0;
                screenMin[1] = 0;
                int[] screenMax = new int[2];
                screenMax[0] = iconWidth / 2;
                screenMax[1] = iconHeight / 2;

                camera.unprojectPoint(screenMin, zoomIndex, itemTileX, itemTileY);
                camera.unprojectPoint(screenMax, zoomIndex, itemTileX, itemTileY);
                int diffY = Math.abs(screenMax[1] - screenMin[1]);
                int diffX = Math.abs(screenMax[0] - screenMin[0]);
                if (diffY > maxYDdist && diffX > maxXDist) {
                    int foundIndex = index;
                    camera.setTilt(oldTilt);
                    return foundIndex;
                }
            }
            camera.setTilt(oldTilt);
            // When no zoom index fits, the last one is returned; render then caps it at 7.
            return iSize;
        }
    }
}
