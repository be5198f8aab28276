package unnamed;

import java.util.Hashtable;

/**
 * The interface for operations.
 * That is, functions that 'do' something
 * and then 'respond' with something.
 */
public interface ResultHandler {

	/**
	 * Requests that subclasses handle the response for a specific operation.
	 */
	public void handleResponse (int requestCode, Hashtable response);
}
