package unnamed;

/**
 * Keys of the attribute maps that screens hand to each other.
 */
public interface ScreenConstants {
    /** The place handed on: a result's, and the one the address, favorites and recents screens pick (SELECTED_ADDRESS). */
    String ADDRESS = ScreenConstants.SELECTED_ADDRESS;
    String ADDRESS_EDITOR = "ADDRESS_EDITOR";
    String ADDRESS_LIST = "ADDRESS_LIST";
    String AIRPORT = "AIRPORT";
    String AIRPORT_LIST = "AIRPORT_LIST";
    String AVOID_STYLE = "AVOID_STYLE";
    String CITY = "CITY";
    String COUNTRY = CITY;
    String CROSS_STREET1 = "CROSS_STREET1";
    String CROSS_STREET2 = "LOCATION";
    String CURRENT = "CURRENT";
    String CURRENT_LOCATION = "CURRENT_LOCATION";
    String DESTINATION_NAME = "DESTINATION_NAME";
    String DISTANCE = "DISTANCE";
    String END_ITEM = "END_POINT";
    String END_POINT = "END_POINT";
    String FAVORITE_ITEM = "FAVORITE_ITEM";
    String FAVORITE_LIST = "FAVORITE_LIST";
    String FAVORITE_NAME = "FAVORITE_NAME";
    String FIRST_RESULT = "FIRST_RESULT";
    String FLAG = "FLAG";
    String HAS_MORE = "HAS_MORE";
    String HAS_NEXT = "HAS_NEXT";
    String HAS_PREVIOUS = "HAS_PREVIOUS";
    String HOME = "HOME";
    String HOME_ADDRESS = "HOME_ADDRESS";
    String INDEX = "INDEX";
    String ITEM = ADDRESS;
    String ITEMS_KEY = ADDRESS_LIST;
    String ITEM_KEY = ADDRESS;
    String ITEM_LIST = "ITEM_LIST";
    String KEY_ITEMS = "KEY_ITEMS";
    String KEY_NAME = "KEY_NAME";
    String KEY_RECORD = "KEY_RECORD";
    String KEY_SELECTED = "SELECTED_ADDRESS";
    String KEY_URL = "KEY_URL";
    String LABEL = "LABEL";
    String LAST_RESULT = "LAST_RESULT";
    String LIST = "LIST";
    String LISTINGS = ITEM_LIST;
    String LISTING_INDEX = ScreenConstants.SELECTED_INDEX;
    String LIST_TYPE = "LIST_TYPE";
    String LOCATION = "LOCATION";
    String LOCATION_TEXT = "LOCATION_TEXT";
    String MAP_LAYER = "MAP_LAYER";
    String MESSAGE = "ZIP";
    String METRIC_UNITS = "METRIC_UNITS";
    String NAVIGATING = "NAVIGATING";
    /** Home hands the current location to the search tab's location (Q), which hands it on to Find. */
    String ORIGIN = ADDRESS;
    String PAGE_END = "PAGE_END";
    String PAGE_LISTINGS = "PAGE_LISTINGS";
    String PAGE_START = "PAGE_START";
    String PENDING = "PENDING";
    String PENDING_FAVORITE = "PENDING_FAVORITE";
    String PHONE_NUMBER = "PHONE_NUMBER";
    String PLACE = "SELECTED_ADDRESS";
    String POI = PLACE;
    String PRIMARY_SEARCH_TYPE = "PRIMARY_SEARCH_TYPE";
    String QUERY = "QUERY";
    String RESULT = KEY_RECORD;
    String RESULTS = "RESULTS";
    String RESULT_INDEX = "RESULT_INDEX";
    String RESULT_LIMIT = "RESULT_LIMIT";
    String RESULT_LIST = ADDRESS_LIST;
    String ROUTE = "ROUTE";
    /** Route mode and avoid flags: the home screen, the directions screen and the settings screen each name them. */
    String ROUTE_COUNT = "ROUTE_COUNT";
    String ROUTE_DATA = ROUTE;
    String ROUTE_DISTANCE = "ROUTE_DISTANCE";
    String ROUTE_MODE = "ROUTE_MODE";
    String ROUTE_OPTIONS = "ROUTE_TOTAL";
    String ROUTE_SETTING = "ROUTE_SETTING";
    String ROUTE_STYLE = "ROUTE_STYLE";
    String ROUTE_SUMMARY = ROUTE_DISTANCE;
    String ROUTE_TOTAL = "ROUTE_TOTAL";
    String SEARCH_RADIUS = "SEARCH_RADIUS";
    String SEARCH_TERM = "SEARCH_TERM";
    String SEARCH_TEXT = "SEARCH_TEXT";
    String SELECTED_ADDRESS = "SELECTED_ADDRESS";
    String SELECTED_INDEX = "SELECTED_INDEX";
    String SELECTED_LISTING = "SELECTED_LISTING";
    String SELECTED_RESULT = "SELECTED_RESULT";
    String SELECTED_STEP = "SELECTED_STEP";
    String SELECTED_VALUE = "SELECTED_VALUE";
    String SELECTED_VALUES = "SELECTED_VALUES";
    String SELECTION = SELECTED_INDEX;
    String SHOW_LEFT_ICON = "SHOW_LEFT_ICON";
    String SHOW_MAP = "SHOW_MAP";
    String SHOW_RIGHT_ICON = "SHOW_RIGHT_ICON";
    String SORT_BY_DISTANCE = "SORT_BY_DISTANCE";
    String START_ITEM = "START_POINT";
    String START_POINT = "START_POINT";
    String STATE = "STATE";
    String STEP_INDEX = SELECTED_STEP;
    String STREET = LOCATION;
    String STRUCTURED_LOCATION = CROSS_STREET1;
    String TITLE = "TITLE";
    String TRAVEL_MODE = ROUTE_COUNT;
    String UPDATE_AVAILABLE = "UPDATE_AVAILABLE";
    String WORK_ADDRESS = "WORK_ADDRESS";
    String ZIP = "ZIP";
    String avoidFlags = ROUTE_TOTAL;
    String avoidOptions = "avoidOptions";
    String choice = "choice";
    String routeMode = ROUTE_COUNT;

    /** The developer menu writes the server address under this name; the URL screen reads KEY_URL. */
    String SERVER_ADDRESS_KEY = KEY_URL;

    /** The unit names go to the items screen, which reads KEY_ITEMS. */
    String UNIT_NAMES_KEY = KEY_ITEMS;

    /** The home screen writes its entries under these short names; the screens it opens read the long ones. */
    String j = QUERY;
    String k = LOCATION;
    String Q = ADDRESS;
    String S = ADDRESS_EDITOR;
    String R = CURRENT_LOCATION;
    String L = START_POINT;
    String M = END_POINT;
    String p = ROUTE_COUNT;
    String Y = DESTINATION_NAME;
    String Z = UPDATE_AVAILABLE;
    String aa = NAVIGATING;

    /** The search results adopt the location the reply found, which the search page puts under SELECTED_ADDRESS. */
    String SEARCH_LOCATION = SELECTED_ADDRESS;

    /** The favorite forms read the place the favorites screen hands them (Keys.ADDRESS). */
    String NEW_FAVORITE = ScreenConstants.SELECTED_ADDRESS;
    /** The edit form reads the favorite that Edit hands it (Keys.PENDING). */
    String EDITED_FAVORITE = PENDING_FAVORITE;
    String FAVORITE = ScreenConstants.SELECTED_ADDRESS;

    /** The route form reads the points the directions screen holds; a destination handed on is its end. */
    String START_LOCATION = ScreenConstants.START_POINT;
    String END_LOCATION = ScreenConstants.END_POINT;
    String DESTINATION = ScreenConstants.END_POINT;
}
