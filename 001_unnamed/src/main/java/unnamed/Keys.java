package unnamed;

/**
 * The names the favorites, address and route option screens read and write their attributes
 * under; each is the key the other side of the exchange uses (ScreenConstants).
 */
public interface Keys {
    String LIST = ScreenConstants.FAVORITE_LIST;
    String HOME = ScreenConstants.HOME_ADDRESS;
    String CURRENT = ScreenConstants.WORK_ADDRESS;
    String INDEX = ScreenConstants.SELECTED_INDEX;
    String ADDRESS = ScreenConstants.SELECTED_ADDRESS;
    String TITLE = ScreenConstants.FAVORITE_NAME;
    String LABEL = ScreenConstants.PHONE_NUMBER;
    String PENDING = ScreenConstants.PENDING_FAVORITE;
    String FLAG = "FLAG";
    String RESULTS = ScreenConstants.ADDRESS_LIST;
    String PLACE = ScreenConstants.PLACE;
    String DESTINATION = ScreenConstants.DESTINATION;
    String ADDRESS_LIST = ScreenConstants.ADDRESS_LIST;
    String SEARCH_TEXT = ScreenConstants.KEY_NAME;
    String ROUTE_STYLE = ScreenConstants.routeMode;
    String AVOID_STYLE = ScreenConstants.avoidFlags;
    String SELECTED_VALUE = ScreenConstants.choice;
    String SELECTED_VALUES = ScreenConstants.avoidOptions;
}
