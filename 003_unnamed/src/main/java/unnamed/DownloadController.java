/*
 * Runs one HTTP request at a time through an HttpFetcher thread, optionally behind a progress
 * dialog, and routes the reply to a message handler or an error listener. The fetcher posts event
 * 65557 with the response to handleEvent. Event 65558, which the dialog is built with, cancels the
 * request. A non-null fetcher means busy, so start is ignored meanwhile; both events clear it and
 * detach the fetcher so a run still in progress reports nothing.
 */
package unnamed;

public final class DownloadController implements EventHandler, ErrorListener {
   public static DownloadController instance = new DownloadController();
   private HttpFetcher fetcher = null;
   private MessageListener handler;
   private ErrorListener errorListener;
   private DelayedScreen dialog;
   private int requestId;

   public final void start(BaseRequest request, MessageListener handler, ErrorListener errorListener) {
      this.startRequest(request, handler, errorListener, (ProgressView)Resources.getTableEntry("ProgressUI"));
   }

   private void startRequest(BaseRequest request, MessageListener handler, ErrorListener errorListener, ProgressView progress) {
      if(this.fetcher == null) {
         this.requestId = request.requestId;
         this.handler = handler;
         this.errorListener = errorListener;
         this.dialog = null;
         // Without an error listener, errors go to this controller's own onMessage.
         if(this.errorListener == null) {
            this.errorListener = this;
         }

         if(progress != null) {
            this.dialog = new DelayedScreen(progress, this, this, 65558);
            Display.show(this.dialog);
         }

         this.fetcher = new HttpFetcher(request, this);
         this.fetcher.start();
      }
   }

   /**
    * Called from the fetcher's background thread for 65557.
    */
   public final boolean handleEvent(int event, Object data) {
      if(event == 65557) {
         ByteBlock response = (ByteBlock)data;
         if(this.dialog != null) {
            this.dialog.handleCommand(65556, this);
            Display.close(this.dialog, true);
         }

         this.fetcher.detach();
         this.fetcher = null;
         int status;
         // The fetcher puts the status in the response's offset field; only 2xx carries a body.
         if((status = response.offset) >= 200 && status <= 299) {
            TokenReader reader = new TokenReader(response.data, "|");
            response.data = null;
            int code;
            // The body is a |-separated token stream that starts with an integer code. Code 38
            // goes to the handler under id 38. Any other non-zero code is an error followed by a
            // message string. Code 0 hands the remaining tokens to the handler under the request
            // id.
            if((code = reader.readInt()) == 38) {
               this.handler.onMessage(38, reader);
            } else {
               if(code != 0) {
                  String message = reader.readString();
                  this.errorListener.onMessage(this.requestId, code, message);
                  return true;
               }

               this.handler.onMessage(this.requestId, reader);
            }
         } else {
            // Status -666 selects message 3 and any other failure message 1; both report code -1.
            int messageId = status == -666?3:1;
            this.errorListener.onMessage(this.requestId, -1, AppUtil.getPropertyById(messageId));
         }

         return true;
      } else if(event == 65558) {
         if(this.fetcher != null) {
            if(this.dialog != null) {
               Display.close(this.dialog, true);
            }

            this.fetcher.detach();
            this.fetcher = null;
            this.errorListener.onMessage(this.requestId, 65558, AppUtil.getPropertyById(15));
         }

         return true;
      } else {
         return false;
      }
   }

   public final void onMessage(int requestId, int code, String message) {
      if(code == 65558) {
         NoticeScreen.showNotice(message);
      } else {
         MessageLog.append(message);
      }

   }
}
