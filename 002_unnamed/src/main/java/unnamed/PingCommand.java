/*
 * Sends a ping to the PING endpoint under the "LOCATION DATA" config value through CacheStore,
 * repeating the fetch while a WAIT response line asks for it. Each response line is parsed by
 * keyword. STATUS sets the status code and message, WAIT sleeps, and the two counter keywords go
 * to parseCounter. Success means status 200.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

/**
 * Code 5360 posts a completion report carrying the name, and 5361 is a plain fetch. Other codes
 * fail in handle(String, AbstractDataSource).
 */
public final class PingCommand extends Command {
      /**
       * -1 until handle() copies the code from a message; reset() puts it back.
       */
      private int code = -1;
      private String name;
      /**
       * Set by a WAIT line and cleared before each fetch, so the loop in handle() ends after a
       * fetch without WAIT.
       */
      private boolean retry = false;
      
      public final boolean isSuccess() {
            switch(super.statusCode) {
            case 200:
                  return true;
            default:
                  return false;
            }
      }
      
      public final void onComplete() {
      }
      
      public final void handle(DownloadMessage message) {
            this.code = message.code;
            this.name = message.name;
            // E.g. code 5360 yields the configured prefix followed by
            // "PING?CMD=PING&REPORT=COMPLETE".
            String url = (new StringBuffer()).append(Remix.getInstance().config.get("LOCATION DATA")).append("PING?CMD=PING").toString();
            switch(this.code) {
            case 5360:
                  url = (new StringBuffer()).append(url).append("&REPORT=COMPLETE").toString();
                  break;
            }

            do {
                  this.retry = false;
                  CacheStore.fetch(url, this, true);
            } while(this.retry);
      
      }
      
      public final boolean handleLine(Tokenizer tokenizer, InputStream stream) {
            String keyword = tokenizer.nextToken();
            if(keyword.equals("STATUS")) {
                  // parseInt throws NumberFormatException on a non-numeric code.
                  super.statusCode = Integer.parseInt(tokenizer.nextToken());
                  statusMessage = tokenizer.remainingText();
            } else if(keyword.equals("WAIT")) {
                  // WAIT 3 sleeps 3000 ms; an interrupt ends the sleep early, but retry stays set,
                  // so the fetch is still repeated.
                  long waitSeconds = Long.parseLong(tokenizer.nextToken());

                  try {
                        this.retry = true;
                        Thread.currentThread();
                        Thread.sleep(waitSeconds * 1000L);
                  } catch (InterruptedException e) {
                        ;
                  }
            } else if(!keyword.equals("TRANSACTION_LIMIT") && !keyword.equals("BOOSTER_PACK")) {
                  (new StringBuffer()).append("PingCommand.handleResponse(): Unknown response: ").append(keyword).toString();
            } else {
                  parseCounter(keyword, tokenizer);
            }

            // Every line is accepted, including unknown keywords.
            return true;
      }
      
      /**
       * Clears code and name, but not retry.
       */
      public final void reset() {
            super.reset();
            this.code = -1;
            this.name = null;
      }
      
      public final void handleStream(Connection connection, InputStream stream) throws IOException {
            super.handleStream(connection, stream);
      }
      
      /**
       * Only code 5360 switches to POST; other codes keep the connection's default method.
       */
      public final boolean prepare(Connection connection) throws IOException {
            super.prepare(connection);
            HttpConnection httpConnection = (HttpConnection)connection;
            switch(this.code) {
            case 5360:
                  httpConnection.setRequestMethod("POST");
                  break;
            }

            return true;
      }
      
      public final void handle(String url, AbstractDataSource source) {
            switch(this.code) {
            case 5360:
                  source.fetchRangeFromStart(url, this);
                  break;
            case 5361:
                  source.fetch(url, this);
                  break;
            default:
                  Remix.fail((new StringBuffer()).append("Unsupported PING type: ").append(this.code).toString());
            }
      
      }
      
      /**
       * The body is "REPORT COMPLETE " plus the name in the platform default encoding, with "null"
       * when no name is set; other codes send no body.
       */
      public final void writeTo(OutputStream stream) throws IOException {
            switch(this.code) {
            case 5360:
                  stream.write((new StringBuffer()).append("REPORT COMPLETE ").append(this.name).toString().getBytes());
                  break;
            }
      
      }
}
