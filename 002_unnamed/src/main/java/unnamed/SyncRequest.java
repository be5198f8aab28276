/*
 * Tracks a database version and revision taken from each handled download message and sends them
 * back as a request header. handle stores the values, prepare reads them and reset clears them, so
 * the version header is only sent once handle has run since the last reset.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

/**
 * Http request for dbVersion only synchronization operations.
 */
public final class SyncRequest extends GetCommandProcessor {
    /** dbversion from server. */
    public String dbVersion = null;
    
    /** dbrevision from server. */
    public int dbRevision = 0;

    /** {@inheritDoc} */
    public void handle(final DownloadMessage what) {
        // The name is overwritten with a fixed value before the superclass handles the message.
        what.name = "00000000-0000-0000-0000-000000000000";
        dbVersion = what.payload;
        dbRevision = what.count;
        super.handle(what);
    }

    /** {@inheritDoc} */
    public void reset() {
        dbVersion = null;
        dbRevision = 0;
        super.reset();
    }
    
    /** {@inheritDoc} */
    public boolean prepare(final Connection conn) throws IOException {
        super.prepare(conn);
        final HttpConnection httpConn = (HttpConnection) conn;
        if (dbVersion != null) {
            // Joins version and revision with a dot, so version "12" and revision 3 send "12.3".
            httpConn.setRequestProperty("X-MSPOT-DBVER", dbVersion + "." + dbRevision);
        }
        httpConn.setRequestProperty("X-MSPOT-DBFMTVER", String.valueOf(3));
        return true;
    }
    
    /** {@inheritDoc} */ 
    public boolean isSuccess() {
        switch (statusCode) {
        case HttpConnection.HTTP_OK:
        case HttpConnection.HTTP_NO_CONTENT:
            // Status 200 or 204 counts as success and sets the shared synced flag; other codes
            // defer to the superclass.
            DownloadThread.synced = true;
            break;
        default:
            return super.isSuccess();
        }
        return true;
    }

    /** {@inheritDoc} */
    public void onComplete() {
        // An aborted request leaves the online state unchanged.
        if (!aborted) {
            DownloadThread.setOnline(1);
        }
    }
}
