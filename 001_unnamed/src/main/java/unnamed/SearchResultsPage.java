package unnamed;

import java.util.Vector;

/**
 * The search results SearchResultsPage.
 */
public final class SearchResultsPage extends TransactionHandler {

    /** Loader of the result list. */
    ResultListLoader listHandler;

    /**
     * Constructor.
     *
     * @param screen The screen.
     */
    protected SearchResultsPage(CommandScreen screen) {
        super(screen);
        AppServices.getRequestFactory();
        listHandler = new ResultListLoader(session, cache, this);
    }
  
	/**
     * Clears the list loader and requests a new result list.
     *
     * @param name The name to search.
     * @param buffer String of the search parameters.
     * @param logEntry The address record.
     */
    protected final void addResult(String name, String buffer, ErrorRecord logEntry,
                                                          int type, int from, int to) {
        listHandler.refresh();
        listHandler.requestList(name, buffer, type, 9, from, to, logEntry);
    }

	/**
     * Handle result received when requesting a search result.
     * @param ds The data source.
     * @param id The request ID.
     */
    protected final void handleResult(DataSource ds, int id) {
        // Only request id 1 is handled. Any other id, or an unlisted total, ends in showError.
        if (id == 1) {
            int ret = ds.getTotal();
            // getTotal is read as a status: 64 reports results (200), 74 reports 201 without
            // arguments, and 73 reports the address list (202).
            if (ret == 64) {
                Vector results = listHandler.items2;
                int argument = listHandler.index;
                AttributeMap arg = new AttributeMap();
                // Integer.MAX_VALUE places no limit on the results shown.
                arg.putInt(ScreenConstants.RESULT_LIMIT, Integer.MAX_VALUE);
                arg.putInt(ScreenConstants.RESULT_INDEX, argument);

                arg.put(ScreenConstants.RESULTS, results);

                Vector matches = listHandler.refs;
                if ((matches != null) && (matches.size() > 0)) {
                    // When suggestions exist, the first one goes in as the preselected address.
                    arg.put(ScreenConstants.SELECTED_ADDRESS, matches.firstElement()); // first suggestion
                }
                listener.onResult(200, arg);
                return;
            } else if (ret == 74) {
                listener.onResult(201, null);
                return;
            } else if (ret == 73) {
                // A status of 73 with no suggestions falls through to showError.
                if ((listHandler.refs != null) && (listHandler.refs.size() > 0)) {
                    AttributeMap arg = new AttributeMap();
                    arg.put(ScreenConstants.ADDRESS_LIST, listHandler.refs);
                    listener.onResult(202, arg);
                    return;
                }
            }
        }
        showError(UNEXPECTED_RESPONSE, ds.getTotal());
    }
}
