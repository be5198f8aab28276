/*
 * Performs one HTTP request on its own thread, using the request's built parameter string as the
 * URL, and reads the whole body. It delivers event 65557 to the callback with a ByteBlock: status
 * 200 and the bytes, or 500 and no data on any error. Calling detach before the run ends
 * suppresses that delivery, and a run detaches itself once finished.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher implements Runnable {
   private BaseRequest request;
   private EventHandler callback;

   public HttpFetcher(BaseRequest request, EventHandler callback) {
      this.request = request;
      this.callback = callback;
   }

   public final synchronized void start() {
      (new Thread(this)).start();
   }

   public final void detach() {
      this.request = null;
   }

   public final void run() {
      HttpConnection connection = null;
      InputStream stream = null;
      ByteBlock response;

      try {
         String url = this.request.buildParams().toString();
         stream = (connection = (HttpConnection)Connector.open(url)).openDataInputStream();
         int length;
         byte[] data;
         // A length of -1 (unknown) or 0 reads to the end of the stream through the helper;
         // otherwise the body fills an array of the announced size.
         if((length = (int)connection.getLength()) <= 0) {
            data = AppUtil.readAll(stream);
         } else {
            int pos = 0;
            data = new byte[length];
            int read;

            while((read = stream.read()) != -1) {
               data[pos++] = (byte)read;
            }
         }

         response = new ByteBlock(200, data);
      } catch (Throwable e) {
         e.printStackTrace();
         response = new ByteBlock(500, (byte[])null);
      } finally {
         // If opening failed, stream or connection is still null here, and the resulting exception
         // is swallowed like any close failure.
         try {
            stream.close();
         } catch (Throwable e) {
         }

         try {
            connection.close();
         } catch (Throwable e) {
         }

      }

      // a detached fetcher no longer reports its result
      boolean detached = this.request == null;
      this.detach();
      if(!detached) {
         try {
            this.callback.handleEvent(65557, response);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }
}
