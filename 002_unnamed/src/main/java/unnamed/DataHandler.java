package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

/**
 * Callback for a fetched URL. Subclasses override only the stages they need.
 */
public abstract class DataHandler {

	public abstract void handle(String url, AbstractDataSource visitor);

	/**
	 * Use connection.getInputStream to get to the data, or not,
	 * and return true or false respectively.
	 */
	public boolean prepare(Connection connection) throws IOException {
		return true;
	}

	/**
	 * Called with the connection's input stream.
	 */
	public void handleStream(Connection connection, InputStream is) throws IOException {
		// NOP by default
	}

	public void writeTo(OutputStream out) throws IOException {
		// NOP by default
	}

	public void handleError(Exception e) {
		// By default every error is rethrown unchecked, so subclasses override this method to
		// handle errors themselves.
		throw new RuntimeException(e.getClass().getName() + " : " + e.toString());
	}
}
