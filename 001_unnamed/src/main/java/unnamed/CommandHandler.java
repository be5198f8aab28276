/*
 * Maps completed requests to listener results. Request 1 reports the object query's record as 103
 * when the status is 64, and 104 otherwise. Request 8 reports a single selection result as 100 and
 * a non-empty list as 101. For request 8, status 74 from a RequestHandler is reported as 102.
 * Every other combination shows the unexpected-response error with the source's total.
 */
package unnamed;

import java.util.Vector;

final class CommandHandler extends TransactionHandler {
   RequestHandler selection;
   ObjectQuery mapView;

   protected CommandHandler(CommandScreen screen) {
      super(screen);
      AppServices.getRequestFactory();
      this.selection = RequestFactory.create(TransactionHandler.session, TransactionHandler.cache, this);
      this.mapView = new ObjectQuery(TransactionHandler.session, TransactionHandler.cache, this);
   }

   protected final void handleResult(DataSource source, int request) {
      AttributeMap attrs = new AttributeMap();
      int status = source.getTotal();
      Vector results;
      switch(request) {
      case 1:
         // A status of 64 with a null record returns without notifying the listener and without
         // showing an error.
         if(status == 64) {
            ErrorRecord record;
            if((record = this.mapView.result) != null) {
               attrs.put(ScreenConstants.RESULT, record);
               this.listener.onResult(103, attrs);
            }
            return;
         }

         this.listener.onResult(104, attrs);
         return;
      case 8:
         if(status == 64) {
            RequestHandler handler = this.selection;
            // A status of 64 with zero results or more than one result goes to the error, not to
            // the list case.
            if((results = handler.results) != null && results.size() == 1) {
               attrs.put(ScreenConstants.RESULT, results.firstElement());
               this.listener.onResult(100, attrs);
               return;
            }
            break;
         }

         // A status of 73 with a null or empty list also ends in the error.
         if(status == 73) {
            RequestHandler handler;
            if((handler = this.selection).results == null || handler.results.size() <= 0) {
               break;
            }

            attrs.put(ScreenConstants.RESULT_LIST, handler.results);
            this.listener.onResult(101, attrs);
            return;
         }

         if(status == 74 && source instanceof RequestHandler) {
            this.listener.onResult(102, attrs);
            return;
         }
         break;
      default:
         break;
      }

      this.showError(TransactionHandler.UNEXPECTED_RESPONSE, source.getTotal());
   }
}
