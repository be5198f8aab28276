/*
 * Provides the shared base for commands that answer a line-oriented HTTP response. A data source
 * calls prepare, which adds the device and session headers. It then calls handleStream, which
 * reads the body line by line and hands each line to the subclass's handleLine. After the loop,
 * isSuccess chooses between onComplete and a status-code switch. That switch changes the online
 * state through DownloadThread or posts an alert. The public statusCode and statusMessage fields
 * are read after reading stops, and reset puts them back to 0 and null.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

public abstract class Command extends DataHandler {
    /**
     * Read once when the class loads; when it is null, addHeaders leaves out the subscriber
     * header.
     */
    private static final String carrierDeviceId = AppProperties.getString("CarrierDeviceId", null);
    private static final String mspotModel = AppProperties.requireString("Mspot-Model");
    private static final String mspotVersion = AppProperties.requireString("MIDlet-Version");
    /**
     * Stays 0 after reset; handleStream reads it only when isSuccess returns false.
     */
    public int statusCode = 0;
    public String statusMessage = null;

    public void reset() {
        this.statusCode = 0;
        this.statusMessage = null;
    }

    public abstract void handle(DownloadMessage downloadMessage);

    /**
     * Passes this command to the data source as the handler, so the source drives prepare,
     * handleStream and handleError.
     */
    public void handle(String urlStr, AbstractDataSource visitor) {
        visitor.fetch(urlStr, this);
    }

    public void handleStream(Connection connection, InputStream in) throws IOException {
        Tokenizer command;
        // A null line from readLine (a blank line or end of stream) ends the loop normally. A
        // false return from handleLine returns at once and skips both onComplete and the status
        // switch.
        while (true) {
            command = readLine(in);
            if (command == null) {
                break;
            } else if (!handleLine(command, in)) {
                return;
            }
        }
        new StringBuffer().append("handleData status: ").append(this.statusCode).toString();
        if (isSuccess()) {
            onComplete();
            return;
        }
        // Each branch returns without calling onComplete, and codes not listed here cause no state
        // change.
        switch (this.statusCode) {
            // These four codes go through showMessage, which subclasses may override; by default
            // it sets online state 4 with this text.
            case 202:
            case 405:
            case 601:
            case 699:
                Log.log(new StringBuffer().append("Irrecoverable status code: ").append(this.statusCode).toString());
                showMessage(new StringBuffer().append("Connection failure.  Setting you to offline mode.  Status code: ").append(this.statusCode).toString(), this.statusCode);
                return;
            // Unlike the fixed messages below, this branch shows the statusMessage text as it
            // stands.
            case 610:
            case 613:
                DownloadThread.setOnlineWithMessage((byte) 5, this.statusMessage);
                return;
            case 650:
                DownloadThread.setOnline((byte) 3);
                return;
            // Clears DownloadThread.configLoaded before switching to state 2, so the two changes
            // are seen in that order.
            case 651:
                DownloadThread.configLoaded = false;
                DownloadThread.setOnlineWithMessage((byte) 2, "Your data session has expired.  Your handset will automatically attempt to login to a new session.");
                return;
            // The three subscription codes only post an alert and leave the online state
            // untouched.
            case 661:
                AlertDisplay.postMessage(new Alert("Your subscription is pending.  Please try again later."));
                return;
            case 662:
                AlertDisplay.postMessage(new Alert("Your subscription has been denied.  Please contact Example Wireless if you believe this message is in error."));
                return;
            case 663:
                AlertDisplay.postMessage(new Alert("Your subscription has expired.  Please visit the Example Wireless Store on your handset to renew your subscription."));
                return;
            default:
                new StringBuffer().append("Unsupported status code: ").append(this.statusCode).toString();
                return;
        }
    }

    /**
     * Commands only read responses, so a source that asks this handler to write is reported
     * through Remix.fail.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        Remix.fail("Command.handleData(Connection, OutputStream) should not be called");
    }

    /**
     * Return false to stop reading and skip both onComplete and the status handling.
     */
    public abstract boolean handleLine(Tokenizer tokenizer, InputStream inputStream);

    public abstract boolean isSuccess();

    public void showMessage(String msg, int statusCode) {
        DownloadThread.setOnlineWithMessage((byte) 4, msg);
    }

    public abstract void onComplete();

    // Reads one "\r\n"-terminated line and splits it on spaces; null on an empty line or end of stream.
    public static Tokenizer readLine(InputStream in) throws IOException {
        char last;
        StringBuffer sb = new StringBuffer();
        do {
            int i = in.read();
            last = (char) i;
            if (i == -1) {
                break;
            }
            if (last == '\r') {
                break;
            }
            if (last == '\n') {
                break;
            }
            sb.append(last);
        } while (0 == 0);
        // Example: "OK 1\r\n" gives the text "OK 1" with last equal to '\r', so the '\n' is
        // consumed and two tokens are returned. A line ended by '\n' alone, or text cut off by end
        // of stream, fails the assertion. A bare "\r\n" returns null and leaves its '\n' unread.
        if (sb.length() > 0) {
            Remix.remixAssert(last == '\r', new StringBuffer().append("Command.readLine(): Line did not end in \\r\\n:\n").append(sb.toString()).toString());
            char second = (char) in.read();
            Remix.remixAssert(second == '\n', new StringBuffer().append("Command.readLine(): Line did not end in \\r\\n:\n").append(sb.toString()).toString());
            return new Tokenizer(sb.toString(), " ");
        }
        return null;
    }

    /**
     * For a wrapped IO exception, a cause whose text ends in the name-not-found phrase sets state
     * 6 silently and shows the airplane-mode alert; any other cause sets state 2. Every other
     * exception is only logged.
     */
    public final void handleError(Exception e) {
        if (e instanceof WrappedIOException) {
            WrappedIOException e2 = (WrappedIOException) e;
            new StringBuffer().append("Command.handleError(): NCLEx, switching to offline mode: ").append(e2.cause).toString();
            if (e2.cause != null && e2.cause.toString().endsWith("the target of the name cannot be found.")) {
                DownloadThread.setOnlineSilently((byte) 6);
                Alert alert = new Alert("You will only be able to play local music while your handset is in Airplane Mode.  Please turn off Airplane Mode and restart the application if you would like to play remote music.");
                alert.title = "Airplane Mode";
                AlertDisplay.postMessage(alert);
                return;
            }
            DownloadThread.setOnline((byte) 2);
            return;
        }
        Log.logException("Command.handleError()", e);
    }

    /**
     * Casts to HttpConnection, adds the headers, and always returns true so the source goes on to
     * the transfer.
     */
    public boolean prepare(Connection connection) throws IOException {
        HttpConnection con = (HttpConnection) connection;
        addHeaders(con);
        return true;
    }

    public static void addHeaders(HttpConnection con) throws IOException {
        if (carrierDeviceId != null) {
            con.setRequestProperty("x-up-subno", carrierDeviceId);
        }
        // The session header is sent only once the config holds a SESSION value.
        String sessionId = Remix.getInstance().config.get("SESSION");
        if (sessionId != null) {
            con.setRequestProperty("X-MSPOT-SESSION", sessionId);
        }
        con.setRequestProperty("X-MSPOT-MODEL", mspotModel);
        con.setRequestProperty("X-MSPOT-VER", mspotVersion);
    }

    /**
     * Example: counterType "TRANSACTION_LIMIT" with the tokens "REMAINING 12" stores "12" under
     * TRANSACTIONS_REMAINING. Any other counterType uses the BOOSTER keys. parseInt only validates
     * the value, so the string is stored and a non-numeric value is logged instead of stored. EXP
     * values are stored unchecked, and other keywords are ignored.
     */
    public static void parseCounter(String counterType, Tokenizer line) {
        String propName;
        String expName;
        if (counterType.equals("TRANSACTION_LIMIT")) {
            propName = "TRANSACTIONS_REMAINING";
            expName = "TRANSACTIONS_EXP";
        } else {
            propName = "BOOSTER_REMAINING";
            expName = "BOOSTER_EXP";
        }
        String type = line.nextToken();
        if (type.equals("REMAINING")) {
            String value = line.nextToken();
            try {
                Integer.parseInt(value);
                Remix.getInstance().config.put(propName, value);
                return;
            } catch (Exception e) {
                Log.log(new StringBuffer().append("Unable to parse remaining transaction count: ").append(value).toString());
                return;
            }
        }
        if (type.equals("EXP")) {
            String value2 = line.nextToken();
            Remix.getInstance().config.put(expName, value2);
        }
    }
}
