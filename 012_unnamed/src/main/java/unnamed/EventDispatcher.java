package unnamed;

import java.util.Vector;

/**
 * Runs the first ready listener of a list
 */

public final class EventDispatcher {
	
	private Vector listeners;
	/**
	 * Creates a new dispatcher for the given listeners
	 * @param listeners
	 */
	public EventDispatcher(Vector listeners) {
		this.listeners = listeners;
	}
	/**
	 * Runs the first listener that is ready
	 *
	 */
	public final void dispatch() {
		// Vector order sets priority, and at most one listener runs per call. An empty list does
		// nothing.
		for(int i = 0; i < listeners.size(); i++) {
			Runner listener = (Runner)listeners.elementAt(i);
			if(listener.isReady()) {
				listener.run();
				break;
			}
		}
	}
}
