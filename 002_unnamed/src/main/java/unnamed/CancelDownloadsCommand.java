/*
 * Command whose response callbacks all call Remix.fail, so it is only usable through handle(),
 * which does nothing with its message.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.InputStream;

public final class CancelDownloadsCommand extends Command {
      public final boolean isSuccess() {
            Remix.fail("Should never reach CancelDownloadsCommand.handleStatus()");
            return true;
      }
      
      public final void onComplete() {
            Remix.fail("Should never reach CancelDownloadsCommand.finishCommand()");
      }
      
      public final void handle(DownloadMessage message) {
      
      }
      
      public final boolean handleLine(Tokenizer tokenizer, InputStream stream) {
            Remix.fail("Should never reach CancelDownloadsCommand.handleResponse()");
            return true;
      }
}
