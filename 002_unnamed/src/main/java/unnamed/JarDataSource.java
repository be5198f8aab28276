/*
 * Serves resources bundled in the application jar as a data source with scheme 2. fetch opens the
 * path as a class resource, hands the stream to the handler with no connection, and then closes
 * it. The offset and range fetches throw IllegalArgumentException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Supports fetching resource out of the jar file. */
public final class JarDataSource extends AbstractDataSource {

	public JarDataSource() {
		// Scheme is 2 for this source.
		scheme = 2;
	}

	@Override
	public void fetch(String path, DataHandler handler) {
        InputStream is = null;
        
        try
        {   
        	is = this.getClass().getResourceAsStream(path);
        	// A missing resource gives a null stream, which the handler receives as is.
        	handler.handleStream(null, is);
        }
        catch(IOException e)
        {
            Log.logException("JarDataSource.openRead", e);
        }
        finally
        {
        	AbstractDataSource.close(is);
        }
	}

	@Override
	public void fetchFrom(String path, DataHandler handler, long start) {
		throw new IllegalArgumentException("WRITE is an invalid command for JarDataSource");
	}

	@Override
	public void fetchRange(String path, DataHandler handler, long start) {
		throw new IllegalArgumentException("READ_WRITE is an invalid command for JarDataSource");
	}
	
}
