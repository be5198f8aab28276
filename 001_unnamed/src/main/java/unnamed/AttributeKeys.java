package unnamed;

/**
 * The names the business search screens read their attributes under; each is the key that the
 * screen writing the attribute uses (ScreenConstants).
 */
public interface AttributeKeys {
    String SEARCH_TERM = ScreenConstants.QUERY;
    String LOCATION = ScreenConstants.ADDRESS;
    String LOCATION_TEXT = ScreenConstants.LOCATION;
    String DISTANCE = ScreenConstants.SEARCH_RADIUS;
    String SORT_BY_DISTANCE = ScreenConstants.PRIMARY_SEARCH_TYPE;
    String HAS_MORE = ScreenConstants.HAS_MORE;
    String RESULTS = ScreenConstants.PAGE_LISTINGS;
    String FIRST_RESULT = ScreenConstants.PAGE_START;
    String LAST_RESULT = ScreenConstants.PAGE_END;
    String METRIC_UNITS = ScreenConstants.SHOW_MAP;
    String SELECTED_RESULT = ScreenConstants.SELECTED_LISTING;
    String SELECTED_INDEX = ScreenConstants.SELECTED_INDEX;
    String SHOW_LEFT_ICON = ScreenConstants.HAS_PREVIOUS;
    String SHOW_RIGHT_ICON = ScreenConstants.HAS_NEXT;
    String ADDRESS_EDITOR = ScreenConstants.ADDRESS_EDITOR;
}
