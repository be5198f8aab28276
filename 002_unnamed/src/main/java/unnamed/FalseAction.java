/*
 * An Action whose execute only returns false.
 */
package unnamed;

public final class FalseAction implements Action {
	public boolean execute() {
		return false;
	}
}
