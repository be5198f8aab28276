package unnamed;

public final class RouteTransaction extends TransactionHandler {
			
	RouteDataHandler controller;	
	MapLayerData routeData;	
	
	protected RouteTransaction(CommandScreen sd) {
		super(sd);

		AppServices.getRequestFactory();
		controller = new RouteDataHandler(session, cache, this);
	}	

	/**
     * Starts the Route Retrieval process.  
	 * @param from the origin of the route.
	 * @param to the destination of the route
     * @param mode the route mode.
     * @param avoidFlags the features to avoid.
     */	
	public final void updateLayout(ErrorRecord from, ErrorRecord to, int mode, int avoidFlags) {
		// The controller is refreshed before each request and again after a result is taken.
		controller.refresh();
		controller.requestRange(from, to, mode, avoidFlags, this);		
	}		
	
	protected final void handleResult(DataSource ds, int flag) {

		// Only flag 1 with total 68 counts as a route. Every other outcome is reported as an
		// unexpected response carrying the total.
		if(flag == 1 && ds.getTotal() == 68) {
			
			routeData = controller.currentSegment();			

			controller.refresh();
			
			// The parsed segment is kept in routeData before listener gets code 300.
			listener.onResult(300, null);
		}
		else {
			showError(TransactionHandler.UNEXPECTED_RESPONSE, ds.getTotal());
		}		
	}
}
/* @(#)RouteTransaction.java */
