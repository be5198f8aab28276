/*
 * Command that sends a no-op request to the configured ping location and marks the connection
 * online when it completes. The fetch feeds each response line to handleLine, which records the
 * STATUS code and message that isSuccess then checks.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.InputStream;

public final class NopCommand extends Command {
    
    public NopCommand() {
    }
    
    /**
     * Returns <code>true</code> if the HTTP request was a success.
     */
    public final boolean isSuccess() {
        switch (super.statusCode) {
        case 200:
            return true;
        default:
            return false;
        }
    }
    
    public final void onComplete() {
        DownloadThread.setOnline(1);
    }
    
    public final void handle(DownloadMessage message) {
        final String url = Remix.getInstance().config.get("LOCATION PING")
            + "NOP?CMD=NOP";
        
        // The command itself is passed as the handler, so the response lines come back through
        // handleLine.
        CacheStore.fetch(url, this, true);
    }
    
    public final boolean handleLine(Tokenizer tokenizer, final InputStream in) {
        String token;
        token = tokenizer.nextToken();
        if (token.equals("STATUS")) {
            super.statusCode = Integer.parseInt(tokenizer.nextToken());
            super.statusMessage = tokenizer.remainingText();
        }
        else {
            new StringBuffer().append("NopCommand.handleResponse():  Unhandled response: ")
                                     .append(token).toString();
        }
        return true;
    }
}
