/*
 * Signals that a menu path leads to no existing node.
 */
package unnamed;

public final class NodeNotFoundException extends Exception {
	private NodeNotFoundException() {}
	
	public NodeNotFoundException(CtorMarker dummy) {
		this();
	}
}
