/*
 * Command that asks the home server for credentials and acts on the reply. handle builds the
 * request, adding a new-password flag when none is stored, and the fetch passes each response line
 * to handleLine, which fills username and password from SETID lines and sleeps on WAIT lines.
 * onComplete then either saves both values and queues an authentication message, or, with only a
 * password, shows it to the user as a validation code. reset clears the per-request fields but
 * keeps firstAttempt.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.InputStream;

public final class PasswordCommand extends Command {
    
    private String username;
    private String password;
    /**
     * Set by a WAIT line; handle keeps fetching again while it is true, and only reset clears it.
     */
    private boolean waiting;
    /**
     * Makes this command's first password always show the validation alert, even when it matches
     * the stored one.
     */
    private boolean firstAttempt;
    
    public PasswordCommand() {
        this.waiting = false;
        this.firstAttempt = true;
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
        final String previousPassword =
            Remix.getInstance().config.get("PASSWORD");
        
        // With both values present they are saved under USERNAME and PASSWORD, and a
        // DownloadMessage built with 2 carries them on to the queue.
        if ((this.username != null) && (this.password != null)) {
            DownloadThread.setOnline(1);
            
            final DownloadMessage auth = new DownloadMessage(2);
            auth.value = this.username;
            auth.extra = this.password;
            Remix.getInstance().config.putAndSave("USERNAME", this.username);
            Remix.getInstance().config.putAndSave("PASSWORD", this.password);
            CommandQueue.enqueue(auth);
        }
        else if (this.password != null) {
            // first attempt or changing password?
            if (this.firstAttempt || !this.password.equals(previousPassword)) {
                this.firstAttempt = false;
                DownloadThread.setOnlineSilently(4);
                
                final Alert alert =
                    new Alert(TextFormatter.format("Your validation code is {code}. " +
                                              "Please launch Remix on your PC and enter this code in the Settings dialog, " +
                                              "then wait for the connection between the phone and PC to " +
                                              "be established. If you have a large music library this process " +
                                              "may take several minutes to complete. If nothing seems to be " +
                                              "happening, try restarting Remix on your phone.\n\n" +
                                              "If you have not downloaded the PC application yet, you must do " +
                                              "so before remote music will be available on your handset. " +
                                              "The PC application is available for download from: \n\n" +
                                              "www.vendor.example/remix.",
                                              new String[] { this.password }), 16, Action.ACKNOWLEDGE);
                AlertDisplay.postMessage(alert);
                Remix.getInstance().config.putAndSave("PASSWORD", this.password);
            }
        }
        else {
            if (this.password == null) {
                Remix.fail("PasswordCommand did not receive password from server.");
            }
        }
    }
    
    public final void handle(DownloadMessage message) {
        // Try to see if we already have a stored password, that way we can just go straight to ping
        final String previousPassword =
            Remix.getInstance().config.get("PASSWORD");
        
        String url = Remix.getInstance().config.get("LOCATION HOME");
        
        url += "PWD?CMD=PWD";
        
        if (null == previousPassword) {
            url = url + "&NEWPWD=yes";
        }
        
        // If we hit WAIT command, try again
        do {
            // Each fetch runs the response through handleLine on this object, so the loop
            // condition sees any waiting flag set by a WAIT line in that response.
            CacheStore.fetch(url, this, true);
        } while (waiting);
    }
    
    
    public final boolean handleLine(Tokenizer tokenizer, final InputStream in) {
        String token;
        token = tokenizer.nextToken();
        if (token.equals("STATUS")) {
            super.statusCode = Integer.parseInt(tokenizer.nextToken());
            super.statusMessage = tokenizer.remainingText();
        }
        else if (token.equals("SETID")) {
            final String setIdCommand = tokenizer.nextToken();
            
            if (setIdCommand.equals("X-MSPOT-USR")) {
                this.username = tokenizer.nextToken();
            }
            else if (setIdCommand.equals("X-MSPOT-PWD")) {
                this.password = tokenizer.nextToken();
            }
            else {
                Remix.fail("PasswordCommand.handleResponse(): Unhandled SETID: "
                                          + setIdCommand);
            }
        }
        else if (token.equals("WAIT")) {
            // The wait is given in seconds; for example, WAIT 5 sleeps 5000 ms before handle
            // fetches again.
            final long waitTimeSec = Long.parseLong(tokenizer.nextToken());
            try {
                this.waiting = true;
                Thread.currentThread().sleep(waitTimeSec * 1000);
            } catch (final InterruptedException ie) {
            }
        }
        else {
            new StringBuffer().append("PasswordCommand.handleResponse(): Unhandled command: ")
                                     .append(token).toString();
        }
        return true;
    }
    
    public final void reset() {
    	super.reset();
    	this.username = null;
    	this.password = null;
    	this.waiting = false;
    }
}
