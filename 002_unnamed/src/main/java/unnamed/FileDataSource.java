/*
 * Reads and writes files through FileConnection URLs for a DataHandler. fetch streams the whole
 * file into the handler's handleStream, and fetchFrom opens an output stream at a byte offset for
 * the handler's writeTo. fetchRange is rejected with IllegalArgumentException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileDataSource extends AbstractDataSource {
    public FileDataSource() {
        // Sets the inherited scheme to 1.
        scheme = 1;
    }

    @Override
    public final void fetch(String urlStr, DataHandler visitor) {
        open(urlStr, visitor, 0L, 0);
    }

    @Override
    public final void fetchFrom(String urlStr, DataHandler visitor, long startPoint) {
        open(urlStr, visitor, startPoint, 1);
    }

    @Override
    public final void fetchRange(String str, DataHandler dataHandler, long j) {
        throw new IllegalArgumentException("READ_WRITE is an invalid command for FileDataSource");
    }

    /**
     * Command 0 reads and command 1 writes from startPoint. A false prepare skips the transfer but
     * still closes the connection. IOExceptions are logged and then passed to the handler's
     * handleError. The finally block closes both streams and the connection even when they were
     * never opened.
     */
    private void open(String urlStr, DataHandler visitor, long startPoint, int command) {
        FileConnection con = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            con = (FileConnection) Connector.open(urlStr);
            if (visitor.prepare(con)) {
                switch (command) {
                    case 0:
                        in = con.openInputStream();
                        visitor.handleStream(con, in);
                        break;
                    case 1:
                        out = con.openOutputStream(startPoint);
                        visitor.writeTo(out);
                        break;
                    default:
                        throw new IllegalStateException("FileDataSource.open Operation neither read nor write");
                }
            }
        } catch (IOException e) {
            Log.logException("FileDataSource.open", e);
            visitor.handleError(e);
        } finally {
            AbstractDataSource.close(in);
            AbstractDataSource.close(out);
            AbstractDataSource.close(con);
        }
    }
}
